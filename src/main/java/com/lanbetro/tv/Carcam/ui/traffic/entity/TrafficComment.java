/*
 * Wraps a status, a message and a list of comments; each comment can hold its own reply list of
 * the same type, forming a tree.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

import java.util.List;

public class TrafficComment {

	public String ok;
	public String msg;
	public List<Comment> data;

	public static class Comment {
		public String id;
		public String usericon;
		public String nickname;
		public String content;
		public String addtime;
		public String replyid;
		public List<Comment> replyList;
	}
}
