/*
 * Runs the recharge steps as fragments in the content view. The type step is added once on first
 * creation. The amount step is pushed on the back stack. The success step replaces it without
 * being stacked.
 */
package com.tortaro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.tortaro.fragment.RechargeDenominationFragmentWeiXin;
import com.tortaro.fragment.RechargeSuccessFragment;
import com.tortaro.fragment.RechargeTypeFragment;

/**
 * 充值: choose the way, then the amount, then the result.
 */
public class RechargeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new RechargeTypeFragment()).commit();
		}
	}

	/**
	 * The chosen way goes to the amount fragment as argument "type"; the step is stacked so back
	 * returns to the choice.
	 */
	public void goToRechargeDenomination(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		show(new RechargeDenominationFragmentWeiXin(), args, true);
	}

	public void goToRechargeSuccess() {
		Bundle args = new Bundle();
		// Passes the opener's "fromchannel" extra on, 0 when absent.
		args.putInt("fromchannel", getIntent().getIntExtra("fromchannel", 0));
		// Popping first undoes the amount step, and the success screen is not stacked, so back
		// from it leaves the activity instead of reopening a form.
		getFragmentManager().popBackStack();
		show(new RechargeSuccessFragment(), args, false);
	}

	private void show(Fragment fragment, Bundle args, boolean canGoBack) {
		fragment.setArguments(args);
		FragmentTransaction t = getFragmentManager().beginTransaction().replace(android.R.id.content, fragment);
		if (canGoBack) {
			t.addToBackStack(null);
		}
		t.commit();
	}

	/** Closes the recharge screen, back to the screen that opened it. */
	public void back() {
		finish();
	}
}
