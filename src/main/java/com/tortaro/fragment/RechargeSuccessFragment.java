/*
 * Shows the account name and balance after a recharge, first from locally stored values and then
 * refreshed from the server. prepareData shows a loading dialog and fetches user info on a
 * background thread. The handler then dismisses the dialog, updates the balance text, passes the
 * new totals to CFun.saveMoney and, when the "fromchannel" argument is 1, closes the activity. Two
 * buttons either go back through RechargeActivity or finish the activity.
 */
package com.tortaro.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.RechargeActivity;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppUserInfo;
import com.tortaro.entities.User;
import com.tortaro.entities.ZheStatus;
import com.tortaro.local.UserLocal;
import com.tortaro.utils.CFun;
import com.tortaro.widget.DefaultLoadDialog;

/**
 * 充值成功
 * 
 */
public class RechargeSuccessFragment extends StatefulFragment {

	private static final int HANDLER_INIT = 1;
	
	
	private User user;

	private Dialog dialog;

	private TextView account,balance;

	/**
	 * A value of 1 makes the activity finish as soon as fresh user info arrives.
	 */
	private int fromChannel = 0;

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		fromChannel = getArguments().getInt("fromchannel",0);

		user = UserLocal.getInstance().getUser();
		dialog = new DefaultLoadDialog(getActivity(),
				R.style.loading_dialog);

		account = (TextView) v.findViewById(R.id.account);
		account.setText(Html.fromHtml(getString(R.string.account,user.getNickname())));
		balance = (TextView) v.findViewById(R.id.balance);
		// Local totals fill the balance until the server refresh arrives.
		int totalMoney = UserLocal.getInstance().getMoneyTotal();
		int giveMoney = UserLocal.getInstance().getGiveMoneyTotal();
		String expDate =  UserLocal.getInstance().getExpDate();
		// An empty expiry date shows the money totals; otherwise the expiry text replaces them.
		if (expDate.equals("")){
			balance.setText(Html.fromHtml(getString(R.string.b_balance2,totalMoney,giveMoney)));
		}else{
			balance.setText(String.format(getString(R.string.usercenterbaonian),expDate));
		}

		v.findViewById(R.id.btnBackHome).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((RechargeActivity)getActivity()).back();
					}
				});

		v.findViewById(R.id.btnCenter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		dialog.show();
		getUserInfo();
	}
	
	
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the result goes to the handler unexamined.
				Object status = UserUtils.getUserInfo(user.getId());
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT, status));
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the isFinishing check so that a late reply still closes it.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			// Only a non-null result that is not a ZheStatus is read as AppUserInfo; anything else
			// leaves the local values on screen.
			if (msg.what == HANDLER_INIT && msg.obj!= null && !(msg.obj instanceof ZheStatus)) {
				AppUserInfo info = (AppUserInfo) msg.obj;
				String expDate = info.getExpireDate();
				if (expDate.equals("")){
					balance.setText(Html.fromHtml(getString(R.string.b_balance2,info.getTotalMoney(),info.getTotalGiveMoney())));
				}else{
					balance.setText(String.format(getString(R.string.usercenterbaonian),expDate));
				}
				CFun.saveMoney(info.getTotalMoney(), info.getTotalGiveMoney(),info.getExpireDate());

				if (fromChannel == 1){
					getActivity().finish();
				}
			}
		};
	};

	@Override
	public void onDetach() {
		dialog.dismiss();
		// Drops replies still queued once the fragment is detached.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_success;
	}

}
