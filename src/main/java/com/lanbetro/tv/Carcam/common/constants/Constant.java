/*
 * Central store of server settings, storage paths and the connection state the app shares. All
 * storage paths hang off one root folder on the external storage, computed once when the class
 * loads, so a later change of storage is not seen. SDPath and z_constant hold only final strings.
 * CarRecordContant holds plain static fields that screens and services read and write directly,
 * with no locking, so a value set in one place is what every later reader gets.
 */
package com.lanbetro.tv.Carcam.common.constants;

import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.AppVideoBean;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.io.File;
import java.util.List;

/**
 * App-wide constants: the vendor server addresses, the folders on the external storage where the
 * app keeps its files, and the shared state of the camera link.
 */
public class Constant {

    /** Host of the message (WebSocket) server; a name, never a fixed address. */
    public static final String MAIN_SERVICE_IP = "api.dashcam.example";
    /** Port of the message server, kept as text as the service passes it on. */
    public static final String MAIN_SERVICE_PORT = "9991";
    /** Base address of the data service used by the websocket task loaders. */
    public static final String SERVICE_URL = "http://api.dashcam.example/";

    /** Root folder of the app on the external storage, ending with a separator. */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Carcam" + File.separator;

    /**
     * Files and folders on the external storage. Names ending with a separator are joined to a
     * file name directly.
     */
    public static class SDPath {
        /**
         * The root with its trailing separator, so a bare file name can be appended to it.
         */
        public static final String PATH_SYSTEM_ROOT = ROOT;
        /** The camera's settings file, copied from the camera. */
        public static final String PATH_SYSTEM_INI = ROOT + "system.ini";
        /** Older photo folder. */
        public static final String PATH_SYSTEM_IMG = ROOT + "image";
        /**
         * The same folder as PATH_SYSTEM_IMG under a second name; unlike the thumbnail folders it
         * has no trailing separator, so callers add one before a file name.
         */
        public static final String Image_Old_sd_path = PATH_SYSTEM_IMG;
        /** Thumbnails of local videos, joined to a file name directly. */
        public static final String PATH_VIDEO_THUMBNAILS = ROOT + "thumbnails" + File.separator;
        /** Frames taken from one video for the editing strip, joined to a file name directly. */
        public static final String PATH_VIDEO_THUMBNAILS_FOLDER = ROOT + "frames" + File.separator;
        /**
         * Fixed file names directly in the root, so there is only one file of each kind.
         */
        public static final String PATH_PROFILE_IMAGE = ROOT + "profile_head.jpg";
        public static final String PATH_AD_IMAGE = ROOT + "ad_image.jpg";
        public static final String PATH_SHARE_TEMP = ROOT + "share_temp.jpg";
        /**
         * Ends with a separator, so GPS file names are appended to it directly.
         */
        public static final String PATH_GPS = ROOT + "gps" + File.separator;
        /** Relative to the external storage folder. */
        public static final String PATH_ICON = "Carcam" + File.separator + "icon";
        /** Folder of pictures captured from a playing video. */
        public static final String IMAGE_CAPTURE_SD_FILE = ROOT + "capture";
        /**
         * The capture folder plus a separator: use IMAGE_CAPTURE_SD_FILE to list or create the
         * folder, and this one to build paths of files inside it.
         */
        public static final String IMAGE_CAPTURE_SD_PATH = IMAGE_CAPTURE_SD_FILE + File.separator;
        /** Where a downloaded app update is saved. */
        public static final String DOWNLOAD_APP_PATH = ROOT + "download" + File.separator + "Carcam.apk";
    }

    /** State of the link with the camera, shared by the screens and services. */
    public static class CarRecordContant {
        /** True while the phone is on the camera's Wi-Fi. */
        public static boolean bConnected = false;
        /** True while the TCP command socket to the camera is open. */
        public static boolean bTCPCommSocketConnected = false;

        /** Videos known on the camera. */
        public static List<VideoInfo> mVideoInfo = null;
        /** Camera models described by the server. */
        public static List<DeviceInfo> mDeviceData = null;
        /**
         * Like the lists around it, this is null until another class stores a value.
         */
        public static AppVideoBean mAppVideoBean = null;

        /** Address of the video to play. */
        public static String strUrlPlay = "";
        /** Indexes of the video parts to cut. */
        public static List<Integer> CuteList = null;
        /** Files to join into one video. */
        public static List<String> CombineList = null;
        /** Length of each recorded part, in seconds. */
        public static List<Integer> VideoTotalTime = null;
        /** Time range of each recorded part. */
        public static List<String> VideoTimeRange = null;

        /**
         * Four counters that other classes set and read; they start at 0 and nothing here changes
         * them.
         */
        public static int nStartTimeLeft = 0;
        public static int nDurationLeft = 0;
        public static int nStartTimeRight = 0;
        public static int nDurationRight = 0;

        /** Reply of the camera to a firmware upload. */
        public static int UpdateReplyCode = -1;

        /** Folder of the camera model pictures and help files. */
        public static final String CONFIG_ICONPATH = ROOT + "config" + File.separator;
    }

    /** Folders of the media saved from the camera. */
    public static class z_constant {
        /**
         * FileUtils.checkChangeImg counts the .JPG files in this folder together with those in the
         * capture folder.
         */
        public static final String Image_New_sd_path = ROOT + "Photo";
        /**
         * These five folders and Mp4_Cut_path are the six folders in which
         * FileUtils.checkChangeVideo counts .MP4 files.
         */
        public static final String Mp4_New_Loop_path = ROOT + "Video" + File.separator + "Loop";
        public static final String Mp4_New_Gesture_path = ROOT + "Video" + File.separator + "Gesture";
        public static final String Mp4_New_Exception_path = ROOT + "Video" + File.separator + "Event";
        public static final String Mp4_New_Monitor_path = ROOT + "Video" + File.separator + "Monitor";
        public static final String Mp4_New_SecondaryCarmera_path = ROOT + "Video" + File.separator + "Front";
        /** Cut and joined videos. */
        public static final String Mp4_Cut_path = ROOT + "Video" + File.separator + "Edit";
        /**
         * Scratch folder; the map screenshot path below lies inside it.
         */
        public static final String temp_path = ROOT + "temp";
        public static final String TEMP_AMAP_SCREEN_SHORT = temp_path + File.separator + "map_shot.png";
        /** GPS tracks fetched from the server. */
        public static final String GPS_ONLINE = ROOT + "gps_online";
        /** Firmware packages: this prefix + model + ".tar". */
        public static final String HardFirmWare_SD_PATH_HEAD = ROOT + "firmware" + File.separator;
        /**
         * Each model's package path follows the prefix rule above; MC2, for example, resolves to
         * the firmware folder plus "MC2.tar".
         */
        public static final String MC1_sd_path = HardFirmWare_SD_PATH_HEAD + "MC1.tar";
        public static final String MC2_sd_path = HardFirmWare_SD_PATH_HEAD + "MC2.tar";
        public static final String MC3_sd_path = HardFirmWare_SD_PATH_HEAD + "MC3.tar";
    }
}
