/*
 * Contract for the networking presenter: connectivity checks, verification-code, registration and
 * login requests, app-update download, and fetching and parsing GPS, image and video JSON from the
 * remote side and from the machine. Parsed results come back as string-keyed maps, and trace and
 * route data is read back from SQLite.
 */
package com.lanbetro.tv.Carcam.presenter;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.CallBack.IDownloadImageAndVedio;
import com.lanbetro.tv.Carcam.CallBack.IGpsProcessComplete;
import com.lanbetro.tv.Carcam.CallBack.INetCallBack;
import com.lanbetro.tv.Carcam.customClass.notes_gps_bean;
import com.lanbetro.tv.Carcam.presenter.model.new_jour;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public interface INetPresenter {
	//验证本地网络是否可用
	boolean isNetworkConnected(Context ctx);
	//发送验证码
	void sendIdenCode(Context ctx,String telephone,boolean ifUserRegister);
	//校验验证码
	void checkIdenCode(String telephone,String code);
	//验证本地的HV参数
	void getHV();
	void checkPhoneVersion(Context ctx);
	//注册
	void register(Context ctx,String telephone,String psw,String code);
	void login(Context ctx,String name,String psw,boolean ifSaveInfo);
	/**
	 * Returns the xUtils HttpHandler for the download, which the caller can keep in order to
	 * cancel it. The file goes to apkpath.
	 */
	HttpHandler<File> downloadPhoneAPP(RequestCallBack<File> callBack,String apkpath,String url,HttpUtils mHttpUtils);
	void downloadNeedData(Map<String, Object> image_to_loads,Context ctx);
	void goDownLoadGpsJson(Context ctx);
	List<notes_gps_bean> getAllTraceDataFromSQLite();
	new_jour getJourByRoutID(String route_id);
	void getNoteDataByRouteList(ArrayList<String> routeList);
	List<String> getTraceDataFromSQLite(String routeId);
	/**
	 * Completion is reported through mIGpsProcessComplete rather than through a return value.
	 */
	void processGpsFiles(Context ctx,IGpsProcessComplete mIGpsProcessComplete);
	//用于处理机器真实的图片
	HashMap<String, Object> processJsonImageListFromMachine(String realDataFromMachine);
	Map<String, String> parseHV(String content);
	//解析巨大的包含视频、图片地址的获取JSON
	HashMap<String, Object> parseJsonBothImagesVedios(String result,String whichStage);
	//将Unicode转化为中文
	String decodeUnicode(String dataStr);
	Map<String, Object> parseJson_gps(String jsonDataFromRemote);
	//解析网络的一些属性
	Map<String, String> parseJson_internet_works(String jsonDataFromRemote)
			throws JSONException;
	//检测手机版本
	HashMap<String, String> processCheckAPPVersion(String jsonDataFromRemote);
	//下载图片和列表
	void downloadImageVedioList(IDownloadImageAndVedio mICallBack);
	void downloadImageListFromMachine(INetCallBack ibc);
}
