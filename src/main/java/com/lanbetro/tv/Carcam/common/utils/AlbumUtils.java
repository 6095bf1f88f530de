/*
 * Works on media file paths and files. It saves one frame of a video as a PNG thumbnail. It also
 * reduces a file name to its digit stamp: it strips a fixed set of leading letters, the CAPTURE
 * and EDT markers, a .JPG extension and everything from the first underscore. The two compare
 * methods reduce both names this way and compare the numbers, one on the first eight digits and
 * one on the whole stamp, each with its own return convention; the third method returns those
 * eight digits, optionally hyphenated.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相册工具
 */

public class AlbumUtils {
    /**
     * Log tag used for every message this class writes.
     */
    private static String TAG = "AlbumUtils";


    /**
     * 提取视频中帧图像
     * @param filepath
     * @param fileName
     */
    public static void extractThumbnailFromMp4(String filepath, String fileName){
        // Writes one frame of the video at filepath as a PNG named fileName in the thumbnail
        // directory; exceptions thrown by setDataSource are not caught and reach the caller.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filepath);
        // The no-argument form asks for a representative frame and can return null, which the else
        // branch logs; the retriever is released right after, and the IOException its release
        // declares is only printed.
        Bitmap bitmap = mmr.getFrameAtTime();
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            FileOutputStream out = null;
            String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
            File file=new File(thumbNailPath);
            // Creates the whole directory chain on first use; if mkdirs fails, opening the stream
            // below throws FileNotFoundException, which is logged.
            if (!file.exists()){
                file.mkdirs();
            }
            // fileName is appended with no separator added, so the file lands inside the directory
            // only if the constant ends with one.
            thumbNailPath = thumbNailPath+fileName;
            File thumbFile = new File(thumbNailPath);
            try {
                out = new FileOutputStream(thumbFile);
                // PNG is lossless, so the quality value 50 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            } catch (FileNotFoundException e) {
                Log.e(TAG,e.toString());
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike: it closes the stream if it was opened and
                // recycles the bitmap, so the bitmap cannot be reused afterwards.
                try {
                    if ( out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap.recycle();
            }
        }else {
            Log.e(TAG,"缩略图提取失败");
        }
        // Logged at error level on both the success and the failure path.
        Log.e(TAG,"缩略图处理完毕");

    }



    /**
     * 比较两个视频的时间是否大于第一个小于第二个
     * @param path1
     * @param path2
     * @return
     */
    public static int compareAlermDateOnlyDay(String path1, String path2) {

        // Compares the first eight stamp digits of each path's last segment. Returns 1 when the
        // first is larger and 0 when they are equal. Returns -1 when the first is smaller or when
        // anything throws, for example when the second path is null. Returns -100 only for a null
        // first path.
        if(path1==null){
            return -100;
        }
        
        try {
            // Only the text after the last '/' is used; a path with no '/' is taken whole.
            String[] d1s=path1.split("/");
            String[] d2s=path2.split("/");
            
            String D1Time = d1s[d1s.length-1],
                D2Time =  d2s[d2s.length-1];
            
            // Each marker letter is removed at most once, only if it leads at that step, in the
            // order A, G, M, P, V, R, W; so 'AG…' loses both letters but 'GA…' keeps its A.
            if(D1Time.startsWith("A")){
               	D1Time = D1Time.substring( D1Time.indexOf("A")+1);
            }
            if(D2Time.startsWith("A")){
               	D2Time = D2Time.substring( D2Time.indexOf("A")+1);
            }
            
            // Only an upper-case JPG ending triggers this cut at the first '.'; other extensions
            // such as .MP4 are dropped later by the underscore or eight-character cut.
            if(D1Time.endsWith("JPG")){
               	D1Time = D1Time.substring(0,  D1Time.indexOf("."));
            }
            if(D2Time.endsWith("JPG")){
               	D2Time = D2Time.substring(0,  D2Time.indexOf("."));
            }
            
            if(D1Time.startsWith("G")){
               	D1Time = D1Time.substring( D1Time.indexOf("G")+1);
            }
            if(D2Time.startsWith("G")){
               	D2Time = D2Time.substring( D2Time.indexOf("G")+1);
            }
            
            
            if(D1Time.startsWith("M")){
               	D1Time = D1Time.substring( D1Time.indexOf("M")+1);
            }
            if(D2Time.startsWith("M")){
               	D2Time = D2Time.substring( D2Time.indexOf("M")+1);
            }
            
            if(D1Time.startsWith("P")){
               	D1Time = D1Time.substring( D1Time.indexOf("P")+1);
            }
            if(D2Time.startsWith("P")){
               	D2Time = D2Time.substring( D2Time.indexOf("P")+1);
            }
            
            if(D1Time.startsWith("V")){
               	D1Time = D1Time.substring( D1Time.indexOf("V")+1);
            }
            if(D2Time.startsWith("V")){
               	D2Time = D2Time.substring( D2Time.indexOf("V")+1);
            }
            
            
                        
            if(D1Time.startsWith("R")){
               	D1Time = D1Time.substring( D1Time.indexOf("R")+1);
            }
            if(D2Time.startsWith("R")){
               	D2Time = D2Time.substring( D2Time.indexOf("R")+1);
            }            
            

            if(D1Time.startsWith("W")){
               	D1Time = D1Time.substring( D1Time.indexOf("W")+1);
            } 
            if(D2Time.startsWith("W")){
               	D2Time = D2Time.substring( D2Time.indexOf("W")+1);
            } 


            // CAPTURE and EDT are removed wherever they appear, not only at the front.
            if(D1Time.contains("CAPTURE")){
               	D1Time = D1Time.replace( "CAPTURE", "");
            }
            if(D2Time.contains("CAPTURE")){
               	D2Time = D2Time.replace( "CAPTURE", "");
            }  
            
            
            
            if(D1Time.contains("EDT")){
   	           	D1Time = D1Time.replace( "EDT", "");
            }
            if(D2Time.contains("EDT")){
               	D2Time = D2Time.replace( "EDT", "");
            } 
            
            // Everything from the first underscore on is dropped, including any trailing
            // extension.
            if(D1Time.contains("_")){
               	D1Time = D1Time.substring( 0, D1Time.indexOf("_"));
            }
            if(D2Time.contains("_")){
               	D2Time = D2Time.substring( 0, D2Time.indexOf("_"));
            } 
           
            // Example: 'AG12345678_9.JPG' becomes 'G12345678_9.JPG' after A, then 'G12345678_9'
            // after the extension cut, '12345678_9' after G and '12345678' after the underscore
            // cut. Fewer than eight remaining characters throw here, which gives -1.
            D1Time = D1Time.substring(0, 8);
            D2Time = D2Time.substring(0, 8);
            
            // A non-digit among the eight kept characters makes parseLong throw, which the catch
            // turns into -1.
            long d1=Long.parseLong(D1Time);
            long d2=Long.parseLong(D2Time);
            if (d1>d2){
                return 1;
            }else if(d1==d2){
                return 0;
            } 
        } catch (Exception e) {           
        	 return -1;
        }
        return -1;
    }
    /**
     * 比较两个视频的时间是否大于第一个小于第二个
     * @param path1
     * @param path2
     * @return
     */
 
    
    public static int compareAlermDate(String path1, String path2) {

    	 // Reduces names like the method above, but cuts the extension before the A step, has no W
    	 // step and skips the eight-character cut, so the whole remaining stamp is compared.
    	 // Returns 1 when the first stamp is smaller, 0 when equal or on any exception, and -1
    	 // when larger.
    	 try {
    		String[] d1s=path1.split("/");
    		String[] d2s=path2.split("/");
    		
    		String D1Time = d1s[d1s.length-1],
    			D2Time =  d2s[d2s.length-1];
    		
    		if(D1Time.endsWith("JPG")){
               	D1Time = D1Time.substring(0,  D1Time.indexOf("."));
            }
            if(D2Time.endsWith("JPG")){
               	D2Time = D2Time.substring(0,  D2Time.indexOf("."));
            }
    		if(D1Time.startsWith("A")){
               	D1Time = D1Time.substring( D1Time.indexOf("A")+1);
            }
            if(D2Time.startsWith("A")){
               	D2Time = D2Time.substring( D2Time.indexOf("A")+1);
            }
            if(D1Time.startsWith("G")){
               	D1Time = D1Time.substring( D1Time.indexOf("G")+1);
            }
            if(D2Time.startsWith("G")){
               	D2Time = D2Time.substring( D2Time.indexOf("G")+1);
            }
            if(D1Time.startsWith("M")){
               	D1Time = D1Time.substring( D1Time.indexOf("M")+1);
            }
            if(D2Time.startsWith("M")){
               	D2Time = D2Time.substring( D2Time.indexOf("M")+1);
            }
            if(D1Time.startsWith("P")){
               	D1Time = D1Time.substring( D1Time.indexOf("P")+1);
            }
            if(D2Time.startsWith("P")){
               	D2Time = D2Time.substring( D2Time.indexOf("P")+1);
            }
            if(D1Time.startsWith("V")){
               	D1Time = D1Time.substring( D1Time.indexOf("V")+1);
            }
            if(D2Time.startsWith("V")){
               	D2Time = D2Time.substring( D2Time.indexOf("V")+1);
            }
            if(D1Time.startsWith("R")){
               	D1Time = D1Time.substring( D1Time.indexOf("R")+1);
            }
            if(D2Time.startsWith("R")){
               	D2Time = D2Time.substring( D2Time.indexOf("R")+1);
            }
            if(D1Time.contains("CAPTURE")){
               	D1Time = D1Time.replace( "CAPTURE", "");
            }
            if(D2Time.contains("CAPTURE")){
               	D2Time = D2Time.replace( "CAPTURE", "");
            }
    		if(D1Time.contains("EDT")){
            	D1Time = D1Time.replace( "EDT", "");
            }
            if(D2Time.contains("EDT")){
               	D2Time = D2Time.replace( "EDT", "");
            } 
            // Without an underscore, a name like '12345678.MP4' keeps its extension, so parseLong
            // below throws and the method returns 0 as if the stamps were equal.
            if(D1Time.contains("_")){
               	D1Time = D1Time.substring( 0, D1Time.indexOf("_"));
            }
            if(D2Time.contains("_")){
               	D2Time = D2Time.substring( 0, D2Time.indexOf("_"));
            } 
    		
    		 
    		 // The full stamps are compared as numbers, so lengths matter: 123456789 counts as
    		 // greater than 12345678.
    		 long d1=Long.parseLong(D1Time);
    		 long d2=Long.parseLong(D2Time);
    		 if (d1<d2){
        		 return 1;
        	 }else if(d1==d2){
        		 return 0;
        	 }           
         } catch (Exception e) {
             // Logs the parse or index failure and reports the stamps as equal.
             Log.e(TAG, "compareAlermDate::" + e.toString());
             return 0;
         }
        return -1;
    }


    /**
     * 将DCIM/VIDEO/*.MP4 的日期部分提取出来
     * @return
     */
    public static String turnPathToMonthDayOnly(String path, boolean connectS) {
        // Applies the same reduction as compareAlermDateOnlyDay to the last path segment and
        // returns its first eight characters. Returns null if any step throws, for example on a
        // null path or when fewer than eight characters remain.
        try {
            String videoName[] = path.split("/");
            String videoTime =
                    videoName[videoName.length - 1];
            if (videoTime.startsWith("A")) {
                videoTime = videoTime.substring(videoTime.indexOf("A") + 1);
            }

            if (videoTime.endsWith("JPG")) {
                videoTime = videoTime.substring(0, videoTime.indexOf("."));
            }
            if (videoTime.startsWith("G")) {
                videoTime = videoTime.substring(videoTime.indexOf("G") + 1);
            }

            if (videoTime.startsWith("M")) {
                videoTime = videoTime.substring(videoTime.indexOf("M") + 1);
            }

            if (videoTime.startsWith("P")) {
                videoTime = videoTime.substring(videoTime.indexOf("P") + 1);
            }

            if (videoTime.startsWith("V")) {
                videoTime = videoTime.substring(videoTime.indexOf("V") + 1);
            }

            if (videoTime.startsWith("R")) {
                videoTime = videoTime.substring(videoTime.indexOf("R") + 1);
            }
            if (videoTime.startsWith("W")) {
                videoTime = videoTime.substring(videoTime.indexOf("W") + 1);
            }

            if (videoTime.contains("CAPTURE")) {
                videoTime = videoTime.replace("CAPTURE", "");
            }

            if (videoTime.contains("EDT")) {
                videoTime = videoTime.replace("EDT", "");
            }
            if (videoTime.contains("_")){
                videoTime = videoTime.substring(0, videoTime.indexOf("_"));
            }
            videoTime = videoTime.substring(0, 8);
            if (connectS) {
                StringBuilder formatDate = new StringBuilder(videoTime);
                // The second position counts the first inserted hyphen: '12345678' becomes
                // '1234-5678', and inserting at 7 gives '1234-56-78'.
                formatDate.insert(4, "-");
                formatDate.insert(7, "-");
                videoTime = formatDate.toString();
            }
            return videoTime;
        } catch (Exception e) {
            Log.e(TAG, "日期转变成：："+e.toString());
            return null;
        }
    }
}
