/*
 * Holds a Fastjson-parsed reply: the JSON key "ok" maps to result, and data nests an ImageData
 * whose image variants, time and link are plain strings.
 */
package com.lanbetro.tv.Carcam.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AdImage {

	@JSONField(name="ok")
	public String result;
	public ImageData data;
	public String msg;
	public String from;
	

	public class ImageData{
		public String images;
		public String images_small;
		public String images_hd;
		public String time;
		public String link;
	}
}
