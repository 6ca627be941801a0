package com.tortaro;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortaro.entities.ZheStatus;
import com.tortaro.local.UserLocal;

/**
 * Base of the user-centre screens: a title with a back button, and one server call (request) made
 * on a worker thread whose answer reaches onResult on the main thread. A failed request (null)
 * or a refusal (ZheStatus other than 200) is shown as a toast instead.
 */
public abstract class UserCentreActivity extends Activity {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.obj == null) {
				showToast(getString(R.string.error_not_network));
			} else if (msg.obj instanceof ZheStatus && ((ZheStatus) msg.obj).getErrStatus() != 200) {
				showToast(((ZheStatus) msg.obj).getErrorMessage());
			} else {
				onResult(msg.obj);
			}
		}
	};

	protected void setContent(int layoutId, int titleId) {
		setContentView(layoutId);
		((TextView) findViewById(R.id.title)).setText(titleId);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void send() {
		final int uId = UserLocal.getInstance().getUser().getId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, request(uId)));
			}
		}).start();
	}

	/** The server call, on a worker thread. */
	protected Object request(int uId) {
		return null;
	}

	protected void onResult(Object result) {
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
