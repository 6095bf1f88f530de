/*
 * Gathers the integer codes of the app-to-device TCP protocol: the version, frame marker and
 * header length used when frames are built, a long list of command codes, and two nested groups of
 * result and file-type codes. TCPCommand.BuildCommand writes PROTOCOL_VERSION and a chosen command
 * code high byte first into each frame, so these values are what goes on the wire. Many codes come
 * in request/_REPLY pairs one apart. All fields are compile-time constants, which Java inlines
 * into callers, so a changed value takes effect only once those callers are recompiled.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

/**
 * 
 * @Description: tcp命令常量
 */
public class TCPCommandConstant 
{
    /**
     * Sent as frame bytes 0x01 then 0x00, and since the checksum adds both bytes, the version adds
     * exactly 1 to every checksum.
     */
    public static final int PROTOCOL_VERSION = 0x0100;
    
    /**
     * Its low 16 bits match the two marker bytes 0xFF, 0xF0 that BuildCommand puts at the start of
     * each frame.
     */
    public static final int PROTOCOL_HEADER = 0x0000FFF0;
    
    /**
     * Length of a frame with no parameter: 2 marker, 2 checksum, 2 version, 4 command and 2 length
     * bytes; an n-byte parameter makes the frame 12 + n long, and the two-byte length field holds
     * n only up to 65535.
     */
    public static final int PROTOCOL_HEAD_LEN= 12;
    //app<->rear
    public static final int CMD_DISCONNECT_BY_CLIENT = 0x11111112;
    public static final int CMD_DISCONNECT_BY_SERVER = 0x11111113;
    /**
     * This and the two disconnect codes fill all four command bytes; with no parameter the
     * checksum is 1 from the version plus 4 × 0x11 = 68, giving 69 (0x0045).
     */
    public static final int CMD_HEART_BEAT = 0x11111111;
    /**
     * Every code from here on fits in 16 bits, so BuildCommand sends the upper two command bytes
     * as zero: 0x0001 goes out as 00 00 00 01.
     */
    public static final int CMD_SYNC_ROMVERSION_MAC = 0x0001;
    public static final int CMD_SYNC_MODEL_INFO = 0x0002;    
    public static final int CMD_SYNC_IMEI_INFO = 0x0003;
    public static final int CMD_SYNC_ICCID_INFO = 0x0004;    
    public static final int CMD_SYNC_DEVICESN_INFO = 0x0010;
    public static final int CMD_UPDATE_ROMVERSION = 0x2001;
    /**
     * In this block only 0x6003 and 0x6004 form a request/reply pair.
     */
    public static final int CMD_SYSTEMTIME_NEED_FORCE_UPDATE  = 0x6001;  
    public static final int CMD_SYSTEMTIME_SEND_TO_APP        = 0x6002;
    public static final int CMD_SYSTEMTIME_SEND_TO_SYS        = 0x6003;
    public static final int CMD_SYSTEMTIME_SEND_TO_SYS_REPLY  = 0x6004;
    /**
     * A consecutive run 0x3001 to 0x3007 with no _REPLY partners; the uppercase 0X form below
     * means the same to Java as 0x.
     */
    public static final int CMD_COMMON_VIDEO_JSON_UPDATE      = 0x3001;
    public static final int CMD_ALARM_JPG_JSON_UPDATE         = 0x3002;
    public static final int CMD_ALARM_VIDEO_JSON_UPDATE       = 0x3003;
    public static final int CMD_COMMON_VIDEO_READY_FOR_DOWNLOAD = 0x3004;
    public static final int CMD_FILE_DELETE_NOTIFY            = 0x3005;
    public static final int CMD_UVC_VIDEO_JSON_UPDATE         = 0X3006;//app->,usb,传递列表
    public static final int CMD_UVC_FILE_DELETE_UPDATE        = 0X3007;//app->,usb,传递列表
    /**
     * Two runs of five consecutive codes, 0x1001 to 0x1005 and 0x1011 to 0x1015, with no _REPLY
     * partners.
     */
    public static final int CMD_ACCESS_AUTH                   = 0x1001;
    public static final int CMD_ACCESS_AUTH_2                 = 0x1002;
    public static final int CMD_ACCESS_AUTH_3                 = 0x1003;
    public static final int CMD_ACCESS_AUTH_4                 = 0x1004;
    public static final int CMD_ACCESS_AUTH_5                 = 0x1005;
    public static final int CMD_BIND_DEVICE_AUTH_1            = 0x1011;
    public static final int CMD_BIND_DEVICE_AUTH_2            = 0x1012;
    public static final int CMD_BIND_DEVICE_AUTH_3            = 0x1013;
    public static final int CMD_BIND_DEVICE_AUTH_4            = 0x1014;
    public static final int CMD_BIND_DEVICE_AUTH_5            = 0x1015;
    public static final int CMD_DOWNLOAD_COMMON_VIDEO_START = 0x4001;
    public static final int CMD_DOWNLOAD_COMMON_VIDEO_STOP = 0x4002;
    public static final int CMD_CARCAM_SHAPSHOT = 0x4003;
    /**
     * Each request here is odd and its _REPLY one higher, up to 0x7018; numbering then resumes at
     * 0x7020, so that request is even.
     */
    public static final int CMD_SETFUNC_CONNECT_AUTH        = 0x7001;
    public static final int CMD_SETFUNC_CONNECT_AUTH_REPLY = 0x7002;
    public static final int CMD_SETFUNC_PLAY_VOLUME         = 0x7003;
    public static final int CMD_SETFUNC_PLAY_VOLUME_REPLY  = 0x7004;
    public static final int CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO = 0x7005;
    public static final int CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO_REPLY = 0x7006;
    public static final int CMD_SETFUNC_AUDIORECORD         = 0x7007;
    public static final int CMD_SETFUNC_AUDIORECORD_REPLY  = 0x7008;
    public static final int CMD_SETFUNC_GSENSOR_LEVEL      = 0x7009;
    public static final int CMD_SETFUNC_GSENSOR_LEVEL_REPLY = 0x700A;
    public static final int CMD_SETFUNC_IRSENSOR_RESET      = 0x700B;
    public static final int CMD_SETFUNC_IRSENSOR_RESET_REPLY= 0x700C;
    public static final int CMD_SETFUNC_WDR_CFG             = 0x700D;
    public static final int CMD_SETFUNC_WDR_CFG_REPLY       = 0x700E;
    public static final int CMD_SETFUNC_RES_SWITCH_CFG      = 0x700F;
    public static final int CMD_SETFUNC_RES_SWITCH_CFG_REPLY= 0x7010;
    public static final int CMD_SETFUNC_PARKING_MONITOR_CFG = 0x7011;
    public static final int CMD_SETFUNC_PARKING_MONITOR_CFG_REPLY = 0x7012;    
    public static final int CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG = 0x7013;
    public static final int CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG_REPLY = 0x7014; 
    public static final int CMD_SETFUNC_GESTURE_CAPTURE               = 0x7015;
    public static final int CMD_SETFUNC_GESTURE_CAPTURE_REPLY         = 0x7016;
    public static final int CMD_SETFUNC_GESTURE_TRIGGER_LEVEL         = 0x7017;
    public static final int CMD_SETFUNC_GESTURE_TRIGGER_LEVEL_REPLY   = 0x7018;    
    public static final int CMD_SETFUNC_RECORD_MODE_CFG     = 0x7020;
    public static final int CMD_SETFUNC_RECORD_MODE_CFG_REPLY = 0x7021;  
    /**
     * Same odd-request, even-reply pattern, continued by 0x710F to 0x711C further down.
     */
    public static final int CMD_SETFUNC_VOICE_POWERUP = 0x7101;
    public static final int CMD_SETFUNC_VOICE_POWERUP_REPLY = 0x7102;
    public static final int CMD_SETFUNC_VOICE_POWERDOWN = 0x7103;
    public static final int CMD_SETFUNC_VOICE_POWERDOWN_REPLY = 0x7104;
    public static final int CMD_SETFUNC_VOICE_GPS = 0x7105;
    public static final int CMD_SETFUNC_VOICE_GPS_REPLY = 0x7106;
    public static final int CMD_SETFUNC_VOICE_G_SNAPSHOT = 0x7107;
    public static final int CMD_SETFUNC_VOICE_G_SNAPSHOT_REPLY = 0x7108;
    public static final int CMD_SETFUNC_VOICE_A_SNAPSHOT = 0x7109;
    public static final int CMD_SETFUNC_VOICE_A_SNAPSHOT_REPLY = 0x710A;
    public static final int CMD_SETFUNC_VOICE_M_SNAPSHOT = 0x710B;
    public static final int CMD_SETFUNC_VOICE_M_SNAPSHOT_REPLY = 0x710C;
    
    public static final int CMD_SETFUNC_VOICE_LANGUAGE = 0x710D;
    public static final int CMD_SETFUNC_VOICE_LANGUAGE_REPLY = 0x710E;
    public static final int CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT = 0x7113;
    public static final int CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT_REPLY = 0x7114;
    
    /**
     * The 0x9000 to 0x9016 codes are listed out of numeric order (0x9009 before 0x9007) but no
     * value repeats; 0x9002, 0x9003 and 0x9004 have no _REPLY partner.
     */
    public static final int CMD_HW_VOICEWAKEUP_GET_INFO     = 0x9003;
    public static final int CMD_HW_VOICEWAKEUP_GET_NOFITY_INFO     = 0x9004;
    
    /**
     * Here the request is even and its reply odd, while 0x9005 is odd and 0x9006 even, so parity
     * does not mark replies in this block.
     */
    public static final int CMD_HW_VOICEWAKEUP_ENABLE       = 0x9000;
    public static final int CMD_HW_VOICEWAKEUP_ENABLE_REPLY = 0x9001;
    
    public static final int CMD_HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS = 0x9002;
    
    public static final int CMD_HW_VOICEWAKEUP_START_TRAIN   = 0x9005;
    public static final int CMD_HW_VOICEWAKEUP_START_TRAIN_REPLY   = 0x9006;
    
    public static final int CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN   = 0x9009;
    public static final int CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN_REPLY   = 0x900A;
    
    public static final int CMD_HW_VOICEWAKEUP_RESTART_TRAIN   = 0x9007;
    public static final int CMD_HW_VOICEWAKEUP_RESTART_TRAIN_REPLY   = 0x9008;
    
    public static final int CMD_HW_VOICEWAKEUP_CANCEL_TRAIN    = 0x900B;
    public static final int CMD_HW_VOICEWAKEUP_CANCEL_TRAIN_REPLY = 0x900C;
    
    public static final int CMD_HW_VOICEWAKEUP_TRAIN_DONE = 0x900D;
    public static final int CMD_HW_VOICEWAKEUP_TRAIN_DONE_REPLY = 0x900E;
    
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE  = 0x900F;
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE_REPLY = 0x9010;
    
    public static final int CMD_HW_VOICEWAKEUP_RENAME_VOICE_NAME = 0x9011;
    public static final int CMD_HW_VOICEWAKEUP_RENAME_VOICE_NAME_REPLY = 0x9012;
    
    public static final int CMD_HW_VOICEWAKEUP_DELETE_VOICE = 0x9013;
    public static final int CMD_HW_VOICEWAKEUP_DELETE_VOICE_REPLY = 0x9014;
    
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE = 0x9015;
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE_REPLY = 0x9016;    
    
    /**
     * Three request/reply pairs, 0x7117 to 0x711C.
     */
    public static final int CMD_SETFUNC_TIMING_DEEP_SUSPEND_CFG = 0x7117;
    public static final int CMD_SETFUNC_TIMING_DEEP_SUSPEND_CFG_REPLY = 0x7118;
    
    public static final int CMD_SETFUNC_TIMING_DEEP_SUSPEND_START = 0x7119;
    public static final int CMD_SETFUNC_TIMING_DEEP_SUSPEND_START_REPLY = 0x711A;
    
    public static final int CMD_SETFUNC_TIMING_DEEP_SUSPEND_END = 0x711B;
    public static final int CMD_SETFUNC_TIMING_DEEP_SUSPEND_END_REPLY = 0x711C;
    
    public static final int CMD_SETFUNC_VOICE_PARKING = 0X7111;
    public static final int CMD_SETFUNC_VOICE_PARKING_REPLY = 0X7112;
    
    public static final int CMD_SETFUNC_XUNFEI = 0X710F;
    public static final int CMD_SETFUNC_XUNFEI_REPLY = 0X7110;
    
    /**
     * The only 0xBxxx pair.
     */
    public static final int CMD_GET_UVC_STATE_INFO = 0XB000;
    public static final int CMD_GET_UVC_STATE_INFO_REPLY = 0XB001;

    /**
     * 0x8001 to 0x8016 are eleven consecutive pairs, each request odd and its reply one higher.
     */
    public static final int  CMD_DELETE_ALARM_IMG_FILE = 0x8001;
    public static final int  CMD_DELETE_ALARM_IMG_FILE_REPLY = 0x8002;
    public static final int  CMD_DELETE_ALARM_VIDEO_FILE = 0x8003;
    public static final int  CMD_DELETE_ALARM_VIDEO_FILE_REPLY = 0x8004;
    public static final int  CMD_DELETE_COMMON_VIDEO_FILE = 0x8005;
    public static final int  CMD_DELETE_COMMON_VIDEO_FILE_REPLY = 0x8006;
    public static final int  CMD_GET_SD_INFO = 0x8007;
    public static final int  CMD_GET_SD_INFO_REPLY = 0x8008;
    public static final int  CMD_GET_FILE_INFO = 0x8009;
    public static final int  CMD_GET_FILE_INFO_REPLY = 0x800A;  
    public static final int  CMD_GET_FILE_SPACE_QUOTAR = 0x800B;
    public static final int  CMD_GET_FILE_SPACE_QUOTAR_REPLY = 0x800C; 
    public static final int  CMD_SET_FILE_SPACE_QUOTAR = 0x800D;
    public static final int  CMD_SET_FILE_SPACE_QUOTAR_REPLY = 0x800E;   

    
    public static final int  CMD_FORMAT_SD_CARD = 0x800F;
    public static final int  CMD_FORMAT_SD_CARD_REPLY = 0x8010;
    public static final int  CMD_DELETE_ALL_ALARM_IMG_FILE = 0x8011;
    public static final int  CMD_DELETE_ALL_ALARM_IMG_FILE_REPLY = 0x8012; 
    public static final int  CMD_DELETE_ALL_ALARM_VIDEO_FILE = 0x8013;
    public static final int  CMD_DELETE_ALL_ALARM_VIDEO_FILE_REPLY = 0x8014;
    public static final int  CMD_DELETE_ALL_COMMON_VIDEO_FILE = 0x8015;
    public static final int  CMD_DELETE_ALL_COMMON_VIDEO_FILE_REPLY = 0x8016;
  
   /**
    * Small decimal values, unlike the hexadecimal codes around them, still paired one apart.
    */
   public static final int  MEHOME_MSG_WAKEUP_CMD = 7;
   public static final int  MEHOME_MSG_WAKEUP_RSP = 8;
    
    /**
     * 0xA000 to 0xA009 are five pairs, each request even and its reply odd.
     */
    public static final int     CMD_WIFI_STA_CFG = 0xA000;
    public static final int     CMD_WIFI_STA_CFG_REPLY = 0xA001;
    public static final int     CMD_WIFI_STA_DELETE = 0xA002;
    public static final int     CMD_WIFI_STA_DELETE_REPLY = 0xA003;
    public static final int     CMD_WIFI_SWITCH_STA = 0xA004;
    public static final int     CMD_WIFI_SWITCH_STA_REPLY = 0xA005;   
    
    public static final int     CMD_WIRELESS_KEY_PAIR = 0xA006;
    public static final int     CMD_WIRELESS_KEY_PAIR_REPLY = 0xA007;
    public static final int     CMD_WIRELESS_KEY_PAIR_CANCEL = 0xA008;
    public static final int     CMD_WIRELESS_KEY_PAIR_CANCEL_REPLY = 0xA009;
    
    /**
     * The nested class is not static, yet its constants are reached as
     * UPDATE_REPLY_CODE.FILE_UPDATED with no outer instance; 0 to 11 are listed with 1 and 2
     * swapped, and 20 to 25 form a separate range.
     */
    public class UPDATE_REPLY_CODE
    {
    	public static final int FILE_UPDATED = 0;
    	public static final int FILE_MD5_ERR = 2;
    	public static final int FILE_NAME_ERR= 1;
    	public static final int FILE_VERSION_ERR  = 3;
    	public static final int FILE_CONTENT_ERR  = 4;
    	public static final int FILE_COPY_ERR= 5;
    	public static final int FILE_HEADER_ERR  = 6;
    	public static final int FILE_OTHER_ERR  = 7;
    	public static final int FILE_RECV_TIMEOUT_ERR = 8;
    	public static final int SD_SPACE_NOT_ENOUGH = 9;
    	public static final int MODEL_NAME_NOT_FIND_ERR = 10;
    	public static final int MODEL_NAME_MATCH_ERR = 11;
    	/**
    	 * Values 20 to 25 pair ERROR with OK: 20/21 checksum, 22/23 connection, 24/25 unknown, the
    	 * OK variant always one higher.
    	 */
    	public static final int FILE_SEND_ERROR_UPDATE_CONNECT_DOWN = 22;
    	public static final int FILE_SEND_ERROR_UPDATE_REPLY_CHECKSUM_ERR =20;
    	public static final int FILE_SEND_OK_UPDATE_CONNECT_DOWN =23;
    	public static final int FILE_SEND_OK_UPDATE_REPLY_CHECKSUM_ERR =21;
    	public static final int FILE_SEND_ERRPR_UNKNOWERROR = 24;
    	public static final int FILE_SEND_OK_UNKNOWERROR =25;
    }
    
    /**
     * Values 0, 1 and 2 in declaration order, with no gaps.
     */
    public class CarcamFileType
    {
        public static final int Alarm_Img       = 0;
        public static final int Alarm_Video     = 1;
        public static final int Common_Video    = 2;
        
    }
   
    
}
