/*
 * Static helpers that map month numbers to localized string resources, apply a saved language
 * choice to the app's resources, and cut base names or leading parts out of media file names. None
 * of them keep state, and a null string argument makes the first call on it throw
 * NullPointerException.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanbetro.tv.Carcam.R;

import java.util.Locale;

/**
 * 与Test相关的工具类
 */
public class TestUtils {

	/**
	 * 根据月份数字，返回其中文数字形式的内容
	 * 
	 * @param context
	 * @param str
	 * @return
	 */
	public static String getQiMG(Context context, String str) {
		// Compares the text against "1" through "12" in turn and returns the matching string
		// resource, so "10" gives R.string.ten. Ignoring case changes nothing for digits. Anything
		// else, such as "01" or " 1", falls through to an empty string.
		if (str.equalsIgnoreCase("1"))
			return context.getResources().getString(R.string.one);
		if (str.equalsIgnoreCase("2"))
			return context.getResources().getString(R.string.two);
		if (str.equalsIgnoreCase("3"))
			return context.getResources().getString(R.string.three);
		if (str.equalsIgnoreCase("4"))
			return context.getResources().getString(R.string.four);
		if (str.equalsIgnoreCase("5"))
			return context.getResources().getString(R.string.five);
		if (str.equalsIgnoreCase("6"))
			return context.getResources().getString(R.string.six);
		if (str.equalsIgnoreCase("7"))
			return context.getResources().getString(R.string.seven);
		if (str.equalsIgnoreCase("8"))
			return context.getResources().getString(R.string.eight);
		if (str.equalsIgnoreCase("9"))
			return context.getResources().getString(R.string.night);
		if (str.equalsIgnoreCase("10"))
			return context.getResources().getString(R.string.ten);
		if (str.equalsIgnoreCase("11"))
			return context.getResources().getString(R.string.eleven);
		if (str.equalsIgnoreCase("12"))
			return context.getResources().getString(R.string.twleve);
		return "";
	}

	/**
	 * 根据月份数字，返回其字母的缩写形式
	 * 
	 * @param context
	 * @param month
	 * @return
	 */
	public static String getMonthSuoXieFromNumber(Context context, String month) {
		// Same lookup as getQiMG but over the abbreviation resources, so "3" gives R.string.Mar.
		if (month.equalsIgnoreCase("1"))
			return context.getResources().getString(R.string.Jan);
		if (month.equalsIgnoreCase("2"))
			return context.getResources().getString(R.string.Feb);
		if (month.equalsIgnoreCase("3"))
			return context.getResources().getString(R.string.Mar);
		if (month.equalsIgnoreCase("4"))
			return context.getResources().getString(R.string.Apr);
		if (month.equalsIgnoreCase("5"))
			return context.getResources().getString(R.string.May);
		if (month.equalsIgnoreCase("6"))
			return context.getResources().getString(R.string.Jun);
		if (month.equalsIgnoreCase("7"))
			return context.getResources().getString(R.string.Jul);
		if (month.equalsIgnoreCase("8"))
			return context.getResources().getString(R.string.Aug);
		if (month.equalsIgnoreCase("9"))
			return context.getResources().getString(R.string.Sep);
		if (month.equalsIgnoreCase("10"))
			return context.getResources().getString(R.string.Oct);
		if (month.equalsIgnoreCase("11"))
			return context.getResources().getString(R.string.Nov);
		if (month.equalsIgnoreCase("12"))
			return context.getResources().getString(R.string.Dec);
		return "";
	}
	
	/**
	 * 根据 PreferencesUtil读取上次设置的语言，设置多国语言
	 * @param context
	 * @return
	 */
	public static int SetLanguageLocale(Context context){
		// "Language" reads as -1 when it was never saved. The values -1, 0 and any unknown code
		// leave the locale as it is and only reapply the current configuration.
		PreferencesUtil preferencesUtil = new PreferencesUtil(context);
		int lan = preferencesUtil.getPreferences().getInt("Language", -1);
		Resources resources =  context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		switch (lan) {
		case 0:
			break;//跟随系统
		case 1:
			config.locale = Locale.TRADITIONAL_CHINESE;
			break;//繁体中文
		case 2:
			config.locale = Locale.ENGLISH;
			break;//英语
		case 3:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;//简体中文
		}
		// The locale is written into the Configuration taken from these Resources and applied with
		// the current display metrics. The raw saved code is returned, so a caller sees -1 when
		// nothing was stored.
		resources.updateConfiguration(config, dm);
		return lan;
	}
	
	/**
	 * 去除10000.mp4, 保留 10000
	 * @param string
	 * @return
	 */
	public static String getNameWithoutMP4(String  string){
		// Keeps everything before the first '.', so "a.b.mp4" gives "a". A string without a dot
		// makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
		return string.substring(0, string.indexOf("."));
	}
	

	/**
	 * 给一个mp4文件的路径，返回去掉目录和扩展名后的文件名
	 * @param mp4FilePath
	 * @return
	 */
	public static String getFileNameFromMp4FilePath(String mp4FilePath) {
		// Takes the last '/'-separated segment and cuts it at its first dot, so
		// "/sdcard/video/10000.mp4" gives "10000". String.split drops trailing empty strings, so a
		// path ending in '/' uses the last directory name.
		String[] temp = mp4FilePath.split("/");
		String nameMp4 = temp[temp.length -1];
		return nameMp4.substring(0, nameMp4.indexOf("."));
	}
	

	/**
	 * 根据下载好的相片，返回相片的 日期
	 * @param imagefileName
	 * @return
	 */
	public static String getDateFromImagePath(String imagefileName) {
		//如果是 20151123_072217，保持原样
		if(imagefileName.startsWith("2")){
		}else{//否则忽略第一个字符
			// A name not starting with '2' loses exactly one leading character, so "P12345.jpg"
			// becomes "12345" after the cut at the first dot below.
			imagefileName = imagefileName.substring(1);
		}
		return imagefileName.substring(0, imagefileName.indexOf("."));
	}

	/**
	 * 根据下载好的视频，返回视频的 日期
	 * @param mp4FileName
	 * @return
	 */
	public static String getDateFromMp4Path(String mp4FileName) {
		// Returns the text before the first underscore, so "abc_def.mp4" gives "abc". A name with
		// no underscore throws StringIndexOutOfBoundsException.
		return mp4FileName.substring(0, mp4FileName.indexOf("_"));
	}
}
