/*
 * One recharge order, read by Gson from the user/paylog list.
 */
package com.tortaro.entities;

//json 充值订单
public class AppPayLog {
	public int OrderNo;
	public int PayType;
	public int Money;
	public boolean Paid;
	public String CreateDate;
}
