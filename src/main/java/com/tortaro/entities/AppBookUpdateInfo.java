/*
 * One shelved book's entry from the updates call; the getters only return the public fields.
 */
package com.tortaro.entities;

//json 书架更新信息
public class AppBookUpdateInfo {
	public int bId;
	public int StatusOver;
	public int LastChapterId;

	public int getbId() {
		return bId;
	}

	public int getStatusOver() {
		return StatusOver;
	}

	public int getLastChapterId() {
		return LastChapterId;
	}
}
