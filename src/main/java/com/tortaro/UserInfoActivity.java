/*
 * Shows the stored user's name, nickname and phone, and offers two actions: binding a phone, which
 * opens LoginActivity with isLogin false, and logging out. The views are found and wired once in
 * onCreate, while their text is filled in onResume.
 */
package com.tortaro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortaro.entities.User;
import com.tortaro.local.UserLocal;

/**
 * 个人资料: the stored user; binds a phone through LoginActivity, or logs out.
 */
public class UserInfoActivity extends UserCentreActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContent also wires the back button to finish, so only the two action buttons need
		// listeners here.
		setContent(R.layout.activity_user_info, R.string.user_info);
		findViewById(R.id.bindPhone).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// shown on each resume, so a phone just bound appears on return
		User user = UserLocal.getInstance().getUser();
		// A null or empty phone shows the user_phone_none string instead of a blank.
		String phone = user.getPhone();
		((TextView) findViewById(R.id.name)).setText(getString(R.string.user_name, user.getUsername()));
		((TextView) findViewById(R.id.nickname)).setText(getString(R.string.user_nickname, user.getNickname()));
		((TextView) findViewById(R.id.phone)).setText(getString(R.string.user_phone,
				TextUtils.isEmpty(phone) ? getString(R.string.user_phone_none) : phone));
	}

	@Override
	public void onClick(View v) {
		// Only bindPhone and logout use this listener, so any click that is not bindPhone is taken
		// as logout.
		if (v.getId() == R.id.bindPhone) {
			startActivity(new Intent(this, LoginActivity.class).putExtra("isLogin", false));
		} else {
			// The stored user is cleared before the screen closes.
			UserLocal.getInstance().logout();
			finish();
		}
	}
}
