/*
 * Lets the user pick a recharge amount and pays it by one of two routes chosen by the "type"
 * argument: 4 uses the ipaynow plugin and 1 uses the Alipay SDK. Tapping an amount sets money and
 * requests a new order on a background thread. The resulting ZheStatus comes back through the
 * handler to parseZheStatus, which either builds, MD5-signs (GetMessage) and submits an ipaynow
 * message, or runs Alipay's PayTask on another thread. Results return through onIpaynowTransResult
 * or the HANDLER_ALIPAY message, and success moves to RechargeActivity.goToRechargeSuccess. md5Key
 * and mPreSign carry state between steps, so creatPayMessage must run before the pre-sign message
 * is generated and signed.
 */
package com.tortaro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.RechargeActivity;
import com.tortaro.comp.MyLoading;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.ZheStatus;
import com.tortaro.local.UserLocal;
import com.tortaro.pay.AlipayUtils;
import com.tortaro.pay.PayResult;
import com.tortaro.utils.CFun;
import com.tortaro.widget.LoadDialog;
import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 充值金额和充值方式选择
 * 
 */
public class RechargeDenominationFragmentWeiXin extends StatefulFragment
		implements  ReceivePayResult,View.OnClickListener{

	/**
	 * Copied into each pre-sign message as appId by creatPayMessage.
	 */
	private static final String mAppID = "YOUR_IPAYNOW_APP_ID";
	private static final int HANDLER_CREATE_ORDER = 1;

	/**
	 * Static, so all instances share it; overwritten from the server's errRemark on each
	 * successful type-4 order and read by GetMessage as the MD5 signing key.
	 */
	private static String md5Key = "";

	private IpaynowPlugin mIpaynowplugin;

	private IpaynowLoading mLoadingDialog;

	private static final int HANDLER_WXPPAY = 2;
	private static final int HANDLER_ALIPAY = 3;

	private Context context;

	/**
	 * Reused for every order; creatPayMessage overwrites its fields before each
	 * generatePreSignMessage call.
	 */
	private PreSignMessageUtil mPreSign = new PreSignMessageUtil();

	private Dialog dialog;
	/**
	 * type picks the payment route (4 or 1, defaulting to 4); money holds the amount from the last
	 * tapped button.
	 */
	private int type, money;

	@Override
	protected void initViews(View v) {
		super.initViews(v);

		context = getActivity();

		mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
		mIpaynowplugin.unCkeckEnvironment(); // 不做环境检测

		// 使用自定义加载页面
		mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());
		// The hint row is shown only for type 4.
		View hintLayout = v.findViewById(R.id.hintLayout);
		TextView tv_hintContent = (TextView) hintLayout.findViewById(R.id.hintContent);
		type = getArguments().getInt("type", 4);
		if (type == 4) {
			hintLayout.setVisibility(View.VISIBLE);
			tv_hintContent.setText(getString(R.string.recharge_weixin_txt));
		} else {
			hintLayout.setVisibility(View.GONE);
		}
		v.findViewById(R.id.money_365).setOnClickListener(this);
		v.findViewById(R.id.money_500).setOnClickListener(this);
		v.findViewById(R.id.money_30).setOnClickListener(this);
		v.findViewById(R.id.money_50).setOnClickListener(this);
		v.findViewById(R.id.money_100).setOnClickListener(this);
		v.findViewById(R.id.money_200).setOnClickListener(this);
		// Shown while the order is being created, and dismissed by parseZheStatus or onDetach.
		dialog = new LoadDialog(getActivity(), R.style.dialog);
	}

	/**
	 * Created with no Looper argument, so messages run on the thread that built the fragment,
	 * which lets results from worker threads update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A result that arrives once the fragment is finishing only closes the dialog.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			if (msg.what == HANDLER_CREATE_ORDER) {
				ZheStatus status = (ZheStatus) msg.obj;
				parseZheStatus(status);
			} else if (msg.what == HANDLER_ALIPAY) {
				parseAlipayData((String) msg.obj);
			}
		};
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_denomination_weixin;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.money_30:
				money = 30;
				break;
			case R.id.money_50:
				money = 50;
				break;
			case R.id.money_100:
				money = 100;
				break;
			case R.id.money_200:
				money = 200;
				break;
			case R.id.money_365:
				money = 365;
				break;
			case R.id.money_500:
				money = 500;
				break;
			default:
		}
		// Each tap starts a new order with the money value just set.
		creatNewOrder();
	}

	/**
	 * 新建正规订单
	 */
	private void creatNewOrder() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; a null status is passed on as-is and reported as a
				// network error later.
				ZheStatus status = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(), type, money);
				// what 1 is HANDLER_CREATE_ORDER.
				handler.sendMessage(handler.obtainMessage(1, status));
			}
		}).start();
	}

	private void parseZheStatus(ZheStatus status) {
		if (status == null) {
			showToast(R.string.error_not_network);
		} else {
			if (status.getErrStatus() != 200) {
				showToast(status.getErrorMessage());
			} else {
				// Other type values pass the status check but start no payment.
				if (type == 4) {
					String objCode = String.valueOf(status.getObjCode());
					int money = this.money;
					// Must be set before GetMessage runs, since the signing key is read from this
					// static field.
					md5Key = status.getErrRemark();
					// Fills mPreSign before generatePreSignMessage serializes it.
					creatPayMessage(objCode, money);
					GetMessage getMessage = new GetMessage();
					getMessage.execute(mPreSign.generatePreSignMessage());
				} else if (type == 1) {
					alipay(status.getObjCode(), money);
				}
			}
		}
		// Dismissed on every path; the ipaynow flow continues with the plugin's own loading view.
		dialog.dismiss();
	}

	/** PayTask.pay blocks until the payment flow ends, so it runs off the UI thread, as in Read. */
	private void alipay(int orderNo, int money) {
		final String payInfo = AlipayUtils.getPayInfo(orderNo, money);
		final PayTask alipay = new PayTask(getActivity());
		new Thread(new Runnable() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(HANDLER_ALIPAY, alipay.pay(payInfo)));
			}
		}).start();
	}

	private void parseAlipayData(String result) {
		// A null or empty result leaves resultStatus null, which falls through to the failure
		// toast.
		String resultStatus = TextUtils.isEmpty(result) ? null : new PayResult(result).getResultStatus();
		// "9000" counts as paid, "8000" as pending, and anything else as failed.
		if (TextUtils.equals(resultStatus, "9000")) {
			showToast("支付成功");
			((RechargeActivity) getActivity()).goToRechargeSuccess();
		} else {
			showToast(TextUtils.equals(resultStatus, "8000") ? "支付结果确认中" : "支付失败");
		}
	}

	private void creatPayMessage(String orderNo, int money) {
		mPreSign.appId = mAppID;
		mPreSign.mhtOrderNo = orderNo;
		mPreSign.mhtOrderName = "看点";
		// The amount is money times 100 as a string, so a 30 tap sends "3000".
		mPreSign.mhtOrderAmt = String.valueOf(money * 100);
		mPreSign.mhtOrderDetail = "看点";
		// A 14-digit local timestamp in yyyyMMddHHmmss form.
		mPreSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		mPreSign.mhtReserved = "123";
		mPreSign.notifyUrl = "http://pay.example/payment/weixinreturn.aspx";
		mPreSign.mhtOrderType = "01";

		mPreSign.mhtCurrencyType = "156";

		mPreSign.mhtOrderTimeOut = "3600";

		mPreSign.mhtCharset = "UTF-8";
		mPreSign.payChannelType = "13";
		mPreSign.consumerId = "456123";
		mPreSign.mhtSubAppId = "";
		mPreSign.consumerName = "";

		// 指定付款方式
		mPreSign.mhtLimitPay = "no_credit";
	}

	/**
	 * 对预签名消息做MD5签名
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... presignMessage) {
			// Signs the pre-sign text joined to md5Key by "&"; the key itself is not put into the
			// returned message.
			String sign = CFun.MD5(presignMessage[0] + "&" + md5Key);
			sign = "mhtSignature=" + sign + "&mhtSignType=MD5";
			// The result is the original text plus "&mhtSignature=<md5>&mhtSignType=MD5".
			return presignMessage[0] + "&" + sign;
		}

		@Override
		protected void onPostExecute(String message) {
			mLoadingDialog.dismiss();
			// 对保留字段做URL编码
			if ((!TextUtils.isEmpty(mPreSign.mhtReserved)) && message.contains(mPreSign.mhtReserved)) {
				// Encoding happens after signing, so the signature covers the raw reserved value.
				message = message.replace(mPreSign.mhtReserved, URLEncoder.encode(mPreSign.mhtReserved));
			}
			Log.i("TAG", message);
			mIpaynowplugin
					.setCustomLoading(mLoadingDialog) // 自定义加载界面
					.setCallResultReceiver(RechargeDenominationFragmentWeiXin.this) // 接收支付结果
					.pay(message); // 调用支付
		}
	}

	@Override
	public void onDetach() {
		dialog.dismiss();
		// Removing queued messages drops results not yet handled; a message posted later by a
		// still-running thread meets the isFinishing check instead.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode; // 应答码,00：成功
		String errorCode = responseParams.errorCode; // 错误代码
		String respMsg = responseParams.respMsg; // 错误原因
		StringBuilder loggerMsg = new StringBuilder();
		// "00" is the only code that opens the success screen; every other code only shows a
		// status toast.
		if (respCode.equals("00")) {
			loggerMsg.append("交易状态:成功");
			((RechargeActivity)getActivity()).goToRechargeSuccess();
		} else if (respCode.equals("02")) {
			loggerMsg.append("交易状态:取消");
		} else if (respCode.equals("01")) {
			loggerMsg.append("交易状态:失败");
			loggerMsg.append("\n");
			loggerMsg.append("错误码:").append(errorCode).append("原因:" + respMsg);
		} else if (respCode.equals("03")) {
			loggerMsg.append("交易状态:未知");
			loggerMsg.append("\n");
			loggerMsg.append("原因:" + respMsg);
		} else {
			loggerMsg.append("respCode=").append(respCode).append("\n");
			loggerMsg.append("respMsg=").append(respMsg);
		}
		showToast("onIpaynowTransResult:" + loggerMsg.toString());
		showToast(loggerMsg.toString());
	}
}
