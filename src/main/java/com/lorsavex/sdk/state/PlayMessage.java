/*
 * Pairs a PlayType with an Android Message; both are set at construction and have no setters, so
 * the pairing cannot be changed later.
 */
package com.lorsavex.sdk.state;

import android.os.Message;

import com.lorsavex.sdk.player.PlayType;

/**
 * @see PlayType
 */
public class PlayMessage {

	/** 消息类型  */
	private PlayType playType;
	
	/** 单个消息 */
	private Message message;
	
	public PlayMessage(PlayType type, Message message) {
		this.playType = type;
		this.message = message;
	}

	public PlayType getPlayType() {
		return playType;
	}

	public Message getMessage() {
		return message;
	}
	
}
