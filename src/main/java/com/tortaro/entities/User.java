/*
 * A plain holder for the stored user's profile: private fields, each with a setter, and getters
 * for all but uFrom.
 */
package com.tortaro.entities;

/**
 * The stored user; id 0 means no user.
 */
public class User {
	private int id;
	private String username;
	private String nickname;
	private String headportraitUrl;
	private String phone;
	private int uFrom;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadportraitUrl() {
		return headportraitUrl;
	}

	public void setHeadportraitUrl(String headportraitUrl) {
		this.headportraitUrl = headportraitUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Write-only here: the class has no getter for uFrom.
	 */
	public void setuFrom(int uFrom) {
		this.uFrom = uFrom;
	}
}
