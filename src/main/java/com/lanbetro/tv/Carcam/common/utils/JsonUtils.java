package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.AppVideoBean;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.FirmwareBean;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 解析记录仪和服务器返回的 JSON
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /** zzService 下载固件时读的 SharedPreferences */
    private static final String SERVICE_HV_SP = "ServiceHardVersionSP";

    // ------------------------------------------------------------------ 记录仪

    /**
     * 记录仪的视频列表
     * {"mp4folder":F,"titlefolder":T,"mp4data":[{"filename","title","time","filesize"}]}。
     * 普通列表 (bGetNormalVideo) 先清空 CarRecordContant.mVideoInfo 再填, 存到循环视频目录;
     * 报警列表追加在后面, 存到异常视频目录。本地已有的文件按大小标成 finish 或 pause。
     * 解析完发出 "ParseVideoList"; JSON 不对时返回 false。
     */
    public static boolean ParseVideoList(String json, boolean bGetNormalVideo) {
        if (json == null) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String mp4folder = obj.getString("mp4folder");
            String thumbfolder = obj.optString("titlefolder", obj.optString("thumbfolder", ""));
            JSONArray array = obj.getJSONArray("mp4data");
            String localDir = (bGetNormalVideo ? Constant.z_constant.Mp4_New_Loop_path
                    : Constant.z_constant.Mp4_New_Exception_path) + File.separator;
            String host = "http://" + VLCApplication.getInstrance().ip + "/";

            List<VideoInfo> parsed = new ArrayList<VideoInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String filename = item.getString("filename");
                if (!isInDir(localDir, filename)) {
                    // 如 "../x.mp4": 存到本地目录之外, 跳过
                    continue;
                }
                VideoInfo info = new VideoInfo();
                info.setFileShortName(filename);
                info.setfilename(host + mp4folder + "/" + filename);
                info.setthumbnail(host + thumbfolder + "/" + item.optString("title", ""));
                info.settime(item.optString("time", ""));
                info.setSize(parseLong(item.optString("filesize", "0")));
                info.setstrLocalPath(localDir + filename);
                File local = new File(info.getstrLocalPath());
                if (local.exists()) {
                    info.setbExistLocal(true);
                    info.setlocalsize((long) FileUtils.getFileOrFilesSize(info.getstrLocalPath(), 1));
                    info.setstate(info.getSize() == info.getlocalsize()
                            ? VideoInfo.STATE_FINISH : VideoInfo.STATE_PAUSE);
                } else {
                    info.setbExistLocal(false);
                }
                parsed.add(info);
            }
            if (Constant.CarRecordContant.mVideoInfo == null) {
                Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
            }
            if (bGetNormalVideo) {
                Constant.CarRecordContant.mVideoInfo.clear();
            }
            Constant.CarRecordContant.mVideoInfo.addAll(parsed);
            EventBus.getDefault().post(new BusEvent("ParseVideoList"));
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "ParseVideoList: " + e.getMessage());
            return false;
        }
    }

    private static boolean isInDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(dir, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 记录仪推送的新图片 {"jpgfolder":..,"filename":..} 转成 map; 不是 JSON 时为 null */
    public static Map<String, String> parseAlermJsonUpdate(String json) {
        return flatten(json);
    }

    /** 新固件的图片列表 {"jpgfolder":F,"jpgdata":[名字...]} */
    public static List<NewFirmwareImagejson> parseNewFirmwareImageJson(String json) {
        List<NewFirmwareImagejson> list = new ArrayList<NewFirmwareImagejson>();
        try {
            JSONObject obj = new JSONObject(json);
            String folder = obj.optString("jpgfolder", "");
            JSONArray array = obj.optJSONArray("jpgdata");
            for (int i = 0; array != null && i < array.length(); i++) {
                String name = nameOf(array.opt(i), "filename");
                if (name == null) {
                    continue;
                }
                NewFirmwareImagejson bean = new NewFirmwareImagejson();
                bean.setJpgfolder(folder);
                bean.setFileName(name);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseNewFirmwareImageJson: " + e.getMessage());
        }
        return list;
    }

    /** 新固件的视频列表 (格式同 ParseVideoList); trigger 为 "A" 的是异常视频 */
    public static List<NewFirmwareMp4json> parseNewFirmwareVideoJson(String json) {
        List<NewFirmwareMp4json> list = new ArrayList<NewFirmwareMp4json>();
        try {
            JSONObject obj = new JSONObject(json);
            String mp4folder = obj.optString("mp4folder", "");
            String titlefolder = obj.optString("titlefolder", "");
            JSONArray array = obj.optJSONArray("mp4data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                NewFirmwareMp4json bean = new NewFirmwareMp4json("A".equalsIgnoreCase(item.optString("trigger")));
                bean.setFilename(item.optString("filename"));
                bean.setRelatedImageName(item.optString("title"));
                bean.setMp4folder(mp4folder);
                bean.setTitlefolder(titlefolder);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseNewFirmwareVideoJson: " + e.getMessage());
        }
        return list;
    }

    /**
     * 旧固件的图片和视频列表: 返回 "fileNameList" (图片名) 和 "mp4FileNameList" (视频名) 两个 HashSet。
     */
    public static HashMap<String, Object> parseJsonBothImagesVedios(String imageJson, String videoJson) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("fileNameList", names(imageJson, "jpgdata"));
        map.put("mp4FileNameList", names(videoJson, "mp4data"));
        return map;
    }

    private static HashSet<String> names(String json, String key) {
        HashSet<String> set = new HashSet<String>();
        if (json == null) {
            return set;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                String name = nameOf(array.opt(i), "filename");
                if (name != null && name.length() > 0) {
                    set.add(name);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "names: " + e.getMessage());
        }
        return set;
    }

    private static String nameOf(Object o, String key) {
        if (o instanceof JSONObject) {
            return ((JSONObject) o).optString(key, null);
        }
        return o == null ? null : o.toString();
    }

    // ------------------------------------------------------------------ 服务器

    /**
     * 服务器的机型列表: data 数组, 每项 {name, icon, cnhelp, enhelp, ver}。
     * 结果放进 CarRecordContant.mDeviceData, 图标和帮助文件的本地路径是 CONFIG_ICONPATH 下同名文件。
     */
    public static boolean parseHwList(String json) {
        if (json == null) {
            return false;
        }
        try {
            JSONArray array;
            String trimmed = json.trim();
            if (trimmed.startsWith("[")) {
                array = new JSONArray(trimmed);
            } else {
                JSONObject obj = new JSONObject(trimmed);
                array = obj.optJSONArray("data");
                if (array == null) {
                    array = obj.optJSONArray("list");
                }
            }
            if (array == null) {
                return false;
            }
            List<DeviceInfo> list = new ArrayList<DeviceInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null || item.optString("name", "").length() == 0) {
                    continue;
                }
                DeviceInfo info = new DeviceInfo();
                info.set_name(item.optString("name"));
                info.setObjectName(info.get_name());
                info.set_ver(item.optString("ver", null));
                info.set_icon(item.optString("icon", null));
                info.set_cnhelp(item.optString("cnhelp", null));
                info.set_enhelp(item.optString("enhelp", null));
                info.set_icon_local(localPath(info.get_icon()));
                info.set_cnhelp_local(localPath(info.get_cnhelp()));
                info.set_enhelp_local(localPath(info.get_enhelp()));
                list.add(info);
            }
            if (list.isEmpty()) {
                return false;
            }
            if (Constant.CarRecordContant.mDeviceData == null) {
                Constant.CarRecordContant.mDeviceData = new ArrayList<DeviceInfo>();
            }
            Constant.CarRecordContant.mDeviceData.clear();
            Constant.CarRecordContant.mDeviceData.addAll(list);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "parseHwList: " + e.getMessage());
            return false;
        }
    }

    /** url 的文件名放到 CONFIG_ICONPATH 下; url 为空或文件名带路径时为 null */
    private static String localPath(String url) {
        String name = lastSegment(url);
        if (name == null || name.length() == 0 || name.equals("..") || name.equals(".")) {
            return null;
        }
        return Constant.CarRecordContant.CONFIG_ICONPATH + name;
    }

    private static String lastSegment(String url) {
        if (url == null) {
            return null;
        }
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /** 广场视频列表; 不是 JSON 时为 null */
    public static AppVideoBean paseAppVideoList(String json) {
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, AppVideoBean.class);
        } catch (Exception e) {
            Log.e(TAG, "paseAppVideoList: " + e.getMessage());
            return null;
        }
    }

    /** 广场视频列表 (服务器回答的正文); 不是 JSON 时为 null */
    public static AppVideoBean paseAppVideoList(ResponseInfo<String> responseInfo) {
        return responseInfo == null ? null : paseAppVideoList(responseInfo.result);
    }

    /** 固件信息 {"ok","package","hv","mode","md5",...} (data 内的字段也取出) */
    public static Map<String, String> parseHV(String json) {
        return flatten(json);
    }

    /** 固件信息, 给出 hwver, message, package_url, md5, mode, romfilename, name */
    public static Map<String, String> parseHw(String json) {
        Map<String, String> map = flatten(json);
        if (map == null) {
            return null;
        }
        if (map.get("package_url") == null && map.get("package") != null) {
            map.put("package_url", map.get("package"));
        }
        if (map.get("romfilename") == null && map.get("package_url") != null) {
            map.put("romfilename", lastSegment(map.get("package_url")));
        }
        return map;
    }

    /** 普通接口的回答 {"ok":..,"msg":..} 转成 map; 不是 JSON 时为 null */
    public static Map<String, String> parseJson_internet_works(String json) {
        return flatten(json);
    }

    /** 服务器最新固件 (data 部分, "package" 为下载地址); 没有版本号或不是 JSON 时为 null */
    public static FirmwareBean newjsonProcessHardVersion(Context context, String json) {
        Map<String, String> map = parseHw(json);
        if (map == null || map.get("hwver") == null || map.get("hwver").length() == 0) {
            return null;
        }
        FirmwareBean bean = new FirmwareBean();
        bean.setName(map.get("name"));
        bean.setHwver(map.get("hwver"));
        bean.setMd5(map.get("md5"));
        bean.setMode(map.get("mode"));
        bean.setDownloadUrl(map.get("package_url"));
        bean.setMessage(map.get("message"));
        bean.setRomfilename(map.get("romfilename"));
        bean.setTime(map.get("time"));
        bean.setSize(map.get("size"));
        return bean;
    }

    /**
     * 服务器最新固件: 下载地址等存进 zzService 的 ServiceHardVersionSP, 返回去掉点的版本号 (1.2.3.4 -> 1234);
     * 解析失败时为 null。
     */
    public static String jsonProcessHardVersion(Context context, String json) {
        FirmwareBean bean = newjsonProcessHardVersion(context, json);
        if (bean == null) {
            return null;
        }
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SERVICE_HV_SP, Context.MODE_PRIVATE);
            sp.edit()
                    .putString("download_url", bean.getDownloadUrl())
                    .putString("md5", bean.getMd5())
                    .putString("machine_update_mode", bean.getMode())
                    .putString("updateMessage", bean.getMessage())
                    .putString("romFileName", bean.getRomfilename())
                    .commit();
        }
        return bean.getHwver().replace(".", "");
    }

    /** 把 \\uXXXX 转义还原成字符, 其余原样 */
    public static String decodeUnicode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, i + 6)) {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /** JSON 对象的字段都转成字符串放进 map; "data" 是对象时它的字段也放进来 (不覆盖外层) */
    private static Map<String, String> flatten(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json.trim());
            Map<String, String> map = new HashMap<String, String>();
            put(map, obj);
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                put(map, data);
            }
            return map;
        } catch (JSONException e) {
            Log.e(TAG, "not json: " + e.getMessage());
            return null;
        }
    }

    private static void put(Map<String, String> map, JSONObject obj) {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.opt(key);
            if (value == null || value == JSONObject.NULL || value instanceof JSONObject) {
                continue;
            }
            if (!map.containsKey(key)) {
                map.put(key, value.toString());
            }
        }
    }
}
