/*
 * Gson reads the user/notes answer's Cmd field, and getCmd returns it.
 */
package com.tortaro.entities;

//json 未读消息数
public class AppNoteTotal {
	public int Cmd;

	public int getCmd() {
		return Cmd;
	}
}
