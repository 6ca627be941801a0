package com.tortaro;

import android.os.Bundle;
import android.view.View;

import com.tortaro.comp.UserUtils;
import com.tortaro.entities.ZheStatus;

/**
 * 签到: today's sign-in; the server credits gift coins once a day and refuses a second try.
 */
public class SignActivity extends UserCentreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_sign, R.string.user_sign);
		findViewById(R.id.sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected Object request(int uId) {
		return UserUtils.Sign(uId);
	}

	@Override
	protected void onResult(Object result) {
		showToast(getString(R.string.user_sign_ok, ((ZheStatus) result).getObjCode()));
	}
}
