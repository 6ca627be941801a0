/*
 * Holds the user answer of the user/info call and of the code login. Gson reads it into public
 * fields, and the getters return them unchanged.
 */
package com.tortaro.entities;

//json 用户信息
public class AppUserInfo {
	public int uId;
	public String uName;
	public String niceName;
	public String uPhone;
	public int uFrom;
	public String LogoUrl;
	public int TotalMoney;
	public int TotalGiveMoney;
	/**
	 * Gson creates this class through its no-argument constructor, so this initializer runs. When
	 * the answer has no ExpireDate key, the field stays an empty string rather than null.
	 */
	public String ExpireDate = "";

	public int getuId() {
		return uId;
	}

	public String getuName() {
		return uName;
	}

	public String getniceName() {
		return niceName;
	}

	public String getuPhone() {
		return uPhone;
	}

	public int getuFrom() {
		return uFrom;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public int getTotalMoney() {
		return TotalMoney;
	}

	public int getTotalGiveMoney() {
		return TotalGiveMoney;
	}

	public String getExpireDate() {
		return ExpireDate;
	}
}
