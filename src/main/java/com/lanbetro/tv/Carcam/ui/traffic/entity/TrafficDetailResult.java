/*
 * Wraps a status, a message and one detail record that bundles a SquareEntity, Like entries,
 * comments and an islike integer.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import java.util.List;

public class TrafficDetailResult {
	public String ok;
	public String msg;
	public DetailData data;

	public class DetailData {
		public SquareEntity info;
		public List<Like> like;
		public List<TrafficComment.Comment> comment;
		public int islike;
	}

}
