/*
 * Holds one category as a numeric id and a display name.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

/**
 * 分类实体类
 */
public class SquareType {

	public int id;
	public String name;

}
