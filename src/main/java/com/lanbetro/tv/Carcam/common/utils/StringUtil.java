/*
 * Static string, file-name, version, locale, byte and hashing helpers that share no mutable state;
 * two of them build on others, formatUserInfoList on parseJsonStr and getUserNameByJid on isEmpty.
 * Many helpers take media file names, cut them at a dot, an underscore or a prefix, and return the
 * piece as a time or name string. The language codes returned by getLanguageNow (1 for TW, 2 for
 * English) match the stored "Language" values that SetLanguageLocale applies. Many methods assume
 * non-null, well-formed input and throw from substring or parse calls otherwise. getVersionName,
 * getVersionCode, parseJsonStr, getHmacMd5Str and getFile catch their checked exceptions and
 * return a fallback or nothing.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanbetro.tv.Carcam.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

public class StringUtil {

	private Context context;

	public static boolean isNullOrEmpty(String str) {
		// Trims first, so a string of only spaces counts as empty; unlike isEmpty, the text "null"
		// is not treated as empty here.
		return str == null || str.trim().length() < 1;
	}

	public static boolean isEmpty(String str) {
		// Also reports the literal word "null" in any case as empty, so values that were
		// stringified from a null pass this check.
		return TextUtils.isEmpty(str) || str.trim().length() == 0|| "null".equalsIgnoreCase(str);
	}

	/**
	 * 
	 * @Title: convertStreamToString
	 * @Description: 得到字符串
	 * @param is
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		// A null stream yields "" without reading anything.
		String result = "";
		if (is != null) {
			StringBuffer sb = new StringBuffer();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					// readLine drops the line terminator, so each line gets "\n" back; "\r\n"
					// input comes out as "\n" and a final newline is added even when the stream
					// had none.
					sb.append(line).append("\n");
				}
			} finally {
				// Closes the caller's stream even when reading throws, so the stream can't be
				// reused after this call.
				is.close();
			}
			result = sb.toString();

		}
		return result;
	}

	/**
	 * 
	 * @Title: cutoutContent
	 * @Description: 截断内容
	 * @param content
	 * @param content_is_null
	 */
	public static String cutoutContent(String content, String content_is_null) {
		String result = "";
		if (content != null && !TextUtils.isEmpty(content)) {
			// Texts over 15 characters keep their first 15 plus "...", so a 20-character text
			// becomes 18 characters; a null or empty text returns the caller's fallback instead.
			if (content.length() > 15) {
				result = (String) content.subSequence(0, 15) + "...";
			} else {
				result = content;
			}
		} else {
			result = content_is_null;
		}
		return result;
	}

	/**
	 * 获取发送时间
	 */
	public static String getSendTime(String message_time) {
		String time = "";
		if (TextUtils.isEmpty(message_time)) {
			time = "";
		} else if (message_time.length() != 10) {
			time = message_time.substring(0, message_time.length() - 3);
		} else {
			time = message_time;
		}
		return time;
	}

	public StringUtil(Context context) {
		this.context = context;
	}

	/**
	 * 密码规则检查
	 * 
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(String password) {

		// Each pattern only has to occur somewhere, because find() is used, so the four checks
		// need at least one non-alphanumeric character, one lowercase letter, one uppercase letter
		// and one digit; "Ab1!" passes, "Ab12" fails.
		Pattern ps = Pattern.compile(".*?[^a-zA-Z\\d]+.*?");
		Pattern pl = Pattern.compile(".*?[a-z]+.*?");
		Pattern pu = Pattern.compile(".*?[A-Z]+.*?");
		Pattern pn = Pattern.compile(".*?[\\d]+.*?");
		Matcher matcher = ps.matcher(password);
		if (matcher.find()) {
			// reset() puts the search back at index 0 before the next pattern runs, so an earlier
			// match position can't hide an earlier character from the next check.
			matcher.reset().usePattern(pl);
			if (matcher.find()) {
				matcher.reset().usePattern(pu);
				if (matcher.find()) {
					matcher.reset().usePattern(pn);
					if (matcher.find()) {// 存在特殊字符小写字母大写字母数字
						return true;
					}
				}
			}
		}

		return false;

	}

	public static String cutPhoneNumber(String phoneNumber) {
		String result = "";
		// Needs at least 11 characters or substring throws; characters after the eleventh are
		// dropped, e.g. "13812345678" gives "138-1234-5678".
		result = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 7) + "-" + phoneNumber.substring(7, 11);
		return result;
	}

	/**
	 * 
	 * @Title: getPhoto
	 * @Description: 得到照片的name
	 * @param filepath
	 */
	public static String getPhoto(String filepath) {
		String result = "";
		// Cuts at the last dot, so "a.b.jpg" gives "a.b"; a path without a dot makes index -1 and
		// substring throws.
		int index = filepath.lastIndexOf(".");
		result = filepath.substring(0, index);
		return result;
	}

	/**
	 * 
	 * @Title: getFileName
	 * @Description: 根据文件路径获取完整文件名
	 * @param path
	 */
	public static String getFileName(String path) {
		File file = new File(path);
		// File.getName keeps only the text after the last separator, extension included.
		return file.getName();
	}

	/**
	 * 
	 * @Title: isNum
	 * @Description: 判断是否为数字（可带正负号和小数部分）
	 * @param str
	 */
	public static boolean isNum(String str) {
		// Accepts an optional sign followed by digits with an optional fractional part, or by a
		// fractional part alone, e.g. "-12.5" or ".5".
		Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");

		return pattern.matcher(str).matches();
	}

	/**
	 * 
	 * @Title: getVersionName
	 * @Description: 根据包获取版本名
	 * @param context
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup throws, the trace is printed and "" is returned;
			// getVersionCode below falls back to -1 the same way.
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 
	 * @Title: getVersionCode
	 * @Description: 根据包获取版本号
	 * @param context
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 
	 * @Title: compareAppVersion
	 * @Description: 判断是否有更新的app版本
	 * @param now_ver
	 * @param latest_ver
	 */
	public static boolean compareAppVersion(String now_ver, String latest_ver) {
		boolean result = true;
		// Returns true when latest_ver is newer; equal strings, ignoring case, return false
		// without parsing.
		if (now_ver.equalsIgnoreCase(latest_ver)) {
			return false;
		} else {
			String[] now_array = now_ver.split("\\.");
			String[] latest_array = latest_ver.split("\\.");
			int now_temp = 0;
			int lastest_temp = 0;
			// Walks latest_ver's dot-separated parts and the first differing part decides: "1.2.3"
			// against "1.3.0" stops at part 1 with 2 < 3 and returns true. now_ver needs at least
			// as many parts as latest_ver, and every compared part must parse as an int, or this
			// throws.
			for (int i = 0; i < latest_array.length; i++) {
				now_temp = Integer.parseInt(now_array[i]);
				lastest_temp = Integer.parseInt(latest_array[i]);
				if (now_temp == lastest_temp) {
					continue;
				} else {
					if (now_temp > lastest_temp) {
						result = false;
					} else {
						result = true;
					}
					return result;
				}
			}
			return result;
		}

	}

	/**
	 * 
	 * @Title: getUserNameByJid
	 * @Description: 从 JID 中取出用户名
	 * @param jid
	 */
	public static String getUserNameByJid(String jid) {
		String name = jid;
		if (isEmpty(jid)) {
			name = null;
		} else if (jid.contains("@")) {
			// Keeps only the part before the first "@", e.g. "user@host" gives "user"; text with
			// no "@" is returned whole.
			name = jid.split("@")[0];
		}
		return name;
	}

	/**
	 * 
	 * @Title: checkNull
	 * @Description: 检测是否由空格或者回车构成
	 * @param content
	 */
	public static boolean checkNull(String content) {
		boolean isOnlySpaceOrLine = true;
		boolean isNULL = false;
		// Tracing the loop: a space sets isNULL; "\r" directly followed by "\n" with at least one
		// more character after them returns true at once; any other "\r" is skipped; any other
		// character returns false.
		if (content != null) {
			for (int i = 0; i < content.length(); i++) {
				if (content.charAt(i) != ' ') {
					if (content.charAt(i) == '\r') {
						if (i + 2 < content.length() && content.charAt(i + 1) == '\n') {
							return isOnlySpaceOrLine;
						}

					} else {
						return false;
					}
				} else {
					isNULL = true;
				}
			}
			// Reached only when every character was a space or a skipped "\r", so the result is
			// true only if at least one space was seen; "" gives false and null gives true.
			return isNULL;
		}
		return isOnlySpaceOrLine;

	}

	/**
	 * 判断是否是手机
	 * 
	 * @param phone
	 */
	public static boolean isPhone(String phone) {
		// Matches exactly 11 digits whose first is 1 and second is 3 to 8.
		String regex = "^[1][3-8]\\d{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * 
	 * @Title: formatSecound
	 * @Description: calculate time formation 秒
	 * @param secound
	 */
	public static String formatSecound(int secound) {
		// A double quote marks seconds, so 5 becomes 5".
		return secound + "\"";
	}

	/**
	 * 
	 * @Title: getStringByStringArray
	 * @Description: String[] 转换为以逗号分隔的 String
	 * @param strings
	 */
	public static String getStringByStringArray(String[] strings) {
		String string = "";

		if (strings == null) {
			string = "";
		} else if (strings.length > 0) {
			for (String s : strings) {
				string += s + ",";
			}
			// Each element was followed by a comma, so cutting at the last comma removes only that
			// trailing separator, e.g. {"a","b"} gives "a,b"; null and empty input both give "".
			string = string.substring(0, string.lastIndexOf(","));
		} else {
			string = "";
		}

		return string;

	}

	/**
	 * 
	 * @Title: getStringByStringArray
	 * @Description: ArrayList 转为以逗号分隔的 string
	 * @param strings
	 */
	public static String getStringByStringArray(ArrayList<String> strings) {
		String string = "";

		if (strings == null) {
			string = "";
		} else if (strings.size() > 0) {
			for (String s : strings) {
				string += s + ",";
			}
			// Same joining rule as the array overload: trailing comma removed, null and empty
			// lists give "".
			string = string.substring(0, string.lastIndexOf(","));
		} else {
			string = "";
		}

		return string;

	}

	/**
	 * 
	 * @Title: setFileToJson
	 * @Description: file base64 数据 转写json 数据
	 * @param srcJson
	 * @param fileB64String
	 */
	public static String setFileToJson(String srcJson, String fileB64String) {
		String json = srcJson;
		if (srcJson.contains("b64file")) {
			// Only the first "b64file" placeholder is replaced. replaceFirst reads its first
			// argument as a regex and gives "$" and "\" in the replacement special meaning; base64
			// text contains neither.
			json = srcJson.replaceFirst("b64file", fileB64String);
		}
		return json;
	}

	public static String formatUserInfoList(String strJson) {
		ArrayList<String> list = parseJsonStr(strJson);
		String listString = "";
		if (list != null) {
			for (String userInfo : list) {
				// Every element, including the last, is followed by a space; a null list from
				// parseJsonStr (bad or empty JSON) gives "".
				listString += userInfo + " ";
			}
		}

		return listString;
	}

	/**
	 * 
	 * @Title: parseJsonStr
	 * @Description: 解析Json数据
	 * @param strJson
	 */
	public static ArrayList<String> parseJsonStr(String strJson) {
		JSONArray arr;
		ArrayList<String> list = null;
		try {
			// null and "" return null without parsing, the same result as malformed JSON, so
			// callers can't tell the two apart.
			if (strJson != null && !"".equals(strJson)) {
				arr = new JSONArray(strJson);
				list = new ArrayList<String>();
				int n = arr.length();
				for (int index = 0; index < n; index++) {
					list.add(arr.getString(index));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 
	 * @Title: ArrayList2StringArray
	 * @Description: List 转为 String[]
	 * @param strings
	 */
	public static String[] ArrayList2StringArray(List<String> strings) {
		String[] imgsKeys = null;
		if (strings == null) {
			imgsKeys = null;
		} else {
			// A null list stays null, while an empty list gives a zero-length array rather than
			// null.
			imgsKeys = new String[strings.size()];
			if (strings.size() > 0) {
				int i = 0;
				for (String img : strings) {
					imgsKeys[i] = img;
					i++;
				}
			}
		}

		return imgsKeys;
	}

	/**
	 * 
	 * @Title: changeHVcodeReadable
	 * @Description: 在硬件版本号中插入点号使其可读
	 * @param string
	 */
	public static String changeHVcodeReadable(String string) {
		String versioncode = "";
		if (string == null) {
			versioncode = "";
		} else {
			// The "UnKnow" marker maps to "", the same as null.
			if (string.equals("UnKnow")) {
				versioncode = "";
			} else {
				StringBuilder sb = new StringBuilder(string);
				sb.insert(1, ".");
				sb.insert(3, ".");
				sb.insert(5, ".");
				versioncode = sb.toString();
			}
		}
		return versioncode;
	}

	/**
	 * 
	 * GetCurrentLanguage 获取当前语言
	 * 
	 * @param ctx
	 * @return int 返回类型:1:TW ;2:en ;0:其他
	 */
	public static int getLanguageNow(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		int language_s = 0;
		// Country TW wins over language, so Chinese or English in Taiwan both give 1; only a
		// non-TW English locale gives 2.
		if (locale.getCountry().equalsIgnoreCase("TW")) {
			language_s = 1;
		} else {
			if (language.equalsIgnoreCase("en")) {
				language_s = 2;
			}
		}
		return language_s;
	}

	/**
	 * 
	 * @Title: computeLL
	 * @Description: 根据经纬度计算真实LAT或LON
	 * @param src
	 */
	public static String computeLL(String src) {
		String src_t = src;
		int index = src_t.indexOf(".");
		// Splits degrees-and-minutes text two digits before the dot: "2232.5" gives minutes 32.5 /
		// 60 ≈ 0.5417 plus degrees 22, about 22.5417. It needs at least two digits before the dot.
		float lats = Float.parseFloat(src_t.substring(index - 2)) / 60;
		float lsr = Float.parseFloat(src_t.substring(0, index - 2));
		lats += lsr;
		return Float.toString(lats);
	}

	public static String formatSSID(String ssidString) {
		if (ssidString.contains("\"")) {
			// Removes every double quote, not just a surrounding pair, so "\"MyCam\"" becomes
			// MyCam.
			ssidString = ssidString.replaceAll("\"", "");
		}
		return ssidString;
	}

	/**
	 * 
	 * @Title: getQiMG
	 * @Description: 根据月份数字取得对应的字符串资源
	 * @param month
	 */
	public static String getQiMG(Context ctx, String mouth) {
		String result = "";
		// Only "1" to "12" without a leading zero match; "01" or any other text returns "", and a
		// null month throws.
		if (mouth.equalsIgnoreCase("1")) {
			result = ctx.getResources().getString(R.string.one);
		} else if (mouth.equalsIgnoreCase("2")) {
			result = ctx.getResources().getString(R.string.two);
		} else if (mouth.equalsIgnoreCase("3")) {
			result = ctx.getResources().getString(R.string.three);
		} else if (mouth.equalsIgnoreCase("4")) {
			result = ctx.getResources().getString(R.string.four);
		} else if (mouth.equalsIgnoreCase("5")) {
			result = ctx.getResources().getString(R.string.five);
		} else if (mouth.equalsIgnoreCase("6")) {
			result = ctx.getResources().getString(R.string.six);
		} else if (mouth.equalsIgnoreCase("7")) {
			result = ctx.getResources().getString(R.string.seven);
		} else if (mouth.equalsIgnoreCase("8")) {
			result = ctx.getResources().getString(R.string.eight);
		} else if (mouth.equalsIgnoreCase("9")) {
			result = ctx.getResources().getString(R.string.night);
		} else if (mouth.equalsIgnoreCase("10")) {
			result = ctx.getResources().getString(R.string.ten);
		} else if (mouth.equalsIgnoreCase("11")) {
			result = ctx.getResources().getString(R.string.eleven);
		} else if (mouth.equalsIgnoreCase("12")) {
			result = ctx.getResources().getString(R.string.twleve);
		}
		return result;

	}

	/**
	 * 
	 * @Title: getMonthSuoXieFromNumber
	 * @Description: 根据月份数字取得月份缩写
	 * @param month
	 */
	public static String getMonthSuoXieFromNumber(Context ctx, String mouth) {
		String result = "";
		// Same matching rule as getQiMG: unpadded "1" to "12" only, anything else gives "".
		if (mouth.equalsIgnoreCase("1")) {
			result = ctx.getResources().getString(R.string.Jan);
		} else if (mouth.equalsIgnoreCase("2")) {
			result = ctx.getResources().getString(R.string.Feb);
		} else if (mouth.equalsIgnoreCase("3")) {
			result = ctx.getResources().getString(R.string.Mar);
		} else if (mouth.equalsIgnoreCase("4")) {
			result = ctx.getResources().getString(R.string.Apr);
		} else if (mouth.equalsIgnoreCase("5")) {
			result = ctx.getResources().getString(R.string.May);
		} else if (mouth.equalsIgnoreCase("6")) {
			result = ctx.getResources().getString(R.string.Jun);
		} else if (mouth.equalsIgnoreCase("7")) {
			result = ctx.getResources().getString(R.string.Jul);
		} else if (mouth.equalsIgnoreCase("8")) {
			result = ctx.getResources().getString(R.string.Aug);
		} else if (mouth.equalsIgnoreCase("9")) {
			result = ctx.getResources().getString(R.string.Sep);
		} else if (mouth.equalsIgnoreCase("10")) {
			result = ctx.getResources().getString(R.string.Oct);
		} else if (mouth.equalsIgnoreCase("11")) {
			result = ctx.getResources().getString(R.string.Nov);
		} else if (mouth.equalsIgnoreCase("12")) {
			result = ctx.getResources().getString(R.string.Dec);
		}
		return result;

	}
	
	public static int SetLanguageLocale(Context ctx){
		PreferencesUtil preferencesUtil = new PreferencesUtil(ctx);
		// -1 means no language has been stored; it falls to the default branch, so the current
		// locale is re-applied unchanged.
		int lagueage=preferencesUtil.getPreferences().getInt("Language", -1);

		Resources resources = ctx.getResources();// 获得res资源对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		Configuration config = resources.getConfiguration();// 获得设置对象
		// 应用用户选择语言
		switch (lagueage) {
		case 1:
			config.locale = Locale.TRADITIONAL_CHINESE; // 繁体中文
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			break;
		default:
			break;
		}
		// Runs for every value, so the Resources configuration is updated even when no case
		// matched; the stored code is returned so callers can tell which branch applied.
		resources.updateConfiguration(config, dm);
		return lagueage;
	}
	
	public static String getNameWithoutMP4(String filePath){
		// Cuts at the first dot, unlike getPhoto, so "a.b.mp4" gives "a"; the path needs a dot.
		return filePath.substring(0, filePath.indexOf("."));
	}

	public static String getFileNameFromMp4FilePath(String filePath){
		// Keeps the last "/" segment, then cuts it at its first dot.
		String[] temp = filePath.split("/");
		String result = temp[temp.length - 1];
		return result.substring(0, result.indexOf("."));
	}
	public static String getDateFromImagePath(String imagePath){
		String path1="";
		// A name not starting with "2" is taken to carry a one-character prefix that is dropped
		// before cutting at the first dot.
		if(!imagePath.startsWith("2"))
			path1=imagePath.substring(1);
		else
			path1=imagePath;
		return path1.substring(0, path1.indexOf("."));
	}
	
	public static String getDateFromImagePathCapture(String imagePath){
			String string=imagePath;
		if(imagePath.contains("CAPTURE")){
			// Removes every "CAPTURE" occurrence before cutting at the first dot; the name needs a
			// dot.
			string=string.replace("CAPTURE", "");
		}
			return string.substring(0, string.indexOf("."));
	}
	
	
	
	public static String getDateFromMp4Path(String imagePath){
		if(imagePath.contains("_")){
			return imagePath.substring(0, imagePath.indexOf("_"));
		}else {
			// Without an underscore the name holds no time, so the current time in milliseconds,
			// as a decimal string, is formatted by DateUtil instead.
			return DateUtil.getPhotoTime(System.currentTimeMillis()+"");
		}
	}
	
	/**
	 * 从合并的视频取得时间   EDT_2016-07-28_18_19_46_91.mp4
	 * @Title: getDateFromMp4PathMerga
	 * @Description: 从合并的视频取得时间
	 * @param imagePath
	 */
	public static String getDateFromMp4PathMerga(String imagePath){
		
		String string = imagePath.replace("EDT_", "");
		// Removes every "EDT_" and keeps the text up to the next underscore; a name with no
		// remaining underscore makes substring throw.
		return string.substring(0, string.indexOf("_"));
	}
	

/**
 * 
 * @Title: getHmacMd5Str
 * @Description: 计算 HmacMD5 并转为十六进制字符串
 * @param input
 * @param key
 */
	public static String getHmacMd5Str(String input, String key) {
		String out = null;
		try {
			// The key is taken as UTF-8 bytes and the input as ASCII bytes, so non-ASCII input
			// characters don't reach the MAC as written.
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(key2);
			byte[] bytes = null;
			bytes = mac.doFinal(input.getBytes("ASCII"));
			StringBuffer hash = new StringBuffer();
			String stmp;
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF turns negative bytes into 0 to 255, and single-digit results
				// get a leading zero, e.g. 0x0a becomes "0a", so the 16-byte MD5 MAC always gives
				// 32 lowercase hex characters.
				stmp = Integer.toHexString(bytes[i] & 0XFF);
				if (stmp.length() == 1)
					hash.append('0');
				hash.append(stmp);
			}
			out = hash.toString();
		} catch (UnsupportedEncodingException e) {
		} catch (InvalidKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		// Any of the three caught exceptions leaves out as null, which is returned without a log.
		return out;
	}


	/**
	 * 
	 * @Title: getFile
	 * @Description: 将字节数组写入文件
	 */
	public static void getFile(byte[] bfile, String filePath, String fileName) {

		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) {// 判断文件目录是否存在
				// Missing parent directories are created first so the FileOutputStream can open
				// the file; an existing file is truncated and overwritten.
				dir.mkdirs();
			}
			file = new File(filePath + File.separator + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The buffered stream is closed first so its buffer is flushed into fos; any exception
			// from creating or writing is only printed, and the caller gets no signal.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}


	/**
	 * 
	 * @Title: int2bytes
	 * @Description: Integer 转 byte[]
	 * @param num
	 */
	public static byte[] int2bytes(int num) {
		byte[] byteNum = new byte[4];
		for (int ix = 0; ix < 4; ++ix) {
			int offset = 32 - (ix + 1) * 8;
			// Big-endian: ix 0 takes bits 24 to 31, ix 3 bits 0 to 7, so 258 gives {0, 0, 1, 2}.
			byteNum[ix] = (byte) ((num >>> offset) & 0xff);
		}
		return byteNum;

	}
	
	/**
	 * 
	 * @Title: bytes2int
	 * @Description: byte[] 转 Integer类型，长度不为4时返回0
	 * @param byteNum
	 */
	public static int bytes2int(byte[] byteNum) {
		int num = 0;
		if (byteNum.length == 4) {
			// Each byte is masked with 0xff so a negative byte adds 255, not sign bits; this
			// reverses int2bytes, and any length other than 4 gives 0.
			num = (0xff & byteNum[0]) << 24 | (0xff & byteNum[1]) << 16 | (0xff & byteNum[2]) << 8 | (0xff & byteNum[3]);
		}
		return num;
	}

	/**
	 * 
	 * @Title: lBytesToInt
	 * @Description: 小端序 byte[] 转 int
	 * @param b
	 */
	public static int lBytesToInt(byte[] b) {    
		int s=0;    
		// Little-endian: the loop adds b[3], b[2] and b[1] as unsigned values, multiplying by 256
		// after each, then b[0] is added last, so {1, 0, 0, 0} gives 1. Needs at least four bytes.
		for(int i=0;i<3;i++)    
		{    
		if(b[3-i]>=0)    
		{    
		s=s+b[3-i];    
		}    
		else    
		{    
		s=s+256+b[3-i];    
		}    
		s=s*256;    
		}    
		if(b[0]>=0)    
		{    
		s=s+b[0];    
		}    
		else    
		{    
		s=s+256+b[0];    
		}    
		    
		return s;    
	} 
	
	static public float FormateFloat(float value){
		// Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then 3.14.
		return (Math.round(value*100))/(float)100;
	}
	
	
	 /**
	 * 
	 * @Title: replaceAmPm
	 * @Description: AM or PM 处理问题
	 * @param type 是AM OR PM ?
	 * @param time 转换以前的时间
	 * @return 转换以后的时间
	 */
	public static String replaceAmPm(String type,String time){
		 String rTime=null;
		// Only "pm" or "下午" hours change; "01" to "11" gain 12, "12" becomes "00", and any other
		// hour becomes null. Other types return the hour unchanged.
		if(type.equalsIgnoreCase("pm")||type.equalsIgnoreCase("下午")){
			if(time.equalsIgnoreCase("01")){
				time="13";
			}else if(time.equalsIgnoreCase("02")){
				time="14";
			}else if(time.equalsIgnoreCase("03")){
				time="15";
			}else if(time.equalsIgnoreCase("04")){
				time="16";
			}else if(time.equalsIgnoreCase("05")){
				time="17";
			}else if(time.equalsIgnoreCase("06")){
				time="18";
			}else if(time.equalsIgnoreCase("07")){
				time="19";
			}else if(time.equalsIgnoreCase("08")){
				time="20";
			}else if(time.equalsIgnoreCase("09")){
				time="21";
			}else if(time.equalsIgnoreCase("10")){
				time="22";
			}else if(time.equalsIgnoreCase("11")){
				time="23";
			}else if(time.equalsIgnoreCase("12")){
				time="00";
			}else{
				time=rTime;
			}
		}
		return time;
	}

	/**
	 * 把毫秒转换为 m:ss 分：秒格式，超过一小时为 h:mm:ss
	 * 
	 * @param millis
	 *            时间毫秒
	 * @return 时间格式：m:ss 如 1:16，0:12
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);

		// Peels seconds, then minutes, off the whole seconds; what remains is hours: 76000 ms
		// gives 1:16, 3723000 ms gives 1:02:03.
		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		format.applyPattern("00");
		// After the last division millis holds the hours, so this picks the h:mm:ss form only for
		// an hour or more.
		if (millis > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}

	public static String getUrl(String uploadId, String name, String cid, String auth) {
		String url = "http://203.0.113.10/v2/cloud/" + cid + "/uploads/" + uploadId + "/" + name;

		// The logged URL leaves out the client token, which is appended only to the returned
		// value.
		Log.d("UploadUrl", "上传的图片下载地址：" + url);
		return url + "?client_token=" + auth;
	}

	public static String getVideoResolution(String filename) {
		String resulttion = "";
		// Checks run in order and the first substring found wins; a name with none of these gives
		// "1080p".
		if (filename.contains("720p")) {
			resulttion = "720p";
		} else if (filename.contains("1280p")) {
			resulttion = "1280p";
		} else if (filename.contains("1440p")) {
			resulttion = "1440p";
		} else if (filename.contains("1296p")) {
			resulttion = "1296p";
		} else if (filename.contains("1920p")) {
			resulttion = "1920p";
		} else {
			resulttion = "1080p";
		}

		return resulttion;
	}

}
