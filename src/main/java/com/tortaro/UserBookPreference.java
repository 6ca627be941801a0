/*
 * Stores the reading preference from two buttons and closes the screen at once.
 */
package com.tortaro;

import android.os.Bundle;
import android.view.View;

import com.tortaro.local.CommonLocal;

/**
 * 书籍偏好: 男生 / 女生 picks the books recommended and the default avatar.
 */
public class UserBookPreference extends UserCentreActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_user_book_preference, R.string.user_book_preference);
		findViewById(R.id.male).setOnClickListener(this);
		findViewById(R.id.female).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The female button stores 2, and any other click (the male button) stores 1.
		CommonLocal.getInstance().setSex(v.getId() == R.id.female ? 2 : 1);
		finish();
	}
}
