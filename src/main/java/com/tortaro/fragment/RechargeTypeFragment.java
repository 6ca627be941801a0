/*
 * Offers the two recharge methods as radio buttons; each tap asks RechargeActivity to open the
 * amount screen with its payment type, 1 or 4, which RechargeDenominationFragmentWeiXin uses to
 * pick Alipay or ipaynow.
 */
package com.tortaro.fragment;

import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.RechargeActivity;

public class RechargeTypeFragment extends StatefulFragment {

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		RadioButton rbZhiFuBao = (RadioButton) view
				.findViewById(R.id.rbZhiFuBao);
		// Html.fromHtml lets markup in the string resource render in the button label.
		rbZhiFuBao.setText(Html.fromHtml(getActivity().getString(R.string.recharge_zhifubao_txt)));
		rbZhiFuBao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((RechargeActivity) getActivity())
						.goToRechargeDenomination(1);
			}
		});

		RadioButton rbWeiXin = (RadioButton) view
				.findViewById(R.id.rbXianZaiWeiXin);
		rbWeiXin.setText(Html.fromHtml(getString(R.string.recharge_weixin_txt)));

		rbWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((RechargeActivity) getActivity())
						.goToRechargeDenomination(4);
			}
		});

		// The shared hint row on this screen shows the choose-type text instead of the type-4 hint
		// used on the amount screen.
		TextView tv_hintContent = (TextView) view.findViewById(R.id.hintContent);
		tv_hintContent.setText(getString(R.string.choose_recharge_type_hint));
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_type;
	}
}
