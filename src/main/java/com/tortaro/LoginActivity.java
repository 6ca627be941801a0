package com.tortaro;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.tortaro.fragment.InputCaptchaFragment;
import com.tortaro.fragment.InputPhoneFragment;

/**
 * Phone login: the phone step, then the SMS code step. Extra "isLogin" (default true); false binds
 * the phone to the current user instead.
 */
public class LoginActivity extends Activity {
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLogin = getIntent().getBooleanExtra("isLogin", true);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, withArgs(new InputPhoneFragment(), null)).commit();
		}
	}

	/** Shows the code step for phone; back returns to the phone step. */
	public void goToLogin(String phone) {
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, withArgs(new InputCaptchaFragment(), phone))
				.addToBackStack(null).commit();
	}

	private Fragment withArgs(Fragment fragment, String phone) {
		Bundle args = new Bundle();
		args.putBoolean("isLogin", isLogin);
		args.putString("phone", phone);
		fragment.setArguments(args);
		return fragment;
	}
}
