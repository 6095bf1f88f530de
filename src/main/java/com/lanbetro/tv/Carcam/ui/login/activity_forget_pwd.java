/*
 * Drives a four-step password reset screen in which each server reply moves a ViewFlipper forward
 * one page and lights the matching step indicator. Step 1 takes a phone number, shows a slider
 * check, then asks the server whether the number exists and fetches a signed SMS token. Step 2
 * sends and checks an SMS code, and step 3 posts the new password. The phone number, token and
 * checked code are shared between steps through PreferencesUtil keys. HTTP callbacks never touch
 * the UI directly: they post codes to the Handler, and an EventBus countdown event redraws the
 * send-code button.
 */
package com.lanbetro.tv.Carcam.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ReFreshUIMessage;
import com.lanbetro.tv.Carcam.common.utils.MD5Util;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.login.DialogFragment.fragment_error_alert;
import com.lanbetro.tv.Carcam.ui.login.DialogFragment.fragment_scrollverify;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 忘记密码界面
 */
public class activity_forget_pwd extends Activity {
	private final String TAG="activity_forget_pwd";
	/**
	 * One listener instance is reused for every slider dialog; showScrollView sets its step and
	 * phone before each show.
	 */
	private FragmentScrollVerifyListener mFragmentScrollListener;
	/**
	 * Keys 1 to 4 map to the step icons, filled in initViews; RefreshStepLayout reads them by key,
	 * so every step from 1 to 4 must be present.
	 */
	private HashMap<Integer, ImageView> iv_step_list;
	private HashMap<Integer, TextView> tv_step_list;
	private PreferencesUtil preferencesUtil;
	/**
	 * Current page, starting at 1; only the MESSAGE_SHOW_NEXT_STEP branch increments it, together
	 * with vf.showNext(), so it stays equal to the shown flipper page plus one.
	 */
	private int step=1;
	private EditText telephone2,pwd2;
	private ViewFlipper vf;
	private RelativeLayout rl_counting_down;//倒计时的容器
	private TextView tv_send_code;//发送短信按钮
	// 定时器任务：控制验证码重置
	private	Timer timer;
	// 是否正在倒计时
	private boolean if_countting=false;

	/** Handler消息类型 **/
	private final int MESSAGE_INTERNET_TIMEOUR = 1;
	private final int MESSAGE_SHOW_ERROR_DIALOG=2;
	/**
	 * Advances the flipper and step counter; each successful server stage posts it once.
	 */
	private final int MESSAGE_SHOW_NEXT_STEP=3;
	private final int MESSAGE_EXIT=4;
	private final int MESSAGE_ERROE=5;
	private final int MESSAGE_CODE_ERROR=6;
	private final int MESSAGE_RESET_ERROR=7;
	private final int MESSAGE_VERIFY_CODE_ERROE=8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		// Registration is needed for onEventMainThread to get countdown events; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		preferencesUtil=new PreferencesUtil(this);
		iv_step_list=new HashMap<>();
		tv_step_list=new HashMap<>();
		mFragmentScrollListener=new FragmentScrollVerifyListener();
		
		initViews();
	}

	/**
	 * Runs on the main thread, so HTTP callbacks post these codes instead of changing views or
	 * opening dialogs themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_INTERNET_TIMEOUR:
				showErrorDialog(getString(R.string.network_timeout));
				break;
			case MESSAGE_SHOW_ERROR_DIALOG:
				String info=(String)msg.obj;
				showErrorDialog(info);
				break;
			case MESSAGE_SHOW_NEXT_STEP:
				// showNext and step++ must stay together so the indicator and error dialog step
				// match the visible page.
				vf.showNext();
				step++;
				RefreshStepLayout(step);
				break;
			case MESSAGE_EXIT:
				finish();
				break;
			case MESSAGE_ERROE:
				showErrorDialog("请求异常");
				break;
			case MESSAGE_CODE_ERROR:
				showErrorDialog("获取验证码失败，稍后再试");
				break;
			case MESSAGE_RESET_ERROR:
				showErrorDialog("重置密码失败，稍后再试");
				break;
			case MESSAGE_VERIFY_CODE_ERROE:
				showErrorDialog("验证码验证失败，稍后再试");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops pending messages, including the delayed MESSAGE_EXIT queued at step 4, so none
		// reach a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	private void initViews(){
		rl_counting_down=(RelativeLayout)findViewById(R.id.rl_counting_down);
		telephone2=(EditText)findViewById(R.id.telephone2);
		pwd2=(EditText)findViewById(R.id.pwd2);
		vf=(ViewFlipper)findViewById(R.id.vf);
		vf.setInAnimation(this, R.anim.right_in);
		vf.setOutAnimation(this, R.anim.left_out);
		tv_send_code=(TextView)findViewById(R.id.tv_send_code);
		//隐藏右侧的眼睛图标
		ImageView iv_showhide_images=(ImageView)findViewById(R.id.iv_showhide_images);
		iv_showhide_images.setVisibility(View.GONE);
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.findpwd));
		
		ImageView findpwd_step1=(ImageView)findViewById(R.id.findpwd_step1);
		ImageView findpwd_step2=(ImageView)findViewById(R.id.findpwd_step2);
		ImageView findpwd_step3=(ImageView)findViewById(R.id.findpwd_step3);
		ImageView findpwd_step4=(ImageView)findViewById(R.id.findpwd_step4);
		iv_step_list.put(1, findpwd_step1);
		iv_step_list.put(2, findpwd_step2);
		iv_step_list.put(3, findpwd_step3);
		iv_step_list.put(4, findpwd_step4);
		TextView tv_findpwd_step1=(TextView)findViewById(R.id.tv_findpwd_step1);
		TextView tv_findpwd_step2=(TextView)findViewById(R.id.tv_findpwd_step2);
		TextView tv_findpwd_step3=(TextView)findViewById(R.id.tv_findpwd_step3);
		TextView tv_findpwd_step4=(TextView)findViewById(R.id.tv_findpwd_step4);
		tv_step_list.put(1, tv_findpwd_step1);
		tv_step_list.put(2, tv_findpwd_step2);
		tv_step_list.put(3, tv_findpwd_step3);
		tv_step_list.put(4, tv_findpwd_step4);
		// With step at 1 this lights only the first icon and label.
		RefreshStepLayout(step);
	}

	/**
	 * 下一步
	 * @param v
	 */
	public void onNextStep(View v){
		// Without a network it shows the timeout dialog and never opens the slider.
		if (!NetUtil.hasNetEx(this)) {
			handler.sendEmptyMessage(MESSAGE_INTERNET_TIMEOUR);
			return;
		}
		TextView telephone=(TextView)findViewById(R.id.telephone);
		if(TextUtils.isEmpty(telephone.getText().toString().trim())){
			showErrorDialog(getString(R.string.phone_formate_error));
		}else{
			// Saves the number under PhoneTesting; SendSMS later refuses to send unless the step 2
			// field still matches it.
			preferencesUtil.setString("PhoneTesting", telephone.getText().toString().trim());
			showScrollView(step, telephone.getText().toString().trim());
		}
	}
	/**
	 * 显示错误提示框
	 */
	 private void showErrorDialog(String error){
		 fragment_error_alert eror = new fragment_error_alert();
		 eror.setCtx(activity_forget_pwd.this);
		 // The dialog gets the current step.
		 eror.setStep(step);
		 eror.setError_info(error);
		 
		 eror.show(getFragmentManager(), "dialog");
	 }
	 
	 /**
		 * 显示滚动验证滑块
		 */
		private void showScrollView(int step,String telephong){
			// The listener acts only when this index is 1.
			mFragmentScrollListener.setIndex(step);
			mFragmentScrollListener.setTelephone(telephong);
			fragment_scrollverify fragment=new fragment_scrollverify();
			fragment.setScrollResult(mFragmentScrollListener);
			fragment.show(getFragmentManager(), "dialog");
		}
		
		private void ProcessPhoneExistJson(String t) throws JSONException{
			JSONObject father=new JSONObject(t);
			// An ok of "1" chains straight into the token request; any other value shows the
			// phone_not_exist dialog and leaves the step at 1.
			if(father.getString("ok").equalsIgnoreCase("1")){//手机已存在
				GetSendSMSToken();
			}else{//手机号不存在
					Message msg=Message.obtain();
					msg.what=MESSAGE_SHOW_ERROR_DIALOG;
					msg.obj=getString(R.string.phone_not_exist);
					handler.sendMessage(msg);
			}
		}
		
		private void GetSendSMSToken(){
			// Signature input is "A", then the 8-digit yyyyMMdd day, then Unix seconds; its MD5
			// goes out as sign with the seconds as t.
			SimpleDateFormat	simpleDateFormate = new SimpleDateFormat("yyyyMMdd");
			Date	date = new Date(System.currentTimeMillis());
			String day = simpleDateFormate.format(date);
			Log.e(TAG, "day : " +day);
			
			// Milliseconds divided by 1000 with integer division, so 12345678901 ms gives
			// "12345678".
			String timeStamp=String.valueOf(System.currentTimeMillis()/1000);
			Log.e(TAG, "timeStamp : " +timeStamp);
			
			String rawSign="A"+day+timeStamp;
			String md5 = MD5Util.getMD5(rawSign);
			
			Log.e(TAG, "md5 : " +md5);
			KJHttp	kjh = new KJHttp();

			// A fresh client with its cache cleared is made per request.
			kjh.cleanCache();
			HttpParams params = new HttpParams();
			params.put("sign", md5);
			params.put("t",timeStamp);
			kjh.post("https://api.dashcam-service.example/user/gttk", params, new HttpCallBack() {
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.e(TAG, "获取发送SMS token json :"+t);
					try {
						ProcessSMSTokenJson(t);
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparsable token reply shows the same dialog as a failed request.
						handler.sendEmptyMessage(MESSAGE_CODE_ERROR);
					}
				}
				
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					handler.sendEmptyMessage(MESSAGE_CODE_ERROR);
				}
			});
		}
		
		private void ProcessSMSTokenJson(String t) throws JSONException{
			JSONObject father=new JSONObject(t);
			// Only an ok of "1" stores the token and advances to step 2; any other ok value does
			// nothing and posts no message.
			if(father.getString("ok").equalsIgnoreCase("1")){//获取令牌成功
				String token=father.getString("token");
				// SendSMS, VerifySMSCode and ChangePwd all read this token back.
				preferencesUtil.setString("SMSTokenKey", token);
				handler.sendEmptyMessage(MESSAGE_SHOW_NEXT_STEP);
			}
		}


		/**刷新界面
		 * 
		 * @param stepnow
		 */
		private void RefreshStepLayout(int stepnow){
				// Each key is colored by itself, so HashMap order does not matter; with stepnow 2,
				// icons and labels 1 and 2 get the on look, 3 and 4 the off look.
				Iterator<Integer> iterator=iv_step_list.keySet().iterator();
				int key=0;
				while(iterator.hasNext()){
					key=iterator.next();
					if(key<=stepnow){
						iv_step_list.get(key).setImageResource(R.drawable.findpwd_on);
					}else{
						iv_step_list.get(key).setImageResource(R.drawable.findpwd_off);
					}
				}
				Iterator<Integer> iterator2=tv_step_list.keySet().iterator();
				while(iterator2.hasNext()){
					key=iterator2.next();
					if(key<=stepnow){
						tv_step_list.get(key).setTextColor(getResources().getColor(R.color.youji_yellow));
					}else{
						tv_step_list.get(key).setTextColor(getResources().getColor(R.color.black));
					}
				}
				//用户完成密码重置，1s后自动关闭界面
				if(stepnow==4){
					// Step 4 is reached only after the reset succeeds; the screen then closes one
					// second later through MESSAGE_EXIT.
					handler.sendEmptyMessageDelayed(MESSAGE_EXIT, 1000);
				}
		}
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
		}
		
		/**
		 * Gets the slider result and, for step 1 only, asks the server whether the phone number
		 * exists.
		 */
		class FragmentScrollVerifyListener implements fragment_scrollverify.ScrollResult{
			private String telephone;
			private int index=0;
			public void setTelephone(String telephone) {
				this.telephone = telephone;
			}
			
			public void setIndex(int index) {
				this.index = index;
			}
			@Override
			public void OnSuccess() {
				Log.e(TAG, "滑动验证成功");
				// Copies the verified number into the step 2 field and locks it, so the SMS goes
				// to the same number that passed the slider.
				telephone2.setText(telephone);
				telephone2.setEnabled(false);
				// Only case 1 is handled; a slider shown at any other step just fills the phone
				// field.
				switch(index){
				case 1:
					Log.e(TAG, "第一步完成");
					KJHttp	kjh = new KJHttp();
					kjh.cleanCache();
					HttpParams params = new HttpParams();
					params.put("ut", telephone);
					kjh.post("https://api.dashcam-service.example/user/cktel", params, new HttpCallBack() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.e(TAG, "手机是否存在json : "+t);
							try {
								// A reply that cannot be parsed is only printed, so no dialog
								// appears and the step stays at 1.
								ProcessPhoneExistJson(t);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							Log.e(TAG, "网络超时 : "+strMsg);
							handler.sendEmptyMessage(MESSAGE_ERROE);
						}
					});
					break;
				}
			}

			@Override
			public void OnFail() {
				Log.e(TAG, "滑动验证失败");
			}
		}

		/**
		 * 发送验证码
		 * @param v
		 */
		public void SendSMS(View v){
			Log.e(TAG, "发送短信");
			// While the countdown runs, a tap does nothing, so no second code is requested.
			if(if_countting){
				Log.e(TAG, "倒计时没有结束，不允许点击");
				return;
			}
			String telephone=telephone2.getText().toString().trim();
			if(TextUtils.isEmpty(telephone)){
				Message msg=Message.obtain();
				msg.what=MESSAGE_SHOW_ERROR_DIALOG;
				msg.obj=getString(R.string.phone_formate_error);
				handler.sendMessage(msg);
				return;
			}else{
				String phoneTesting=preferencesUtil.getString("PhoneTesting", "");
				// Compared case-insensitively with the number saved at step 1; a blank field or a
				// mismatch stops before any request.
				if(!phoneTesting.equalsIgnoreCase(telephone)){
					Message msg=Message.obtain();
					msg.what=MESSAGE_SHOW_ERROR_DIALOG;
					msg.obj=getString(R.string.phone_not_same);
					handler.sendMessage(msg);
					return;
				}
			}
			
			String token=preferencesUtil.getString("SMSTokenKey", "");
			KJHttp	kjh = new KJHttp();
			kjh.cleanCache();
			HttpParams params = new HttpParams();
			params.put("ut", telephone);
			params.put("tk", token);
			// The fixed "resetpsw" value goes out as st alongside the number and token.
			params.put("st", "resetpsw");
			kjh.post("https://api.dashcam-service.example/user/sdcode", params, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.e(TAG, t);
					try {
						JSONObject father=new JSONObject(t);
						// An ok of "0" shows the server's msg text in a dialog, but the code below
						// still starts the countdown.
						if(father.getString("ok").equalsIgnoreCase("0")){//发送验证码失败
							String msg=father.getString("msg");
							Message tem=Message.obtain();
							tem.what=MESSAGE_SHOW_ERROR_DIALOG;
							tem.obj=msg;
							handler.sendMessage(tem);
						}
						//发送失败也进入倒计时
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Starts a new 30-tick task on a fresh Timer, firing at once and then every
					// second; the task carries a ReFreshUIMessage labelled "countdown".
					timer = new Timer();
					//每秒回调一次
					TimerTask task_2 = new LoginCountDownTimerTask(30,
							new ReFreshUIMessage("countdown"));
					timer.schedule(task_2, 0, 1000);
				}
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					// A failed request starts no countdown, so the button stays usable.
					handler.sendEmptyMessage(MESSAGE_CODE_ERROR);
				}
			});
		}
		
		/**
		 * 检验验证码是否正确
		 * @param v
		 */
		public void VerifySMSCode(View v){
			final String code=pwd2.getText().toString().trim();
			final String telephone=telephone2.getText().toString().trim();
			// Both the code and the locked phone field must be non-empty before the request is
			// sent.
			if(TextUtils.isEmpty(code)|| TextUtils.isEmpty(telephone)){
				Message msg=Message.obtain();
				msg.what=MESSAGE_SHOW_ERROR_DIALOG;
				msg.obj=getString(R.string.no_kong);
				handler.sendMessage(msg);
				return;
			}
			KJHttp	kjh = new KJHttp();
			kjh.cleanCache();
			HttpParams params = new HttpParams();
			params.put("cc", code);
			params.put("ut", telephone);
			params.put("tk", preferencesUtil.getString("SMSTokenKey", ""));
			kjh.post("https://api.dashcam-service.example/user/ckcode", params, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.e(TAG, "验证短信结果 : "+t);
					try {
						// The typed code is passed along so it can be saved only once the server
						// accepts it.
						ProcessVeryfiCode(t,code);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MESSAGE_VERIFY_CODE_ERROE);
					}
				}
				
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					handler.sendEmptyMessage(MESSAGE_VERIFY_CODE_ERROE);
				}
			});
		}
		
		private void ProcessVeryfiCode(String t,String cc) throws JSONException{
			JSONObject father=new JSONObject(t);
			if(father.getString("ok").equalsIgnoreCase("1")){//短信验证成功
				// ChangePwd sends this saved code rather than reading the field again.
				preferencesUtil.setString("CCKey", cc);
				handler.sendEmptyMessage(MESSAGE_SHOW_NEXT_STEP);
			}else{
				// A rejected code shows the server's msg and keeps the user on step 2.
				String msg=father.getString("msg");
				Message tem=Message.obtain();
				tem.what=MESSAGE_SHOW_ERROR_DIALOG;
				tem.obj=msg;
				handler.sendMessage(tem);
			}
		}
		
		/**
		 * 重置密码
		 * @param v
		 */
		public void ChangePwd(View v){
			EditText newpwd1=(EditText)findViewById(R.id.newpwd1);
			EditText newpwd2=(EditText)findViewById(R.id.newpwd2);
			// These locals hide the pwd2 field, which holds the SMS code, inside this method.
			final String pwd1=newpwd1.getText().toString().trim();
			final String pwd2=newpwd2.getText().toString().trim();
			if(TextUtils.isEmpty(pwd1)|| TextUtils.isEmpty(pwd2)){
				Message msg=Message.obtain();
				msg.what=MESSAGE_SHOW_ERROR_DIALOG;
				msg.obj=getString(R.string.pwd_null);
				handler.sendMessage(msg);
				return;
			}
			// Equality is exact and case-sensitive after trimming, unlike the phone comparison in
			// SendSMS.
			if(!pwd1.equals(pwd2)){
				Message msg=Message.obtain();
				msg.what=MESSAGE_SHOW_ERROR_DIALOG;
				msg.obj=getString(R.string.pwd_not_same);
				handler.sendMessage(msg);
			}else{
				KJHttp	kjh = new KJHttp();
				kjh.cleanCache();
				HttpParams params = new HttpParams();
				params.put("cc", preferencesUtil.getString("CCKey", ""));
				params.put("tk", preferencesUtil.getString("SMSTokenKey", ""));
				// Only the confirmed password goes out; the phone number is not sent, just the
				// saved code and token.
				params.put("npw", pwd2);
				kjh.post("https://api.dashcam-service.example/user/rstpsw", params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.e(TAG, t);
						try {
							ProcessResetPwd(t);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MESSAGE_RESET_ERROR);
						}
					}
					
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						handler.sendEmptyMessage(MESSAGE_RESET_ERROR);
					}
				});
			}
		}

		private void ProcessResetPwd(String t) throws JSONException{
			JSONObject father=new JSONObject(t);
			if(father.getString("ok").equalsIgnoreCase("1")){//重置密码成功
				handler.sendEmptyMessage(MESSAGE_SHOW_NEXT_STEP);
			}else{
				// Throwing here sends a rejected reset through the caller's catch, so a refusal
				// and an unparsable reply both show the reset-failed dialog.
				throw new JSONException("");
			}
		}

		//事件监听：倒计时刷新
			public void onEventMainThread(ReFreshUIMessage event) {
				// Only events labelled "countdown" are handled; getMode is read as seconds left.
				if (event.getLabel().equals("countdown")) {
					countdownEventHelper(event.getMode());
				}
			}

		//事件响应处理
		private void countdownEventHelper(int mode) {
			// A positive mode, e.g. 12, puts "12s" into the identi_countdown text, shows the busy
			// background and blocks SendSMS; zero or less cancels the timer and restores the
			// button.
			if (mode > 0) {
				String left = Integer.toString(mode) + "s";
				String temp = getResources().getString(
						R.string.identi_countdown, left);
				tv_send_code.setText(temp);
				//			正在倒计时，组件只能显示，不能动
				rl_counting_down
						.setBackgroundResource(R.drawable.bg_findpwd_logout_yanzhengma);
				if_countting=true;
			} else {
				// The null check means a second end event, or one arriving after the timer was
				// cleared, does no harm.
				if (timer != null) {
					timer.cancel();
					timer = null;
					Log.d("activity_login", "timer停掉");
				}
				tv_send_code.setText(getResources().getString(
						R.string.id_code));
				rl_counting_down
						.setBackgroundResource(R.drawable.bg_findpwd_yanzhengma);//正常的背景
				if_countting=false;
			}
		}

		/** 返回登录界面 **/
		public void back(View v) {
			// Opens activity_rewrite_login and finishes this screen, so the reset flow is not left
			// on the back stack.
			Intent intent = new Intent();
			intent.setClass(activity_forget_pwd.this, activity_rewrite_login.class);
			startActivity(intent);
			finish();
		}

	}
