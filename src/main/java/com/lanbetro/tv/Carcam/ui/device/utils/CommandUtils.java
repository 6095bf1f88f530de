/*
 * Sends commands to a device through one shared pipeline. A command object is serialized to JSON
 * with fastjson and its bytes are Base64-encoded. The result becomes the msg of an OnlieMsgEntity
 * whose access_tokens array holds just the device token. That envelope is serialized to JSON again
 * and goes to ApiUtils.sendMsgToDevice along with the user and device tokens. The methods differ
 * only in the command object they build and in who receives the HTTP result: wakeUp and
 * switchBackVideo pass the caller's callback, and the others attach one that only logs.
 */
package com.lanbetro.tv.Carcam.ui.device.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.bean.G3Command;
import com.lanbetro.tv.Carcam.common.bean.OnlieMsgEntity;
import com.lanbetro.tv.Carcam.common.utils.Base64Utils;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.device.entity.BackVideo;
import com.lanbetro.tv.Carcam.ui.device.entity.CloseCommand;
import com.lanbetro.tv.Carcam.ui.device.entity.CommonCmd;

public class CommandUtils {
	/**
	 * Sends a G3Command left at its default field values, and the outcome is only logged.
	 */
	public static void snapShot(String deviceToken, String userToken) {
		G3Command command = new G3Command();
		String snapCmd = JSON.toJSONString(command);
		String test = snapCmd;
		Log.d("CommandUtils", "发送的命令原文" + snapCmd);
		// getBytes() uses the platform default charset, which on Android is UTF-8, so any
		// non-ASCII text in the JSON is encoded as UTF-8 before Base64.
		String cidmsg = Base64Utils.encode(test.getBytes());
		Log.d("CommandUtils", "发送的内容" + cidmsg);
		OnlieMsgEntity msgEntity = new OnlieMsgEntity();
		msgEntity.setMsg(cidmsg);
		// The device token is both the single recipient in access_tokens and a separate argument
		// to sendMsgToDevice.
		String[] tokens = { deviceToken };
		msgEntity.setAccess_tokens(tokens);
		String params = JSON.toJSONString(msgEntity);
		// params carries the access token, so only the message is logged
		Log.d("CommandUtils", "发送的内容=" + cidmsg);
		// Success logs the response body and failure logs only a fixed message, so callers of
		// snapShot cannot tell whether the command arrived.
		ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("CommandUtils", "请求成功" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("CommandUtils", "请求失败");
			}
		}, userToken, deviceToken, params);
	}

	/**
	 * Same pipeline with command code 7. The caller's callback receives the HTTP result, so the
	 * caller can react to a failure.
	 */
	public static void wakeUp(String deviceToken, String userToken,
			RequestCallBack<String> requestCallBack) {
		G3Command command = new G3Command();
		command.setCmd(7);
		String snapCmd = JSON.toJSONString(command);
		String test = snapCmd;
		Log.d("CommandUtils", "发送的命令原文" + snapCmd);
		String cidmsg = Base64Utils.encode(test.getBytes());
		Log.d("CommandUtils", "发送的内容" + cidmsg);
		OnlieMsgEntity msgEntity = new OnlieMsgEntity();
		msgEntity.setMsg(cidmsg);
		String[] tokens = { deviceToken };
		msgEntity.setAccess_tokens(tokens);
		String params = JSON.toJSONString(msgEntity);
		Log.d("CommandUtils", "发送的内容=" + cidmsg);
		ApiUtils.sendMsgToDevice(requestCallBack, userToken, deviceToken, params);
	}
	
	

	/**
	 * Sends command code 0x04 and hands the result to the caller's callback.
	 */
	public static void switchBackVideo(String deviceToken, String userToken,
			RequestCallBack<String> requestCallBack) {
		G3Command command = new G3Command();
		command.setCmd(0x04);
		String snapCmd = JSON.toJSONString(command);
		String test = snapCmd;
		Log.d("CommandUtils", "发送的命令原文" + snapCmd);
		String cidmsg = Base64Utils.encode(test.getBytes());
		Log.d("CommandUtils", "发送的内容" + cidmsg);
		OnlieMsgEntity msgEntity = new OnlieMsgEntity();
		msgEntity.setMsg(cidmsg);
		String[] tokens = { deviceToken };
		msgEntity.setAccess_tokens(tokens);
		String params = JSON.toJSONString(msgEntity);
		Log.d("CommandUtils", "发送的内容=" + cidmsg);
		ApiUtils.sendMsgToDevice(requestCallBack, userToken, deviceToken, params);
	}

	/**
	 * Sends a BackVideo object left at its default field values, and the result is only logged.
	 */
	public static void getBackVideo(String deviceToken, String userToken) {
		BackVideo command = new BackVideo();
		String snapCmd = JSON.toJSONString(command);
		String test = snapCmd;
		Log.d("CommandUtils", "发送的命令原文" + snapCmd);
		String cidmsg = Base64Utils.encode(test.getBytes());
		Log.d("CommandUtils", "发送的内容" + cidmsg);
		OnlieMsgEntity msgEntity = new OnlieMsgEntity();
		msgEntity.setMsg(cidmsg);
		String[] tokens = { deviceToken };
		msgEntity.setAccess_tokens(tokens);
		String params = JSON.toJSONString(msgEntity);
		Log.d("CommandUtils", "发送的内容=" + cidmsg);
		ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("CommandUtils", "请求成功" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("CommandUtils", "请求失败");
			}
		}, userToken, deviceToken, params);
	}

	/**
	 * Builds a CommonCmd from the caller's cmd and value, so both numbers end up in the JSON that
	 * is Base64-encoded. It takes no token parameters, and only the encoded form is logged, not
	 * the raw JSON.
	 */
	public static void OpenSwitch(int cmd, int value) {
		String deviceToken = "DEVICE_TOKEN_PLACEHOLDER";
		String userToken = "USER_TOKEN_PLACEHOLDER";
		CommonCmd command = new CommonCmd();
		command.setCmd(cmd);
		command.setValue(value);
		String snapCmd = JSON.toJSONString(command);
		String test = snapCmd;
		String cidmsg = Base64Utils.encode(test.getBytes());
		Log.d("CommandUtils", "发送的内容" + cidmsg);
		OnlieMsgEntity msgEntity = new OnlieMsgEntity();
		msgEntity.setMsg(cidmsg);
		String[] tokens = { deviceToken };
		msgEntity.setAccess_tokens(tokens);
		String params = JSON.toJSONString(msgEntity);
		Log.d("CommandUtils", "发送的内容=" + cidmsg);
		ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("CommandUtils", "请求成功" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("CommandUtils", "请求失败");
			}
		}, userToken, deviceToken, params);
	}

	/**
	 * 发送关闭命令
	 */
	public static void sendClose(String deviceToken, String userToken) {
		// A fresh CloseCommand is built each time and setCmd is never called on it, so the code
		// sent is always its default 0x03.
		CloseCommand command = new CloseCommand();
		String snapCmd = JSON.toJSONString(command);
		String test = snapCmd;
		Log.d("CommandUtils", "发送的命令原文" + snapCmd);
		String cidmsg = Base64Utils.encode(test.getBytes());
		Log.d("CommandUtils", "发送的内容" + cidmsg);
		OnlieMsgEntity msgEntity = new OnlieMsgEntity();
		msgEntity.setMsg(cidmsg);
		String[] tokens = { deviceToken };
		msgEntity.setAccess_tokens(tokens);
		String params = JSON.toJSONString(msgEntity);
		Log.d("CommandUtils", "发送的内容=" + cidmsg);
		ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("CommandUtils", "请求成功" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("CommandUtils", "请求失败");
			}
		}, userToken, deviceToken, params);
	}
}
