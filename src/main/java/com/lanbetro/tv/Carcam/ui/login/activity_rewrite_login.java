/*
 * Runs a sign-in screen that logs a user in either with a phone number and password or through
 * WeChat authorization via ShareSDK. Password login is validated in widgetClick and sent with
 * ApiUtils.Login, and ProcessMehomeLogin parses the JSON reply. WeChat login authorizes first,
 * posts the returned id, nickname and token to the server, and ProcessWXLoginJson then either
 * stores the session or forwards to the code-login screen for binding. Both paths report their
 * outcome as a Message code to the shared handler, which shows toasts and leaves the screen.
 * initData must run before any click, since it loads the strings, the preferences helper and the
 * type flag that the handler reads; it also registers with EventBus, which onDestroy undoes.
 */
package com.lanbetro.tv.Carcam.ui.login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.websocket.AppPrefs;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.view.CleanableEditText;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.videolan.libvlc.VLCApplication;

public class activity_rewrite_login extends BaseActivity {
    @BindView(id = R.id.telephone)
    private CleanableEditText telephone;
    @BindView(id = R.id.pwd)
    private EditText pwd;
    @BindView(id = R.id.tv_forgetpwd)
    private TextView tv_forgetpwd;
    @BindView(id = R.id.tv_registerrightnow)
    private TextView tv_registerrightnow;
    @BindView(id = R.id.login, click = true)
    private Button login;

    private PreferencesUtil preferencesUtil;
    private VLCApplication app;
    /**
     * Localized messages are cached once in initData, so the click checks and the handler can show
     * them without reading resources again.
     */
    private String login_success;
    private String error_internet;
    private String phone_formate_wrong;
    private String please_input_pwd;
    /**
     * Holds the trimmed phone number from the most recent login attempt.
     */
    private String telephone_num;

    private final String TAG = "activity_rewrite_login";
    /**
     * These are the codes the handler switches on. MESSAGE_LOGIN_FAIL messages carry their toast
     * text in obj.
     */
    private final int MESSAGE_NOINTERNET = 1;
    private final int MESSAGE_LOGIN_SUCCESS = 2;
    private final int MESSAGE_LOGIN_FAIL = 3;
    private final int MESSAGE_ERROR_NO_CLIENT = 5;
    /**
     * Set in initData from the intent extra "type", which defaults to 1 when the extra is absent.
     * A value of 1 makes a successful login just finish this screen; any other value opens
     * MainActivity instead.
     */
    private int type = -1;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_rewrite_login);
    }

    @Override
    public void back(View view) {
        // The back action opens MainActivity rather than only finishing this screen.
        skipActivity(this, MainActivity.class);
    }

    @Override
    public void initData() {
        super.initData();
        // ShareSDK has to be initialized here, before LoginWithWechat asks it for the WeChat
        // platform.
        ShareSDK.initSDK(this);
        // This registration is paired with the unregister in onDestroy, so the activity stops
        // receiving events once it is destroyed.
        EventBus.getDefault().register(this);
        Resources res = getResources();
        type = getIntent().getIntExtra("type", 1);
        login_success = res.getString(R.string.loginSuccess);
        error_internet = res.getString(R.string.error_internet);
        phone_formate_wrong = res.getString(R.string.phone_formate_wrong);
        please_input_pwd = res.getString(R.string.please_input_pwd);
        preferencesUtil = new PreferencesUtil(this);
        app = (VLCApplication) getApplicationContext();
    }

    /**
     * EventBus calls this method on the main thread by its naming convention. A
     * "register_ok_to_person_tab" event, compared without case, closes this screen, so a
     * registration finished elsewhere also dismisses login.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("register_ok_to_person_tab")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.login:
                // The checks run in order and stop at the first failure: phone format, then a
                // non-empty password, then connectivity. For example, a password of three spaces
                // trims to length 0, so please_input_pwd is shown and no request is sent.
                telephone_num = telephone.getText().toString().trim();
                String password = pwd.getText().toString().trim();
                if (!SomeUtils.checkPhoneFormate(telephone_num)) {
                    Toast.makeText(this, phone_formate_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.length() < 1) {
                    Toast.makeText(this, please_input_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetUtil.hasNet(this)) {
                    Toast.makeText(this, error_internet, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(TAG, "登陆 ： " + telephone_num);
                // Neither callback touches the views directly; both report through handler
                // messages.
                ApiUtils.Login(telephone_num, password, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Log.e(TAG, "登陆: " + t);
                        try {
                            ProcessMehomeLogin(t);
                        } catch (LoginException e1) {
                            Message mm_fail = Message.obtain();
                            mm_fail.obj = e1.msg;
                            mm_fail.what = MESSAGE_LOGIN_FAIL;
                            handler.sendMessage(mm_fail);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.e(TAG, "Mehome登陆 : " + e1.toString());
                            Message mm_fail = Message.obtain();
                            mm_fail.obj = e1.toString();
                            mm_fail.what = MESSAGE_LOGIN_FAIL;
                            handler.sendMessage(mm_fail);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Log.e(TAG, strMsg);
                        Message mm_fail = Message.obtain();
                        mm_fail.obj = strMsg;
                        mm_fail.what = MESSAGE_LOGIN_FAIL;
                        handler.sendMessage(mm_fail);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Throws with the server's "msg" when "ok" is "0". Otherwise it reads data.tel, data.id and
     * the top-level token, saves the user info through PreferencesUtil, stores userid and token in
     * shared prefs, and only then sends MESSAGE_LOGIN_SUCCESS. If a key is missing, JSONObject
     * throws before the success message is sent, and widgetClick's generic catch reports it.
     */
    private void ProcessMehomeLogin(String t) throws Exception {
        JSONObject father = new JSONObject(t);
        if (father.getString("ok").equalsIgnoreCase("0")) {
            String msg = father.getString("msg");
            throw new LoginException(msg);
        } else {
            JSONObject data = father.getJSONObject("data");
            String tel = data.getString("tel");
            preferencesUtil.saveUserInfo(data, father, tel);
            String userid = data.getString("id");
            AppPrefs.putSharedString(this, "userid", userid);
            String token = father.getString("token");
            AppPrefs.putSharedString(this, "token", token);
            Message MM = Message.obtain();
            MM.what = MESSAGE_LOGIN_SUCCESS;
            handler.sendMessage(MM);
        }
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity. Every login outcome ends up here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_NOINTERNET:
                    Toast.makeText(activity_rewrite_login.this, error_internet, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_LOGIN_SUCCESS:
                    // On success it notifies EventBus subscribers with "upload_head_ok" and
                    // deletes the image file at PATH_PROFILE_IMAGE. It then shows the success
                    // toast and broadcasts the message-manager action before leaving the screen.
                    EventBus.getDefault().post(new BusEvent("upload_head_ok"));
                    String localImage = Constant.SDPath.PATH_PROFILE_IMAGE;
                    SomeUtils.deleteFile(localImage);
                    Toast.makeText(activity_rewrite_login.this, login_success, Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent("cn.dorrarel.mehome.msg.manager.action"));
                    // The type value read in initData picks the exit: 1 finishes this screen, any
                    // other value skips to MainActivity.
                    if (type == 1) {
                        activity_rewrite_login.this.finish();
                    } else {
                        skipActivity(activity_rewrite_login.this, MainActivity.class);
                    }
                    break;
                case MESSAGE_ERROR_NO_CLIENT:
                    // Sent only from the WeChat onError callback.
                    ToastUtil.getShortToast(activity_rewrite_login.this, R.string.nowxclient);
                    break;
                case MESSAGE_LOGIN_FAIL:
                    String error_info = (String) msg.obj;
                    Toast.makeText(activity_rewrite_login.this, error_info, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These navigation methods each take a View and open another account screen through
     * skipActivity.
     */
    public void GoFindPwd(View v) {
        skipActivity(this, activity_forget_pwd.class);
    }

    public void GoRegister(View v) {
        skipActivity(this, activity_rewrite_register.class);
    }

    public void GoLoginWithCode(View view) {
        Log.e(TAG, "GoLoginWithCode");
        skipActivity(this, activity_rewrite_login_with_code.class);
    }

    /**
     * Requires connectivity, as judged by NetUtil.hasNetEx, and then starts WeChat authorization.
     * Results arrive later in the listener, and this method does nothing after authorize().
     */
    public void LoginWithWechat(View view) {
        Log.e(TAG, "LoginWithWechat");
        if (!NetUtil.hasNetEx(this)) {
            ToastUtil.getShortToast(this, R.string.network_timeout);
            return;
        }
        Log.e(TAG, "开始授权");
        final Platform WechatLogin = ShareSDK.getPlatform(Wechat.NAME);
        WechatLogin.SSOSetting(false);
        WechatLogin.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
                Log.e(TAG, platform.getName() + " : onComplete");
                // Work continues only when isAuthValid is true. Otherwise the completion is just
                // logged and no server request is made.
                if (WechatLogin.isAuthValid()) {
                    Log.e(TAG, "授权成功 ");
                    PlatformDb db = WechatLogin.getDb();
                    String id = db.getUserId();
                    String name = db.getUserName();
                    String token = db.getToken();
                    String icon = db.getUserIcon();
                    Log.d("WxLogin", "微信登录成功：返回信息：" + id + "\n" + name + "\n" + icon + "\n");
                    KJHttp kjh = new KJHttp();
                    kjh.cleanCache();
                    HttpParams params = new HttpParams();
                    params.put("wxnn", name);
                    // The WeChat nickname and avatar URL are saved locally before the server
                    // replies, so they are kept even if the request fails.
                    preferencesUtil.setThreeNickName(name);//set nickname
                    preferencesUtil.setString("userhead", icon);
                    params.put("wxtk", token);
                    params.put("wxid", id);
                    // Posts wxnn, wxtk and wxid as form parameters. The icon URL is passed on to
                    // ProcessWXLoginJson so the avatar can be downloaded if the account is not yet
                    // bound.
                    kjh.post("https://api.service.example/user/wxlogin", params, false, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Log.e("WxLogin", "微信登录后上报数据后接口返回：" + t);
                            ProcessWXLoginJson(t, icon);

                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            ToastUtil.getShortToastByString(activity_rewrite_login.this, strMsg);
                        }
                    });
                } else {
                    Log.e(TAG, "授权失败");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(TAG, platform.getName() + "错误代码 :" + i + " : " + throwable.toString());
                // Every authorization error is reported as a missing WeChat client, whatever the
                // error code.
                handler.sendEmptyMessage(MESSAGE_ERROR_NO_CLIENT);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // A cancelled authorization is only logged, and the user stays on this screen.
                Log.e(TAG, platform.getName() + " : onCancel");
            }
        });
        WechatLogin.authorize();

    }

    /**
     * When ok is "0", it shows msg, starts downloading the avatar and opens the code-login screen
     * with BindThird set to true and the server's token as wxToken, then closes this screen. When
     * ok is "1", it saves the session as ProcessMehomeLogin does, also calls
     * PreferencesUtil.setToken, and signals success. Any other ok value does nothing, and JSON
     * errors are only printed.
     */
    private void ProcessWXLoginJson(String raw, String wxiconurl) {
        try {
            JSONObject father = new JSONObject(raw);
            String ok = father.getString("ok");
            // msg is read before the branch, so a reply without msg throws even on the bound path,
            // and no login happens.
            String msg = father.getString("msg");
            if (ok.equalsIgnoreCase("0")) {
                //未绑定
                String token = father.getString("token");

                Toast.makeText(activity_rewrite_login.this, msg, Toast.LENGTH_SHORT).show();
                KJHttp kjh = new KJHttp();
                kjh.cleanCache();
                WxHttpCallBack wxHttpCallBack = new WxHttpCallBack();
                // The download runs asynchronously and WxHttpCallBack only logs its result. The
                // finish() below does not wait for the download.
                kjh.download(Constant.SDPath.PATH_PROFILE_IMAGE, wxiconurl, wxHttpCallBack);
                Bundle bundle = new Bundle();
                bundle.putBoolean("BindThird", true);
                bundle.putString("wxToken", token);
                showActivity(this, activity_rewrite_login_with_code.class, bundle);
                finish();
            } else if (ok.equalsIgnoreCase("1")) {
                //已绑定
                JSONObject data = father.getJSONObject("data");
                String tel = data.getString("tel");
                // The same storage steps as ProcessMehomeLogin run here, so both login paths leave
                // userid and token under the same shared-pref keys.
                preferencesUtil.saveUserInfo(data, father, tel);
                String userid = data.getString("id");
                AppPrefs.putSharedString(this, "userid", userid);
                String token = father.getString("token");
                AppPrefs.putSharedString(this, "token", token);
                preferencesUtil.setToken(father.getString("token"));
                Message MM = Message.obtain();
                MM.what = MESSAGE_LOGIN_SUCCESS;
                handler.sendMessage(MM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only logs the avatar download outcome. The byte[] overload of onSuccess is the one
     * overridden here.
     */
    class WxHttpCallBack extends HttpCallBack {
        @Override
        public void onSuccess(byte[] t) {
            super.onSuccess(t);
            Log.e(TAG, "微信头像下载成功");
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);
            Log.e(TAG, "微信头像下载失败 : " + strMsg);
        }
    }


}
