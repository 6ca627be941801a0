package com.tortaro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS store: on a change, the 5-digit code of the newest received SMS goes to the
 * handler as message what, obj the code.
 */
public class SmsContent extends ContentObserver {
	private Handler handler;
	private Context context;
	private int what;

	public SmsContent(Handler handler, Context context, int what) {
		super(handler);
		this.handler = handler;
		this.context = context;
		this.what = what;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null)
			return;
		if (cursor.moveToFirst()) {
			Matcher m = Pattern.compile("(?<!\\d)\\d{5}(?!\\d)").matcher(cursor.getString(0));
			if (m.find())
				handler.obtainMessage(what, m.group()).sendToTarget();
		}
		cursor.close();
	}
}
