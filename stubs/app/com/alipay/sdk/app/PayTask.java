// Stand-in for the outside Alipay SDK's PayTask: no real payment can be made here, so pay()
// always answers "user cancelled" (resultStatus 6001, unpaid). Only test code may set testAnswer
// to make it answer something else (e.g. 9000, paid); the app never sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Answers pay(payInfo) in place of the stand-in; set only by tests. */
	public interface Answer {
		String pay(String payInfo);
	}

	public static volatile Answer testAnswer;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK, so it is called off the UI thread. */
	public String pay(String payInfo) {
		Answer answer = testAnswer;
		if (answer != null) {
			return answer.pay(payInfo);
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
