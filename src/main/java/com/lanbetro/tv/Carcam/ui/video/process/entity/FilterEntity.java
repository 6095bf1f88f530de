/*
 * Plain data holder for one filter: its display name, file path and preview image location.
 */
package com.lanbetro.tv.Carcam.ui.video.process.entity;

public class FilterEntity {
	
	//滤镜名称
	public String name;
	//文件路径
	public String filePath;
	//滤镜预览图地址
	public String srmImg;

}
