package com.lanbetro.tv.Carcam.framework.net;

import com.lanbetro.tv.Carcam.common.constants.Constant;
import org.videolan.libvlc.VLCApplication;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's requests to the vendor's servers (and a few to the camera), one static method per
 * call. Answers go to the caller's callback on the main thread, unparsed.
 */
public class ApiUtils {

    /** Account service (login, profile, SMS tokens, upload keys, system data). */
    public static final String HOST_USER = "http://api.dashcam.example";
    /** Account service over https (SMS token). */
    public static final String HOST_USER_SECURE = "https://api.dashcam-service.example";
    /** Share square, comments, likes, traffic reports. */
    public static final String HOST_SHARE = "http://api.vendor.example";
    /** Share service over https (the calls that carry the user's token). */
    public static final String HOST_SHARE_SECURE = "https://api.vendor.example";
    /** Share categories. */
    public static final String HOST_SHARE_CLASS = "http://share.example";
    /** Share submission. */
    public static final String HOST_SHARE_SUB = "http://api.example";
    /** App and firmware update data. */
    public static final String HOST_UPDATE = "http://updates.vendor.example";
    /** Cloud devices: bound cameras and their friends. */
    public static final String HOST_DEVICE = "http://camera.vendor.example";
    /** Video cloud: device status and messages to devices. */
    public static final String HOST_VIDEO_CLOUD = "https://api.videocloud.example";
    /** Upload host of the file storage service (Qiniu form upload). */
    public static final String HOST_UPLOAD = "http://upload.files.example";

    private static UploadManager uploadManager;

    private static String cameraUrl(String cmd) {
        return "http://" + cameraIp() + "/ini.htm?cmd=" + cmd;
    }

    private static String cameraIp() {
        return VLCApplication.getInstrance().ip;
    }

    private static void get(String url, RequestParams params, RequestCallBack<String> callBack) {
        new HttpUtils().send(HttpMethod.GET, url, params, callBack);
    }

    private static void post(String url, RequestParams params, RequestCallBack<String> callBack) {
        new HttpUtils().send(HttpMethod.POST, url, params, callBack);
    }

    private static RequestParams params(String... namesAndValues) {
        RequestParams p = new RequestParams();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            p.addBodyParameter(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return p;
    }

    private static RequestParams query(String... namesAndValues) {
        RequestParams p = new RequestParams();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            p.addQueryStringParameter(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return p;
    }

    // ---- account ----

    /** Password login: ut = phone, pw = password. */
    public static void Login(String telephone, String password, HttpCallBack callBack) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("ut", telephone);
        params.put("pw", password);
        kjh.post(HOST_USER_SECURE + "/user/login", params, callBack);
    }

    /**
     * Token needed to send an SMS code: sign is the MD5 of "A" + yyyyMMdd + the time stamp in
     * seconds, t is that time stamp (as the password-reset screen signs it).
     */
    public static void getToken(HttpCallBack callBack) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("sign", md5("A" + day + timeStamp));
        params.put("t", timeStamp);
        kjh.post(HOST_USER_SECURE + "/user/gttk", params, callBack);
    }

    /** Binds a WeChat account (wxtk) to a phone number confirmed by its SMS code (cc). */
    public static void weixinBind(String telephone, String code, String wxToken, HttpCallBack callBack) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("ut", telephone);
        params.put("cc", code);
        params.put("wxtk", wxToken);
        kjh.post(HOST_USER + "/user/wxbind", params, callBack);
    }

    /** Uploads the profile picture kept at Constant.SDPath.PATH_PROFILE_IMAGE for the user ut. */
    public static void UploadImage(String telephone, RequestCallBack<String> callBack) {
        RequestParams params = params("ut", telephone);
        params.addBodyParameter("file", new File(Constant.SDPath.PATH_PROFILE_IMAGE));
        post(HOST_USER + "/user/uphead", params, callBack);
    }

    /** Saves the profile: nick name, sex, car model, plate and insurance date. */
    public static void updateInfo(String token, String telephone, String userName, String sex, String carModel,
                                  String carNumber, String insuranceDate, RequestCallBack<String> callBack) {
        post(HOST_USER + "/user/upinfo", params("tk", token, "ut", telephone, "nn", userName, "sex", sex,
                "carmd", carModel, "carnb", carNumber, "carbx", insuranceDate), callBack);
    }

    // ---- uploads ----

    /** Upload token of the file storage for the user ut: {"ok":1,"data":{"key":token}}. */
    public static void getQiNiuToken(RequestCallBack<String> callBack, String telephone) {
        post(HOST_USER_SECURE + "/upload/key", params("ut", telephone), callBack);
    }

    /** Uploads file under key with the upload token; the storage's answer goes to handler. */
    public static void uploadToQiNiu(File file, String key, String token, UpCompletionHandler handler) {
        uploadManager().put(file, key, token, handler, null);
    }

    private static synchronized UploadManager uploadManager() {
        if (uploadManager == null) {
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{HOST_UPLOAD.substring("http://".length())}))
                    .useHttps(false)
                    .build();
            uploadManager = new UploadManager(config);
        }
        return uploadManager;
    }

    // ---- system data ----

    /** Start-screen advert images. */
    public static void GetAdImgs(RequestCallBack<String> callBack) {
        get(HOST_USER + "/sys/adimg", null, callBack);
    }

    /** Camera models with their pictures. */
    public static void GetHwList(RequestCallBack<String> callBack) {
        get(HOST_USER + "/sys/hwlist", null, callBack);
    }

    /** Help and demo videos shown by the app. */
    public static void GetAppVideoList(RequestCallBack<String> callBack) {
        get(HOST_USER + "/sys/appvideo", null, callBack);
    }

    // ---- camera ----

    /** Fetches the camera's system ini into Constant.SDPath.PATH_SYSTEM_INI. */
    public static void GoDownloadSystemIni(final LoadSystemIniListener listener) {
        new HttpUtils().download(cameraUrl("getiniconfig"), Constant.SDPath.PATH_SYSTEM_INI,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        if (listener != null) {
                            listener.downloadSuccess();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (listener != null) {
                            listener.downloadFail();
                        }
                    }
                });
    }

    /** A video list of the camera, at the url given. */
    public static void GetMachineVideoList(RequestCallBack<String> callBack, String url) {
        get(url, null, callBack);
    }

    /** A video list of the camera, at the url given. */
    public static void GetVideoListFormUrl(String url, RequestCallBack<String> callBack) {
        get(url, null, callBack);
    }

    /** Record modes the camera supports: {"recordmodesupportlist":[...]}. */
    public static void getResolutionList(RequestCallBack<String> callBack) {
        get(cameraUrl("getrecordmodesupportlist"), null, callBack);
    }

    /** Signal strength of the camera's 3G modem: {"rssi":"-75"}. */
    public static void GetRSSI(RequestCallBack<String> callBack) {
        get(cameraUrl("get3grssi"), null, callBack);
    }

    // ---- share square ----

    /** Share categories. */
    public static void GetShareType(RequestCallBack<String> callBack) {
        get(HOST_SHARE_CLASS + "/app/shareclass", null, callBack);
    }

    /** One page (from 1) of the shares of category cid. */
    public static void GetSquareListWithType(RequestCallBack<String> callBack, int page, int cid) {
        get(HOST_SHARE + "/app/sharelist", query("cid", String.valueOf(cid), "p", String.valueOf(page)), callBack);
    }

    /** The shares shown at the top of the square. */
    public static void getSquareTop(RequestCallBack<String> callBack) {
        get(HOST_SHARE + "/app/sharetop", null, callBack);
    }

    /** The shares of user uid. */
    public static void GetMyShareList(RequestCallBack<String> callBack, String uid) {
        get(HOST_SHARE + "/app/myshare", query("uid", uid), callBack);
    }

    /** Publishes a share. */
    public static void SendShareData(RequestCallBack<String> callBack, String uid, String desc, String thumbUrl,
                                     String cid, String address, String url, String from, String mapUrl,
                                     String type) {
        post(HOST_SHARE_SUB + "/app/sharesub", params("uid", uid, "desc", desc, "thumb", thumbUrl, "cid", cid,
                "gps", address, "url", url, "from", from, "map", mapUrl, "type", type), callBack);
    }

    /** Deletes share sid of user uid. */
    public static void delShareEntity(RequestCallBack<String> callBack, String uid, String shareId) {
        post(HOST_SHARE + "/app/sharedel", params("uid", uid, "sid", shareId), callBack);
    }

    /** Likes share sid. */
    public static void getSharelike(String token, String shareId, RequestCallBack<String> callBack) {
        get(HOST_SHARE_SECURE + "/app/sharelike", query("tk", token, "sid", shareId), callBack);
    }

    /** A share (or traffic report) with its comments and likes. */
    public static void getTrafficDetail(String token, String shareId, RequestCallBack<String> callBack) {
        get(HOST_SHARE_SECURE + "/app/shareinfo", query("tk", token, "sid", shareId), callBack);
    }

    /** Comments on share sid; rid is the comment answered, "0" for none. */
    public static void sendTrafficComment(String token, String shareId, String replyId, String msg,
                                          RequestCallBack<String> callBack) {
        post(HOST_SHARE_SECURE + "/app/sharecomt", params("tk", token, "sid", shareId, "rid", replyId, "msg", msg),
                callBack);
    }

    // ---- traffic reports ----

    /** Kinds of traffic offence. */
    public static void getTrafficType(RequestCallBack<String> callBack) {
        get(HOST_SHARE + "/app/traffictype", null, callBack);
    }

    /** Traffic reports. */
    public static void getTrafficList(RequestCallBack<String> callBack, String token) {
        get(HOST_SHARE + "/app/trafficlist", query("tk", token), callBack);
    }

    /** Posts a traffic report: the car, where and when, the offence, pictures and video. */
    public static void postTrafic(String token, String carType, String carNumber, String gps, String time,
                                  String trafficType, String images, String video, String desc, String address,
                                  RequestCallBack<String> callBack) {
        post(HOST_SHARE + "/app/trafficsub", params("tk", token, "cartype", carType, "carnb", carNumber,
                "gps", gps, "time", time, "type", trafficType, "images", images, "video", video, "desc", desc,
                "address", address), callBack);
    }

    // ---- cloud devices ----

    /** Binds the camera sn (with its MAC, Wi-Fi name and model) to the user. */
    public static void bindMachine(String token, String sn, String mac, String name, String hw,
                                   RequestCallBack<String> callBack) {
        post(HOST_DEVICE + "/device/bind", params("tk", token, "sn", sn, "mac", mac, "name", name, "hw", hw),
                callBack);
    }

    /** Unbinds the camera sn. */
    public static void unBindMachine(String token, String sn, RequestCallBack<String> callBack) {
        post(HOST_DEVICE + "/device/unbind", params("tk", token, "sn", sn), callBack);
    }

    /** The cameras bound to the user, with their friends. */
    public static void getbindMachineList(String token, RequestCallBack<String> callBack) {
        get(HOST_DEVICE + "/device/list", query("tk", token), callBack);
    }

    /** Lets the user whose code is barcode watch camera sn. */
    public static void addPersion(String token, String sn, String barcode, RequestCallBack<String> callBack) {
        post(HOST_DEVICE + "/device/addfriend", params("tk", token, "sn", sn, "code", barcode), callBack);
    }

    /** Takes friend pid off camera sn. */
    public static void delPersion(String token, String sn, String personId, RequestCallBack<String> callBack) {
        post(HOST_DEVICE + "/device/delfriend", params("tk", token, "sn", sn, "pid", personId), callBack);
    }

    /** Online state of the cameras listed in json ({"cids":[...]}), a page of size items. */
    public static void getDevicesStatus(String sign, String size, String page, String json,
                                        RequestCallBack<String> callBack) {
        post(HOST_VIDEO_CLOUD + "/v2/devices/state",
                params("sign", sign, "size", size, "page", page, "json", json), callBack);
    }

    /** Sends a message (params: {"msg":..,"access_tokens":[..]}) to a camera through the cloud. */
    public static void sendMsgToDevice(RequestCallBack<String> callBack, String userToken, String deviceToken,
                                       String params) {
        post(HOST_VIDEO_CLOUD + "/v2/message/client",
                params("client_token", userToken, "device_token", deviceToken, "json", params), callBack);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
