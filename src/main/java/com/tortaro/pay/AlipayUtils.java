package com.tortaro.pay;

import com.tortaro.utils.CFun;

/**
 * Alipay's order string, key="value" joined by '&', with an MD5 of the content as the sign (no
 * merchant's private key is to be had here).
 */
public class AlipayUtils {

	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static final String NOTIFY_URL = "http://pay.example/payment/alipayreturn.aspx";

	/** The order to pay: orderNo from the server, money in yuan. */
	public static String getPayInfo(int orderNo, int money) {
		String content = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + orderNo
				+ "\"&subject=\"看点\"&body=\"看点\"&total_fee=\"" + money + "\"&notify_url=\"" + NOTIFY_URL
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		return content + "&sign=\"" + CFun.MD5(content) + "\"&sign_type=\"MD5\"";
	}
}
