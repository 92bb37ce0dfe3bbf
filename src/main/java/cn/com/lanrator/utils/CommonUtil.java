/*
 * Stateless static helpers: toasts and alert dialogs, blank and number-format checks, random digit
 * codes, app version and SIM number lookup, dp-to-pixel conversion, and dialling the support line
 * found in a string resource.
 */
package cn.com.lanrator.utils;

import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.jaldevel.android.ActiveMeeting7_cug.R;

public class CommonUtil {

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 提示框，只有确定按钮
	 */
	public static void showInfoDialog(Context context, String message) {
		// The single button only closes the dialog; nothing else happens on confirm.
		new AlertDialog.Builder(context).setTitle(R.string.imm_title).setMessage(message)
				.setPositiveButton(R.string.imm_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static void showInfoDialog(Context context, String message, String title,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).show();
	}

	public static boolean isBlank(String str) {
		// Whitespace-only text counts as blank, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 随机数字串，length位
	 */
	public static String getRandomCode(int length) {
		// Each digit is drawn independently from 0 to 9; a length of 0 or less gives "".
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static String getAppVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// Returns "" instead of null on every failure path, so callers can put it straight
			// into text.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 本机号码（去掉+86），取不到时为null
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM may not report its number, giving null or blank; a missing phone-state
			// permission raises SecurityException, which is caught below.
			String number = tm.getLine1Number();
			if (isBlank(number)) {
				return null;
			}
			if (number.startsWith("+86")) {
				// Removes only the China country code, leaving the bare 11 digits.
				number = number.substring(3);
			}
			return number;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isValidMobiNumber(String number) {
		// Eleven digits in all: a 1, then 3 to 9, then nine more; e.g. a number starting "12" is
		// rejected.
		return number != null && number.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 本平台的会议号（或手机号）全为数字；其他的按第三方会议号处理
	 */
	public static boolean isIacRoomIdFormat(String roomId) {
		// At least one digit is required, so "" is not an IAC id, nor is an id with spaces or
		// dashes.
		return roomId != null && roomId.matches("^\\d+$");
	}

	/**
	 * "yyyy-MM-dd HH:mm"
	 */
	public static String dateTime2StringNotS(Date date) {
		return DateUtils.dateTime2String(date, "yyyy-MM-dd HH:mm");
	}

	public static int dipTopx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 拨打客服热线：号码取自客服热线文字
	 */
	public static void callCompanyTel(Context context) {
		// The first run of at least six characters that starts and ends with a digit is taken,
		// with any dashes kept in the tel: URI; without a match nothing is dialled.
		Matcher matcher = Pattern.compile("\\d[\\d-]{4,}\\d").matcher(
				context.getString(R.string.imm_company_iactive_server_line));
		if (!matcher.find()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + matcher.group()));
		// Starting an activity from a non-Activity context needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
