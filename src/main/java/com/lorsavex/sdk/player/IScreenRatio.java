/*
 * Declares the ratio codes that setScreenRatio accepts. 0 picks the best-fitting proportion, 1
 * fills the screen, and 2 to 6 force fixed aspect ratios from 16x9 down to 9x16.
 */
package com.lorsavex.sdk.player;

public interface IScreenRatio {
	
	/**
	 * 最适宜比例
	 */
	public static final int TYPE_PLAYER_RATIO_PROP_BEST = 0;
	
	/**
	 * 铺满全屏
	 */
	public static final int TYPE_PLAYER_RATIO_PROP_FULL = 1;
	
	/**
	 * 16X9的比例
	 */
	public static final int TYPE_PLAYER_RATIO_PROP_16X9 = 2;
	
	/**
	 * 5X4的比例
	 */
	public static final int TYPE_PLAYER_RATIO_PROP_5X4 = 3;
	
	/**
	 * 4x3的比例
	 */
	public static final int TYPE_PLAYER_RATIO_PROP_4X3 = 4;
	
	/**
	 * 3X4的比例
	 */
	public static final int TYPE_PLAYER_RATIO_PROP_3X4 = 5;
	
	/**
	 * 9X16的比例
	 */
	public static final int TYPE_PLAYER_RATIO_PROP_9X16 = 6;
	
	/**
	 * 设置输出的画面视频比例
	 */
	public void setScreenRatio(int ratio);
}
