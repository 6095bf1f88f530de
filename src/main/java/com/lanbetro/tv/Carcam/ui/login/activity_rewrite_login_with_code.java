/*
 * Drives a phone-number-plus-SMS-code screen that either logs in or, when started with a BindThird
 * extra, binds a WeChat token to the phone. Asking for a code runs ScrollVerify, which shows a
 * slider dialog. On success a plain login goes SendSMS, GetSMSToken, ProcessSMSTokenJson, then
 * GetCC, while binding calls GetCC directly with the WeChat token. GetCC also schedules a Timer
 * task, and countdown events come back through EventBus to onEventMainThread. The confirm button
 * checks the inputs and posts a login or bind request, and each network outcome becomes a Message
 * for the main-thread handler, which shows an error or navigates.
 */
package com.lanbetro.tv.Carcam.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ReFreshUIMessage;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.login.DialogFragment.fragment_scrollverify;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.tab.TabPersionSpecificEx;
import com.lanbetro.tv.Carcam.ui.view.CleanableEditText;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.videolan.libvlc.VLCApplication;

/**
 * Login with phone number and SMS verification code; also used to bind a WeChat account.
 */
public class activity_rewrite_login_with_code extends BaseActivity {
    private final String TAG = activity_rewrite_login_with_code.class.getSimpleName();
    /**
     * Preferences key under which the confirm button stores the entered phone before any request
     * is sent.
     */
    private final String tempTelephoneKey = "telephoneUseForLogin";
    @BindView(id = R.id.TV_Error)
    private TextView TV_Error;
    @BindView(id = R.id.ET_Telephone)
    private CleanableEditText ET_Telephone;
    @BindView(id = R.id.code)
    private CleanableEditText code;
    @BindView(id = R.id.sendCodeBtn)
    private RelativeLayout sendCodeBtn;
    @BindView(click = true, id = R.id.certain)
    private Button certain;
    @BindView(id = R.id.tv_send_code)
    private TextView tv_send_code;// countdown text

    /**
     * Each code selects one branch of handleMessage; network callbacks send these instead of
     * touching views themselves.
     */
    private static final int MESSAGE_NOINTERNET = 1;
    private static final int MESSAGE_PHONEFORMATE_WRONG = 2;
    private static final int MESSAGE_SENDCODE_ERROR = 3;
    private static final int MESSAGE_LOGIN_SUCCESS = 5;
    private static final int MESSAGE_LOGIN_FAIL = 6;
    private static final int MESSAGE_VERIFY_ERROR = 7;
    private static final int MESSAGE_TO_INFO = 8;
    private static final int MESSAGE_BIND_ERROR = 9;
    /**
     * The send flag flips at this length: 10 characters keeps it false, 11 or more sets it true.
     */
    private final int charMaxNum = 11;     // length of a complete phone number
    boolean ifThirdBind;
    String token = "";        // WeChat token, empty for a plain phone login
    private String error_internet, phone_formate_wrong, send_code_error, telephone_num;
    private PreferencesUtil preferencesUtil;
    /**
     * Set by the phone TextWatcher; ScrollVerify shows nothing while it is false.
     */
    private boolean send = false;
    /**
     * Created in a field initializer with the no-argument constructor, so it attaches to the
     * looper of the thread building the activity, the main thread; view updates and navigation
     * therefore run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_NOINTERNET:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(error_internet);
                    break;
                case MESSAGE_PHONEFORMATE_WRONG:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(phone_formate_wrong);
                    break;
                case MESSAGE_SENDCODE_ERROR:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(send_code_error);
                    break;
                case MESSAGE_LOGIN_SUCCESS:
                    skipActivity(activity_rewrite_login_with_code.this,
                            MainActivity.class);
                    break;
                case MESSAGE_LOGIN_FAIL:
                    // obj is the server msg string placed by ProcessMehomeLogin, passed through
                    // JsonUtils.decodeUnicode before display.
                    String error_info = (String) msg.obj;
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(JsonUtils.decodeUnicode(error_info));
                    break;
                case MESSAGE_VERIFY_ERROR:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(getString(R.string.yanzhengma_error));
                    break;
                case MESSAGE_TO_INFO:   // after WeChat binding: complete the personal info
                    Intent toInfoIntent = new Intent(activity_rewrite_login_with_code.this, TabPersionSpecificEx.class);
                    // finish() removes this screen after starting TabPersionSpecificEx, so back
                    // from there does not return here.
                    toInfoIntent.putExtra("type", 1);
                    startActivity(toInfoIntent);
                    finish();
                    break;
                case MESSAGE_BIND_ERROR:
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText("\u5fae\u4fe1\u7ed1\u5b9a\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created by GetCC; cancelled and set to null by countdownEventHelper once a countdown event
     * with mode zero or less arrives.
     */
    private Timer timer;
    private boolean if_countting = false;
    private VLCApplication app;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_rewrite_code_login);
    }

    /**
     * Only events labelled countdown are handled, the label GetCC gives the message it passes to
     * its timer task.
     */
    public void onEventMainThread(ReFreshUIMessage event) {
        if (event.getLabel().equals("countdown")) {
            countdownEventHelper(event.getMode());
        }
    }

    /**
     * Updates the send-code button while the verification code countdown runs.
     */
    private void countdownEventHelper(int mode) {
        // Example: mode 12 shows identi_countdown formatted with 12s on the inactive background;
        // mode 0 cancels the timer and restores the id_code label on the active background.
        if (mode > 0) {
            String left = Integer.toString(mode) + "s";
            String temp = getResources().getString(R.string.identi_countdown, left);
            tv_send_code.setText(temp);
            tv_send_code.setTextColor(getResources().getColor(R.color.white));
            sendCodeBtn.setBackgroundResource(R.drawable.bg_findpwd_logout_yanzhengma);
            if_countting = true;
        } else {
            // The null check makes repeated zero events harmless after the first one has cancelled
            // the timer.
            if (timer != null) {
                timer.cancel();
                timer = null;
                Log.d("activity_login", "timer\u505c\u6389");
            }
            tv_send_code.setText(getResources().getString(R.string.id_code));
            tv_send_code.setTextColor(getResources().getColor(R.color.white));
            sendCodeBtn.setBackgroundResource(R.drawable.bg_findpwd_yanzhengma);
            if_countting = false;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Paired with unregister in onDestroy; without this registration countdown events would
        // never reach onEventMainThread.
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);
        Resources res = getResources();
        error_internet = res.getString(R.string.error_internet);
        phone_formate_wrong = res.getString(R.string.phone_formate_wrong);
        send_code_error = res.getString(R.string.send_code_error);
        app = (VLCApplication) getApplicationContext();
        tv_send_code.setTextColor(getResources().getColor(R.color.white));
        // The button starts with the inactive background until the watcher sees a full-length
        // number.
        sendCodeBtn.setBackgroundResource(R.drawable.bg_findpwd_logout_yanzhengma);
        ET_Telephone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Length is of the raw text, not trimmed, so spaces count toward the 11.
                if (s.length() < charMaxNum) {
                    tv_send_code.setTextColor(getResources().getColor(R.color.white));
                    sendCodeBtn.setBackgroundResource(R.drawable.bg_findpwd_logout_yanzhengma);
                    send = false;
                } else {
                    tv_send_code.setTextColor(getResources().getColor(R.color.white));
                    send = true;
                    sendCodeBtn.setBackgroundResource(R.drawable.bg_findpwd_yanzhengma);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // When extras exist, missing keys fall back to false and an empty token, and the confirm
        // button is relabelled.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ifThirdBind = bundle.getBoolean("BindThird", false);
            token = bundle.getString("wxToken", "");
            // Logs only whether a token is present, not the token itself.
            Log.d("binding", "\u7ed1\u5b9a\u8d26\u53f7\u9700\u8981\u7684 token \uff1a" + (TextUtils.isEmpty(token) ? "empty" : "present"));
            certain.setText("\u7ed1\u5b9a");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops messages already queued so a late result cannot update views or start activities
        // from a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.certain:
                // Checks run in order: empty phone, format via SomeUtils.checkPhoneFormate, empty
                // code; the first failure shows its message and stops before any request.
                TV_Error.setVisibility(View.INVISIBLE);
                final String phone = ET_Telephone.getText().toString().trim();
                final String pwd = code.getText().toString().trim();
                if (phone.length() < 1) {
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(R.string.phone_not_null);
                    return;
                }
                if (!SomeUtils.checkPhoneFormate(phone)) {
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(R.string.phone_error);
                    return;
                }
                if (pwd.length() < 1) {
                    TV_Error.setVisibility(View.VISIBLE);
                    TV_Error.setText(R.string.verfy_not_null);
                    return;
                }
                // Saved before the request, so the number is stored even if login or binding then
                // fails.
                preferencesUtil.setString(tempTelephoneKey,phone);

                Log.e(TAG, ifThirdBind ? "\u7b2c\u4e09\u65b9\u7ed1\u5b9a" : "\u6b63\u5e38\u624b\u673a\u767b\u5f55");

                // Binding sends phone, code and the WeChat token from the launching intent through
                // ApiUtils.weixinBind; a transport failure shows MESSAGE_BIND_ERROR, while a
                // server rejection is reported by ProcessThirdBindJson.
                if (ifThirdBind) {          // WeChat binding with phone number + verification code
                    ApiUtils.weixinBind(phone, pwd, token, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Log.e(TAG, "\u7ed1\u5b9a\u5fae\u4fe1\u7ed3\u679c received");
                            ProcessThirdBindJson(t);
                        }

                        @SuppressLint("LongLogTag")
                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            Log.e(TAG, strMsg);
                            handler.sendEmptyMessage(MESSAGE_BIND_ERROR);
                        }
                    });
                } else {
                    Log.e(TAG, "\u9a8c\u8bc1\u7801\u767b\u9646");

                    KJHttp kjh = new KJHttp();
                    kjh.cleanCache();
                    HttpParams params = new HttpParams();
                    params.put("ut", phone);
                    params.put("pw", pwd);
                    params.put("pt", "dynamicpsw");
                    // tk is the SMS token ProcessSMSTokenJson stored while requesting the code; if
                    // none was fetched, whatever was stored earlier, or an empty string, is sent.
                    params.put("tk", preferencesUtil.getString("SMSTokenKey", ""));
                    kjh.post("https://api.dashcam-service.example/user/login", params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Log.e(TAG, "\u9a8c\u8bc1\u7801\u767b\u9646json received");
                            try {
                                // A malformed body or a missing key throws out of
                                // ProcessMehomeLogin and is only logged here, so the screen shows
                                // no message in that case.
                                ProcessMehomeLogin(t);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, e.toString());

                            }


                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            // Any transport failure is shown as no internet, whatever errorNo is.
                            handler.sendEmptyMessage(MESSAGE_NOINTERNET);
                        }

                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles the login response: shows the error message or saves the user and opens the main screen.
     *
     * @param t
     */
    private void ProcessMehomeLogin(String t) throws Exception {
        JSONObject father = new JSONObject(t);
        // Only ok equal to 0, ignoring case, counts as failure; any other value takes the success
        // path, which then needs data.tel and a top-level token. Example: ok 1 with both present
        // saves the user and sends MESSAGE_LOGIN_SUCCESS.
        if (father.getString("ok").equalsIgnoreCase("0")) {
            String msg = father.getString("msg");
            Message message = Message.obtain();
            message.what = MESSAGE_LOGIN_FAIL;
            message.obj = msg;
            handler.sendMessage(message);
        } else {
            JSONObject data = father.getJSONObject("data");
            String tel = data.getString("tel");
                // User data and token are both stored before the success message is queued, so
                // they are in place when the handler navigates.
                preferencesUtil.saveUserInfo(data, father, tel);
                preferencesUtil.setToken(father.getString("token"));
                Message MM = Message.obtain();
                MM.what = MESSAGE_LOGIN_SUCCESS;
                handler.sendMessage(MM);

        }

    }

    /**
     * Handles the response of binding a third-party account.
     *
     * @param t
     */
    private void ProcessThirdBindJson(String t) {

        try {

            JSONObject father = new JSONObject(t);
            // The test is the reverse of ProcessMehomeLogin: only ok equal to 1 succeeds, and
            // every other value is shown as a verification code error.
            if (father.getString("ok").equalsIgnoreCase("1")) {

                JSONObject data = father.getJSONObject("data");
                String tel = data.getString("tel");
                preferencesUtil.saveUserInfo(data, father, tel);


                // This local token is the session token from the response; it shadows the WeChat
                // token field, which stays unchanged.
                String token = father.getString("token");

                // The nickname comes from getThreeNickName rather than from the response.
                preferencesUtil.setNickName(preferencesUtil.getThreeNickName());
                preferencesUtil.setToken(token);


                Message MM = Message.obtain();
                MM.what = MESSAGE_TO_INFO;
                handler.sendMessage(MM);


            } else {
                handler.sendEmptyMessage(MESSAGE_VERIFY_ERROR);
            }

        } catch (Exception e) {
            // Parse or missing-key errors are only printed; no message reaches the handler, so the
            // screen stays as it was.
            e.printStackTrace();

        }
    }

    /**
     * Shows the slider verification and then requests a verification code.
     *
     * @param view
     */
    public void ScrollVerify(View view) {
        // The network check comes first; with no network the slider is never shown.
        if (!NetUtil.hasNetEx(this)) {
            handler.sendEmptyMessage(MESSAGE_NOINTERNET);
        } else {
            // send is true only when the phone field last changed to charMaxNum characters or
            // more.
            if (send) {
                TV_Error.setVisibility(View.GONE);
                fragment_scrollverify fragment = new fragment_scrollverify();

                fragment.setScrollResult(new fragment_scrollverify.ScrollResult() {
                    @Override
                    public void OnSuccess() {
                        Log.e(TAG, "\u9a8c\u8bc1\u6210\u529f:\u53d1\u9001\u9a8c\u8bc1\u7801");
                        // Binding skips the cktel check and the SMS token fetch, using the WeChat
                        // token as tk for GetCC.
                        if (ifThirdBind) {
                            GetCC(token);
                        } else {
                            SendSMS();

                        }
                    }

                    @Override
                    public void OnFail() {
                        // A failed slider only logs, leaving the screen unchanged.
                        Log.e(TAG, "\u9a8c\u8bc1\u6210\u529f");

                    }
                });
                fragment.show(getFragmentManager(), "dialog");
            }
        }

    }

    /**
     * Sending the verification code, step one: check the phone number, then fetch the SMS token.
     */
    private void SendSMS() {
        final String phone = ET_Telephone.getText().toString().trim();
        // Only emptiness is checked here; the format check runs on confirm.
        if (TextUtils.isEmpty(phone)) {
            handler.sendEmptyMessage(MESSAGE_PHONEFORMATE_WRONG);
        } else {
            KJHttp kjh = new KJHttp();
            kjh.cleanCache();
            HttpParams params = new HttpParams();
            params.put("ut", phone);
            kjh.post("https://api.dashcam-service.example/user/cktel", params, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.e(TAG, t);

                    try {
                        JSONObject father = new JSONObject(t);
                        String ok = father.getString("ok");
                        // Only ok equal to 1 continues to GetSMSToken; any other value ends the
                        // chain without a message.
                        if (ok.equalsIgnoreCase("1")) {
                            GetSMSToken();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable body is reported as no internet, the same as a transport
                        // failure.
                        handler.sendEmptyMessage(MESSAGE_NOINTERNET);
                    }

                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    handler.sendEmptyMessage(MESSAGE_NOINTERNET);
                }
            });
        }
    }

    /**
     * Fetches the token needed to send the SMS.
     */
    private void GetSMSToken() {
        ApiUtils.getToken(new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG, "\u83b7\u53d6\u53d1\u9001SMS token json received");
                try {
                    ProcessSMSTokenJson(t);

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MESSAGE_NOINTERNET);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                handler.sendEmptyMessage(MESSAGE_NOINTERNET);

            }
        });
    }

    /**
     * Stores the SMS token and requests the verification code with it.
     */
    private void ProcessSMSTokenJson(String t) throws JSONException {
        JSONObject father = new JSONObject(t);
        if (father.getString("ok").equalsIgnoreCase("1")) {
            String token = father.getString("token");
            // Stored so the later login request can send it as tk.
            preferencesUtil.setString("SMSTokenKey", token);
            GetCC(token);
        } else {
            handler.sendEmptyMessage(MESSAGE_NOINTERNET);
        }
    }

    /**
     * Requests the verification code SMS and starts the countdown.
     *
     * @param token
     */
    private void GetCC(String token) {
        // The phone is read again from the field, so it is whatever the field holds when the
        // slider succeeds.
        final String phone = ET_Telephone.getText().toString().trim();
        KJHttp kjh = new KJHttp();
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        params.put("st", "dynamicpsw");   // dynamic password
        params.put("ut", phone);           // phone number
        params.put("tk", token);
        kjh.post("https://api.dashcam-service.example/user/sdcode", params, new
                HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Log.e(TAG, "\u53d1\u9001\u77ed\u4fe1json : " + t);
                        try {
                            JSONObject father = new JSONObject(t);
                            father.getString("ok");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);

                    }
                });

        // The countdown is scheduled as soon as the request is posted, without waiting for its
        // response; the task is built with 30 and a countdown-labelled message, first runs at
        // once, then every 1000 ms.
        timer = new Timer();
        TimerTask task_2 = new LoginCountDownTimerTask(30, new ReFreshUIMessage("countdown"));
        timer.schedule(task_2, 0, 1000);
    }

    public void close(View v) {
        // Both close and back replace the default back navigation with skipActivity to
        // activity_rewrite_login.
        skipActivity(this, activity_rewrite_login.class);

    }

    @Override
    public void onBackPressed() {
        skipActivity(this, activity_rewrite_login.class);
    }

}
