/*
 * Lets the user send a feedback text. A click trims the input and, if anything is left, calls
 * send(). request then passes the kept text to UserFeedBack with the user id, and onResult toasts
 * and closes the screen.
 */
package com.tortaro;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tortaro.comp.UserUtils;

/**
 * 意见反馈: sends the text to the server; empty text is refused.
 */
public class FeedBackActivity extends UserCentreActivity {

	/**
	 * A field, because request only receives the user id and must read the text captured at click
	 * time.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_feedback, R.string.user_feedback);
		final EditText text = (EditText) findViewById(R.id.content);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = text.getText().toString().trim();
				// Input of only whitespace trims to empty and never reaches send().
				if (content.length() == 0) {
					showToast(getString(R.string.user_feedback_empty));
				} else {
					send();
				}
			}
		});
	}

	@Override
	protected Object request(int uId) {
		return UserUtils.FeedBack(uId, content);
	}

	@Override
	protected void onResult(Object result) {
		showToast(getString(R.string.user_feedback_ok));
		finish();
	}
}
