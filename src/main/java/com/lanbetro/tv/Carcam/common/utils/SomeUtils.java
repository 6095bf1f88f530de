package com.lanbetro.tv.Carcam.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.tab.TabMedia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: files and the media store, languages, MD5 of files, GPS
 * text from pictures, dates of album rows.
 */
public class SomeUtils {

    private static final String TAG = "SomeUtils";

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    public static boolean ifFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Sorts album entries in MachineBitmap's order and puts a day separator before each day, as
     * the album lists (TabMedia's day rows) expect; the tab's own sequenceMediaList does the work.
     */
    public static void sequenceMediaList(List<MachineBitmap> list) {
        if (list == null) {
            return;
        }
        TabMedia.sequenceMediaList(list);
    }

    /** Tells the media store about every file in a folder (or about the one file given). */
    public static void scanFileToGallery(String path, Context context) {
        if (path == null || context == null) {
            return;
        }
        File f = new File(path);
        List<String> paths = new ArrayList<String>();
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isFile()) {
                        paths.add(child.getAbsolutePath());
                    }
                }
            }
        } else if (f.exists()) {
            paths.add(f.getAbsolutePath());
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    paths.toArray(new String[paths.size()]), null, null);
        }
    }

    /** Tells the media store about one new file. */
    public static void fileScan(Context context, String path) {
        if (path == null || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /** Removes a deleted picture from the media store. */
    public static void ContentDeleteImage(String path, Context context) {
        if (path == null || context == null) {
            return;
        }
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            Log.e(TAG, "ContentDeleteImage: " + e);
        }
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    private static boolean isTraditional(Locale l) {
        String country = l.getCountry();
        return "TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country)
                || "MO".equalsIgnoreCase(country) || "Hant".equalsIgnoreCase(l.getScript());
    }

    /** Simplified Chinese. */
    public static boolean isZh(Context context) {
        Locale l = locale(context);
        return "zh".equalsIgnoreCase(l.getLanguage()) && !isTraditional(l);
    }

    /** Traditional Chinese (Taiwan, Hong Kong, Macao). */
    public static boolean isTw(Context context) {
        Locale l = locale(context);
        return "zh".equalsIgnoreCase(l.getLanguage()) && isTraditional(l);
    }

    private static byte[] md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return digest.digest();
    }

    /** MD5 of a file as 32 lower-case hex digits; "" when the file cannot be read. */
    public static String getRightMD5(File file) {
        try {
            byte[] d = md5(file);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getRightMD5: " + e);
            return "";
        }
    }

    /** MD5 of a file as a hex number (leading zeros dropped); null when the file cannot be read. */
    public static String getFUCKMD5(File file) {
        try {
            return new BigInteger(1, md5(file)).toString(16);
        } catch (Exception e) {
            Log.e(TAG, "getFUCKMD5: " + e);
            return null;
        }
    }

    /** Drops the phone's Wi-Fi link (the camera's network has no internet). */
    public static void DisconnectWifi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wm.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "DisconnectWifi: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || className == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Month of "yyyy-MM-dd" without a leading zero ("3"); null when the text is not such a date. */
    public static String getMonth(String date) {
        try {
            return String.valueOf(Integer.parseInt(date.split("-")[1]));
        } catch (Exception e) {
            return null;
        }
    }

    /** Day of "yyyy-MM-dd" without a leading zero ("15"); null when the text is not such a date. */
    public static String getRizi(String date) {
        try {
            return String.valueOf(Integer.parseInt(date.split("-")[2]));
        } catch (Exception e) {
            return null;
        }
    }

    /** Mainland mobile number: 11 digits starting with 1 and 3..9. */
    public static boolean checkPhoneFormate(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * The GPS text the camera writes into a picture, in the JPEG segment with marker 0xFF 0xEF;
     * null when the file has none.
     */
    public static String extractGpsFromFile(String path) {
        File photo = new File(path);
        if (!photo.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(photo));
            int pre = in.read();
            int cur;
            while ((cur = in.read()) != -1) {
                if (pre == 0xff && cur == 0xef) {
                    int hi = in.read();
                    int lo = in.read();
                    if (hi < 0 || lo < 0) {
                        return null;
                    }
                    int len = (hi << 8 | lo) - 2;
                    if (len <= 0) {
                        return null;
                    }
                    byte[] buff = new byte[len];
                    int off = 0;
                    while (off < len) {
                        int n = in.read(buff, off, len - off);
                        if (n < 0) {
                            break;
                        }
                        off += n;
                    }
                    return new String(buff, 0, off).trim();
                }
                pre = cur;
            }
        } catch (Exception e) {
            Log.e(TAG, "extractGpsFromFile: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Degrees from the camera's "dddmm.mmmm" form: the two digits before the dot and the fraction
     * are minutes, e.g. "3130.5000" gives 31.508333.
     */
    public static String computeLL(String src) {
        int index = src.indexOf(".");
        if (index < 0) {
            index = src.length();
        }
        double minutes = Double.parseDouble(src.substring(index - 2)) / 60;
        double degrees = index > 2 ? Double.parseDouble(src.substring(0, index - 2)) : 0;
        return Double.toString(degrees + minutes);
    }


    /** The part of a path after the last "/". */
    public static String GetFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static final Pattern SPEND = Pattern.compile("^(\\d+)h(\\d+)min$");

    /** "XhYmin" as stored for a trip, shown as "Xh Ymin" or only "Ymin" under an hour. */
    public static String makeReadableSpendTime(Context context, String spend) {
        Matcher m = SPEND.matcher(spend.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a spend time: " + spend);
        }
        int hours = Integer.parseInt(m.group(1));
        int minutes = Integer.parseInt(m.group(2));
        return hours > 0 ? hours + "h " + minutes + "min" : minutes + "min";
    }

    /** Colour of a track part by speed (km/h), in 20 km/h bands from red (slow) to green (fast). */
    public static int RankSpeed(Context context, float speed) {
        if (speed < 20) {
            return Color.rgb(0xe5, 0x39, 0x35);
        } else if (speed < 40) {
            return Color.rgb(0xfb, 0x8c, 0x00);
        } else if (speed < 60) {
            return Color.rgb(0xfd, 0xd8, 0x35);
        } else if (speed < 80) {
            return Color.rgb(0x7c, 0xb3, 0x42);
        }
        return Color.rgb(0x2e, 0x7d, 0x32);
    }

    /** Time of a comment for display ("yyyy-MM-dd HH:mm"). */
    public static String ProcessTime(Context context, String time) {
        return DateUtil.getTimeByLong(time);
    }

    /**
     * Texts of a trip row: "date" (the trip's date), "timeLine" (its start-end times) and
     * "duration" (the time spent), as the trip list shows them.
     */
    public static java.util.HashMap<String, String> getDay(com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase bean) {
        java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
        map.put("date", bean.getDate());
        map.put("timeLine", bean.getDuration());
        map.put("duration", bean.getSpend());
        return map;
    }
}
