/*
 * Sorts VideoInfo objects newest first by comparing their gettime values with the operands
 * swapped.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.util.Comparator;

/**
 * 按时间从新到旧排序视频
 */
public class OnlineVideoComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		VideoInfo lt=(VideoInfo)lhs;
		VideoInfo rt=(VideoInfo)rhs;
		return rt.gettime().compareTo(lt.gettime());
	}

}
