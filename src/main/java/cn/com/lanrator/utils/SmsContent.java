/*
 * Observes the message store: on each change it queries the inbox for the newest message, takes
 * its first standalone run of 4 to 8 digits, and writes it into the given EditText on the UI
 * thread.
 */
package cn.com.lanrator.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

/**
 * 短信接收监听：收到新短信时，把最新一条短信中的数字验证码填入输入框。
 * Registered on content://sms/ by the verify screens; needs READ_SMS.
 */
public class SmsContent extends ContentObserver {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * The lookarounds stop a match inside a longer number, so a 9-digit run yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private Activity activity;
	private EditText verifyText;

	public SmsContent(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		String body = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(SMS_INBOX,
					new String[] { "_id", "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(cursor.getColumnIndex("body"));
			}
		} catch (SecurityException e) {
			// 没有读短信权限
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (body == null) {
			return;
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			final String code = matcher.group();
			// onChange runs on the handler's thread, so the view is updated on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					verifyText.setText(code);
					verifyText.setSelection(code.length());
				}
			});
		}
	}
}
