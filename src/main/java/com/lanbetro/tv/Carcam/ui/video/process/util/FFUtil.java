/*
 * Builds ffmpeg command lines by joining strings and passes each one to
 * FFmpegNativeHelper.runCommand. The commands cover joining clips, format conversion, scaling,
 * trimming, and splitting or combining audio and video streams. The methods hold no state and
 * ignore any result of the run, so the only sign of success is the output file. Several of them
 * log a completion message after the call.
 */
package com.lanbetro.tv.Carcam.ui.video.process.util;

import android.util.Log;

import cn.brameno.ffmpeg.library.FFmpegNativeHelper;

public class FFUtil {

	public static void version() {
		String cmd = "ffmpeg -version";
		FFmpegNativeHelper.runCommand(cmd);
	}

	public static void mergeFromFile(String path, String outFile) {
		// path names a concat-demuxer list file of inputs; -c copy joins them without re-encoding,
		// and -an drops audio from the result.
		String cmd="ffmpeg -f concat -i "+ path + " -c copy -an "+outFile;
		FFmpegNativeHelper.runCommand(cmd);
		Log.d("zwh", "合成结束");
	}

	public static void merge(String f1, String f2, String outfile){
		// Uses the concat: protocol, which joins the two inputs byte by byte, and then copies the
		// streams without re-encoding.
		String cmd="ffmpeg -i concat:"+f1+"|"+f2+" -c copy "+outfile;
		FFmpegNativeHelper.runCommand(cmd);
		Log.d("zwh", "合成结束");
	}
	
	
	public static void coverTo(String filename, String outFile, String outType) {
		// outType goes to -f and picks the output container format whatever extension outFile has.
		String cmd = "ffmpeg -i " + filename + " -f " + outType + " " + outFile;
		FFmpegNativeHelper.runCommand(cmd);
		Log.d("zwh", "转换结束");
	}
	
	public static void fixResolution(String f1, String outfile, String resolution){
		// Scales the video to 480x320 and drops the audio track.
		String cmd="ffmpeg -i "+f1+" -s 480x320 -an "+outfile;
		FFmpegNativeHelper.runCommand(cmd);
		Log.d("zwh", "修改结束");
	}

	/**
	 * Trims by stream copy, so neither audio nor video is re-encoded.
	 */
	public static void cutVideo(String f, String outFile, String ss, String st){
		//断点、截取的时长
		String cmd="ffmpeg -i "+f+" -ss "+ss+" -t "+st+" -acodec copy -vcodec copy "+outFile;
	    FFmpegNativeHelper.runCommand(cmd);
	    Log.d("zwh", "截取结束");
	}
	
	public static void getAAc(String f, String outfile){
		// -vn drops video and the audio is copied unchanged, so the output extension has to suit
		// the source audio codec.
		String cmd="ffmpeg -i "+f+" -acodec copy -vn "+outfile;
	    FFmpegNativeHelper.runCommand(cmd);
	}
	
	public static void quAudio(String f, String outfile){
		String cmd="ffmpeg -i "+f+" -vcodec copy -an "+outfile;
	    FFmpegNativeHelper.runCommand(cmd);
	}
	
	public static void comBindVideo(String f1, String f2, String outfile){
		// Muxes the streams of both inputs into one file without re-encoding, for example a
		// video-only file plus a separate audio file.
		String cmd="ffmpeg -i "+f1+" -i "+f2+" -vcodec copy -acodec copy "+outfile;
	    FFmpegNativeHelper.runCommand(cmd);
	}
	
	public static void fixAudio(String f, String outfile){
		// Copies the audio through the aac_adtstoasc bitstream filter, which turns ADTS-framed AAC
		// into the form that MP4-style containers store.
		String cmd="ffmpeg -i "+f+" -c:a copy -bsf:a aac_adtstoasc "+outfile;
	    FFmpegNativeHelper.runCommand(cmd);
	}
	
	
	
	
	/**
	 * zhuan leaves the output format to the file extension, while zhuan1 and zhuan3 force WAV and
	 * MP3 with -f.
	 */
	public static void zhuan(String f1, String outfile){
		String cmd="ffmpeg -i "+f1+" "+outfile;
	    FFmpegNativeHelper.runCommand(cmd);
	}
	
	public static void zhuan1(String f1, String outfile){
		String cmd="ffmpeg -i "+f1+" -f wav "+outfile;
	    FFmpegNativeHelper.runCommand(cmd);
	}
	
	public static void zhuan3(String f1, String outfile){
		String cmd="ffmpeg -i "+f1+" -f mp3 "+outfile;
	    FFmpegNativeHelper.runCommand(cmd);
	}
	
}
