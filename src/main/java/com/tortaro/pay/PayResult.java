/*
 * Splits the raw answer on ';' and keeps the braced value of the resultStatus part, e.g.
 * "resultStatus={9000};memo={}" gives "9000"; with no such part the status stays null.
 */
package com.tortaro.pay;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}": 9000 paid, 8000 being confirmed,
 * anything else unpaid.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
