/*
 * File helpers for sizes, deletion, renaming and folder creation, plus the album change checks.
 * The size methods add up file lengths, recursing into folders, then either scale the total to a
 * unit or format it as text. checkChangeImg and checkChangeVideo count files with a given suffix
 * in the folders named in Constant, and compare that total with the count the caller kept from its
 * last scan.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.util.Log;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;

/**
 * 文件工具: 大小、删除、改名、建目录, 以及相册的文件数变化检查
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** getFileOrFilesSize 的单位 */
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /** 文件或目录 (递归) 的大小, sizeType: 1=B 2=KB 3=MB 4=GB; 出错时为 0 */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = 0;
        try {
            File file = new File(filePath);
            // A missing path is neither a directory nor a file, so its size is 0 rather than an
            // error.
            size = file.isDirectory() ? getFileSizes(file) : getFileSize(file);
        } catch (Exception e) {
            Log.e(TAG, "get size failed: " + filePath, e);
        }
        return formatFileSize(size, sizeType);
    }

    /** 单个文件的字节数, 不存在时为 0 */
    public static long getFileSize(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return 0;
        }
        return file.length();
    }

    /** 按路径取单个文件的字节数, 不存在时为 0 */
    public static long getFileSize(String path) {
        return getFileSize(new File(path));
    }

    private static long getFileSizes(File dir) {
        long size = 0;
        File[] list = dir.listFiles();
        // listFiles returns null for an unreadable folder or an I/O error, which counts as empty.
        if (list == null) {
            return 0;
        }
        for (File f : list) {
            // Nested folders add their own totals, so the result covers the whole tree.
            size += f.isDirectory() ? getFileSizes(f) : f.length();
        }
        return size;
    }

    private static double formatFileSize(long fileS, int sizeType) {
        switch (sizeType) {
            case SIZETYPE_KB:
                // For example, 1572864 bytes with SIZETYPE_MB gives 1.5; an unknown sizeType gives
                // plain bytes.
                return fileS / 1024.0;
            case SIZETYPE_MB:
                return fileS / 1048576.0;
            case SIZETYPE_GB:
                return fileS / 1073741824.0;
            case SIZETYPE_B:
            default:
                return fileS;
        }
    }

    /** 字节数转成可读的大小, 如 "0B"、"1.50KB"、"32.00GB" */
    public static String FormetFileSize(long fileS) {
        // DecimalFormat uses the default locale, so some locales show a comma, as in "1,50KB".
        DecimalFormat df = new DecimalFormat("#0.00");
        if (fileS <= 0) {
            return "0B";
        } else if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            // 1536 bytes gives "1.50KB", while 1023 bytes stays "1023B".
            return df.format(fileS / 1024.0) + "KB";
        } else if (fileS < 1073741824) {
            return df.format(fileS / 1048576.0) + "MB";
        } else {
            return df.format(fileS / 1073741824.0) + "GB";
        }
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    /** 建目录 (含父目录) */
    public static boolean makeDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // Returns true when the folder already exists. A file with the same name gives false,
        // because it is not a folder and mkdirs cannot create one in its place.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 删除文件, 目录则连同其内容一起删除 */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted first because File.delete fails on a folder that is not
                    // empty. Their results are not checked, so a single failure leaves the parent
                    // in place and the method returns false.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** 改名 (移动) 文件, 目标目录不存在时先建 */
    public static boolean renameToNewFile(String src, String dest) {
        if (src == null || dest == null) {
            return false;
        }
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            return false;
        }
        File destFile = new File(dest);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // Only the destination's parent folder is created; what happens to an existing
            // destination file is up to renameTo, whose result becomes the return value.
            parent.mkdirs();
        }
        boolean ok = srcFile.renameTo(destFile);
        if (!ok) {
            Log.e(TAG, "rename failed: " + src + " -> " + dest);
        }
        return ok;
    }

    /**
     * 手机上的图片数 (图片目录和截图目录里的 .JPG) 与上次记下的 sum 不同时返回 true,
     * 即用户在别处增删了图片, 相册需要重新扫描。
     */
    public static boolean checkChangeImg(int sum) {
        // Only names ending in upper-case ".JPG" are counted, so ".jpg" files never change the
        // total.
        int now = count(Constant.z_constant.Image_New_sd_path, ".JPG")
                + count(Constant.SDPath.IMAGE_CAPTURE_SD_FILE, ".JPG");
        return now != sum;
    }

    /**
     * 手机上的视频数 (精彩、异常、循环、监控、前置摄像头和剪辑目录里的 .MP4) 与上次记下的 sum 不同时返回 true;
     * sum 为 -1 时第一次扫描还在计数, 返回 false。
     */
    public static boolean checkChangeVideo(int sum) {
        int now = count(Constant.z_constant.Mp4_New_Gesture_path, ".MP4")
                + count(Constant.z_constant.Mp4_New_Exception_path, ".MP4")
                + count(Constant.z_constant.Mp4_New_Loop_path, ".MP4")
                + count(Constant.z_constant.Mp4_New_Monitor_path, ".MP4")
                + count(Constant.z_constant.Mp4_New_SecondaryCarmera_path, ".MP4")
                + count(Constant.z_constant.Mp4_Cut_path, ".MP4");
        // -1 marks a first scan that is still counting; any other negative value also gives false.
        return sum >= 0 && now != sum;
    }

    private static int count(String dirPath, final String suffix) {
        if (dirPath == null) {
            return 0;
        }
        // Matching is by name suffix and is case-sensitive; a folder whose name ends with the
        // suffix would also be counted.
        File[] files = new File(dirPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(suffix);
            }
        });
        // A missing folder gives null from listFiles and counts as 0, so the checks work before
        // the folders exist.
        return files == null ? 0 : files.length;
    }
}
