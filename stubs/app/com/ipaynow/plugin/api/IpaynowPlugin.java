// Stand-in for the outside ipaynow payment plugin: no real payment can be made here, so pay()
// always answers unpaid through the receiver ("01" failed when the message is not signed, else
// "02" cancelled). Only test code may set testAnswer to make it answer something else (e.g. "00",
// paid); the app never sets it.
package com.ipaynow.plugin.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {

	/** Answers pay(payData) in place of the stand-in; set only by tests. */
	public interface Answer {
		ResponseParams pay(String payData);
	}

	public static volatile Answer testAnswer;

	private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

	private Context context;
	private IpaynowLoading loading;
	private ReceivePayResult receiver;

	public static IpaynowPlugin getInstance() {
		return INSTANCE;
	}

	public IpaynowPlugin init(Context context) {
		this.context = context;
		return this;
	}

	/** The real plugin checks the phone's payment apps; there are none to check here. */
	public void unCkeckEnvironment() {
	}

	/** A plain dialog with a spinner. */
	public IpaynowLoading getDefaultLoading() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(new ProgressBar(context));
		return new IpaynowLoading() {
			public void show() {
				dialog.show();
			}

			public void dismiss() {
				dialog.dismiss();
			}
		};
	}

	public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
		this.loading = loading;
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	/** Shows the loading screen, then hands the result to the receiver on the main thread. */
	public void pay(final String payData) {
		final IpaynowLoading shown = loading;
		final ReceivePayResult target = receiver;
		if (shown != null) {
			shown.show();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Answer answer = testAnswer;
				ResponseParams result;
				if (answer != null) {
					result = answer.pay(payData);
				} else if (payData == null || !payData.contains("mhtSignature=")) {
					result = new ResponseParams("01", "PE007", "签名缺失");
				} else {
					result = new ResponseParams("02", "", "用户取消支付");
				}
				if (shown != null) {
					shown.dismiss();
				}
				if (target != null) {
					target.onIpaynowTransResult(result);
				}
			}
		});
	}
}
