/*
 * BookDetailUtils chooses this type when a chapter answer holds a Price key.
 */
package com.tortaro.entities;

//json 订购VIP章节所需信息
public class AppBookingInfo {
	public String Title;
	public int Words;
	public int Price;
	public int MoneyAvailable;
	public int MoneyGiveAvailable;
}
