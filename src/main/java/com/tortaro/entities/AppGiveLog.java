/*
 * One gift-coin record, read by Gson from the user/givelog list.
 */
package com.tortaro.entities;

//json 赠币记录
public class AppGiveLog {
	public String Title;
	public int Money;
	public String CreateDate;
}
