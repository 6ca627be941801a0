// Stand-in for the outside ipaynow plugin's pre-sign message builder (see IpaynowPlugin for why):
// builds the real key=value&... string the merchant signs.
package com.ipaynow.plugin.utils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {
	public String appId, mhtOrderNo, mhtOrderName, mhtOrderAmt, mhtOrderDetail, mhtOrderStartTime,
			mhtReserved, notifyUrl, mhtOrderType, mhtCurrencyType, mhtOrderTimeOut, mhtCharset,
			payChannelType, consumerId, mhtSubAppId, consumerName, mhtLimitPay;

	/** The set fields as key=value joined by '&', sorted by key; empty fields are left out. */
	public String generatePreSignMessage() {
		Map<String, String> fields = new TreeMap<String, String>();
		try {
			for (Field f : PreSignMessageUtil.class.getFields()) {
				String value = (String) f.get(this);
				if (value != null && value.length() > 0) {
					fields.put(f.getName(), value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
