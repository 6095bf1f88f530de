/*
 * Runs the phone registration screen. When the certain button is pressed, it checks the three
 * inputs, submits them on a thread_register worker, and turns each outcome into a message for
 * zHandler, which is the only place that updates the views. A successful registration posts a bus
 * event and then logs in with the same phone and password through ApiUtils.Login.
 * ProcessMehomeLogin stores the returned token and profile in PreferencesUtil, and on success the
 * handler shows a toast and finishes the activity. Validation, network and server errors are shown
 * in TV_Error or as a toast.
 */
package com.lanbetro.tv.Carcam.ui.login;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.task.thread_register;
import com.lanbetro.tv.Carcam.ui.view.CleanableEditText;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

public class activity_rewrite_register extends BaseActivity implements INetCallBack {
    private final String TAG = "activity_rewrite_register";
    /**
     * These are the what codes for zHandler. All seven (1, 2, 3, 5, 999, 12, 13) must stay
     * distinct because handleMessage switches on them alone.
     */
    private final int Register_Fail = 1;
    private final int Register_Success = 2;
    private final int NO_INTERNET = 3;
    private final int ERROR_FORMATE = 5;
    private final int PHONE_NUMBER_SHIT=999;
    private PreferencesUtil preferencesUtil;
    private String register_success = null;

    @BindView(id = R.id.et_nickname)
    private CleanableEditText et_nickname;
    @BindView(id = R.id.et_phone)
    private CleanableEditText et_phone;
    @BindView(id = R.id.et_pwd)
    private EditText et_pwd;
    @BindView(id = R.id.TV_Error)
    private TextView TV_Error;
    /**
     * These three strings, like register_success, are loaded from resources in initData and shown
     * by zHandler, and they stay null until initData has run.
     */
    private String error_internet;
    private String ERROR_NO_INPUT;
    private String phone_formate_wrong;
    @BindView(id = R.id.tiaokuanTv)
    private TextView tiaokuanTv;  //隐私及服务条款
    private VLCApplication app;
    private Map<String, String> userBaseMap;

    private final int MESSAGE_LOGIN_SUCCESS = 12;
    private final int MESSAGE_LOGIN_FAIL = 13;

    @BindView(id = R.id.certain, click = true)
    private Button certain;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_rewrite_register);
    }

    @Override
    public void initData() {
        super.initData();
        userBaseMap = new HashMap<String, String>();
        Resources res = getResources();
        register_success = res.getString(R.string.registerSuccess);
        ERROR_NO_INPUT = res.getString(R.string.ERROR_NO_INPUT);
        error_internet = res.getString(R.string.error_internet);
        phone_formate_wrong=res.getString(R.string.phone_formate_wrong);
        app = (VLCApplication)getApplicationContext();
        tiaokuanTv.setText("<隐私及服务条款>");
        tiaokuanTv.setOnClickListener(this);

        // This is created here, before any click can lead to ProcessMehomeLogin writing to it.
        preferencesUtil=new PreferencesUtil(this);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        switch (v.getId()) {
            case R.id.certain:  //注册
                GoRegister();
                break;
        }


    }

    private void GoRegister() {
        // The old error is hidden first so that it does not linger while the new checks run or a
        // request is in flight.
        TV_Error.setVisibility(View.INVISIBLE);
        // Values are trimmed, so a field holding only spaces counts as empty. For example, a
        // nickname of "  " sends ERROR_FORMATE and nothing is submitted.
        if (et_nickname.getText().toString().trim().equalsIgnoreCase("") || et_phone.getText().toString().trim().equalsIgnoreCase("") || et_pwd.getText().toString().trim().equalsIgnoreCase("")) {
            Log.e(TAG,"info is null");
            zHandler.sendEmptyMessage(ERROR_FORMATE);
        } else {
            // The checks run in a fixed order: phone format, then connectivity, then the request.
            // Only the first check that fails is reported.
            if (!SomeUtils.checkPhoneFormate(et_phone.getText().toString().trim())) {
                zHandler.sendEmptyMessage(PHONE_NUMBER_SHIT);
            } else if (!NetUtil.hasNet(this)) {
                zHandler.sendEmptyMessage(NO_INTERNET);
            } else {

                String nickname = et_nickname.getText().toString().trim();
                String telephone = et_phone.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                userBaseMap.put("nickname", nickname);
                userBaseMap.put("phone", telephone);
                userBaseMap.put("pwd", pwd);

                // The activity is passed both as the first argument and as the INetCallBack, so
                // the reply arrives in onSuccess or onFail below.
                new thread_register(this, telephone, nickname, pwd,this).start();  //提交注册
            }
        }
    }

    @Override
    public void back(View view) {
        // The back view and the hardware back key both go to the login screen through
        // skipActivity.
        skipActivity(this, activity_rewrite_login.class);
    }

    @Override
    public void onBackPressed() {
        skipActivity(this, activity_rewrite_login.class);
    }

    /**
     * Only mode 42 is acted on, and replies with any other mode are dropped.
     */
    @Override
    public void onSuccess(HttpResponse resp, int mode) {
        // 42 是注册请求的模式码
        if (mode == 42){
            Register_CallBack_Success_Helper(resp);
        }
    }

    @Override
    public void onFail(HttpResponse response, int mode) {
        Log.e(TAG, "网络连接失败");
        // A failed register request of mode 42 is reported as no internet, whatever the cause.
        if (mode == 42){
            zHandler.sendEmptyMessage(NO_INTERNET);
        }
    }

    /**
     * 网络交互成功后的处理步骤
     *
     * @param response
     */
    private void Register_CallBack_Success_Helper(HttpResponse response) {
        // The reply body is read as a string and parsed into a flat map. An ok value of "0" means
        // the server refused, and any other value, such as "1", counts as registered.
        HttpEntity e = response.getEntity();

        try {
            String raw = EntityUtils.toString(e);
            Log.d(TAG, "网络交互码成功" + raw);
            Map<String, String> map = JsonUtils.parseJson_internet_works(raw);
            String ok = map.get("ok");
            String error_info = map.get("msg");
            // If the map has no ok entry, ok is null and this call throws. Like any other failure
            // here, it is caught below and only logged, so no message reaches zHandler and the
            // screen stays unchanged.
            if (ok.equals("0")) {
                Log.d(TAG, "注册失败");
                Message msg = Message.obtain();
                msg.what = Register_Fail;
                // The server msg is passed through decodeUnicode before it becomes the TV_Error
                // text.
                msg.obj = JsonUtils.decodeUnicode(error_info);
                zHandler.sendMessage(msg);
            } else {
                Log.d(TAG, "注册成功");
                Message msg = Message.obtain();
                msg.what = Register_Success;
                Log.e(TAG, "發送handler,註冊成功");
                zHandler.sendMessage(msg);
            }
        } catch (Exception e1) {
            Log.e(TAG, e.toString());
            e1.printStackTrace();
        }
    }


    /**
     * The handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper. Every case below runs there, whichever thread sent the message.
     */
    private Handler zHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Register_Fail:
                    TV_Error.setVisibility(View.VISIBLE);
                    String error = (String) msg.obj;
                    TV_Error.setText(error);
                    break;
                case Register_Success:
                    Toast.makeText(activity_rewrite_register.this, register_success, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new BusEvent("register_ok_to_person_tab"));

                    // Phone and password are read again from the fields rather than from
                    // userBaseMap, so they are whatever the fields hold when this message is
                    // handled.
                    final String telephone = et_phone.getText().toString().trim();
                    final String pwd=et_pwd.getText().toString().trim();

                    // Login failures come back as MESSAGE_LOGIN_FAIL with one of three texts: the
                    // server msg from a LoginException, the exception's toString for any other
                    // error, or a fixed message when the network fails. Success is sent by
                    // ProcessMehomeLogin itself.
                    ApiUtils.Login(telephone, pwd, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Log.e(TAG,"登陸: 已返回");
                            try {
                                ProcessMehomeLogin(t);
                            } catch (LoginException e){ //登陸失败 展示错误信息
                                Message mm_fail = Message.obtain();
                                mm_fail.obj=e.msg;
                                mm_fail.what= MESSAGE_LOGIN_FAIL;
                                zHandler.sendMessage(mm_fail);
                            } catch (Exception e){ //登陸失败 展示错误信息
                                e.printStackTrace();
                                Log.e(TAG, "Mehome登陸 : "+e.toString());
                                Message mm_fail = Message.obtain();
                                mm_fail.obj=e.toString();
                                mm_fail.what= MESSAGE_LOGIN_FAIL;
                                zHandler.sendMessage(mm_fail);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            Log.e(TAG,strMsg);
                            Message mm_fail = Message.obtain();
                            mm_fail.obj="登录失败，请重新登陆";
                            mm_fail.what= MESSAGE_LOGIN_FAIL;
                            zHandler.sendMessage(mm_fail);
                        }
                    });

                    break;
                case NO_INTERNET:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(error_internet);
                    break;
                case PHONE_NUMBER_SHIT:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(phone_formate_wrong);
                    break;
                case ERROR_FORMATE:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(ERROR_NO_INPUT);
                    break;
                // This case is reached only from ProcessMehomeLogin, after all the preferences
                // have been written.
                case MESSAGE_LOGIN_SUCCESS:
                    Toast toast=Toast.makeText(activity_rewrite_register.this,R.string.loginSuccess,Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                    break;
                case MESSAGE_LOGIN_FAIL:
                    String error_info=(String)msg.obj;
                    Toast toast_error=Toast.makeText(activity_rewrite_register.this,error_info,Toast.LENGTH_SHORT);
                    toast_error.show();
                    break;
            }
        }
    };


    /**
     * Parses the login reply: an ok value of "0" throws LoginException with the server msg.
     * Otherwise the profile fields come from the data object, while token is read from the top
     * level and saved under both "token" and "usertoken".
     */
    private void ProcessMehomeLogin(String t) throws Exception {
        JSONObject father = new JSONObject(t);
        //判断是否登陆成功
        if (father.getString("ok").equalsIgnoreCase("0")) {
            String msg = father.getString("msg");
            throw new LoginException(msg);
        }
        //登陆成功后 拿到数据
        JSONObject data = father.getJSONObject("data");
        String name = data.getString("name");
        String tel = data.getString("tel");
        String token = father.getString("token");
        String icon_url = data.getString("icon");
        String sex = data.getString("sex");
        String id = data.getString("id");
        Log.d("zwh", "登录返回了token");
        preferencesUtil.setString("token", token);  //保存token
        preferencesUtil.setString("usertoken", token);
        preferencesUtil.setString("userphone", tel);
        preferencesUtil.setString("username", name);
        preferencesUtil.setString("userhead", icon_url);
        preferencesUtil.setString("sex", sex);
        preferencesUtil.setString("userid", id);

        // 车队车牌
        String carmd = data.getString("carmd");
        String carnb = data.getString("carnb");
        String carbx = data.getString("carbx");

        preferencesUtil.setString("carmd", carmd);
        preferencesUtil.setString("carnb", carnb);
        preferencesUtil.setString("carbx", carbx);

        // This runs only after every getString above has succeeded. A reply without carmd, for
        // example, leaves the token and profile already stored but this flag unset, and ends as a
        // MESSAGE_LOGIN_FAIL toast with the exception text.
        preferencesUtil.isUserLogined(true);

        Message MM = Message.obtain();
        MM.what = MESSAGE_LOGIN_SUCCESS;
        zHandler.sendMessage(MM);
    }
}
