/*
 * Classifies number strings by their first two digits, reads SIM, line and network details from
 * the TelephonyManager system service, reads the Android ID from secure settings, and starts a
 * direct call. Each telephony getter fetches the service anew and returns its value unchanged,
 * except the two operator getters. These fall back to the network value when the SIM value is
 * empty.
 */
package com.lorlezo.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handy and common phone utility methods
 */
public class PhoneUtils {

	private PhoneUtils() {

	}

	public static boolean isLorlezoNumber(String phone) {
		// Matches a 9, then a 1 or 6, then six digits, as in "91234567". find with a start anchor
		// but no end anchor means trailing extra characters, as in "912345678", still match, while
		// a leading "+" or space fails.
		String pattern = "^[9][16]\\d{6}";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(phone);
		return m.find();
	}
	public static boolean isMobicomNumber(String phone) {
		// The class [9345] allows 99, 93, 94 and 95 as the first two digits.
		String pattern = "^[9][9345]\\d{6}";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(phone);
		return m.find();
	}
	public static boolean isUnitelNumber(String phone) {
		String pattern = "^[8][89]\\d{6}";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(phone);
		return m.find();
	}
	public static boolean isGMobileNumber(String phone) {
		String pattern = "^[9][8]\\d{6}";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(phone);
		return m.find();
	}
	/**
	 * Return the subscriber ID of the SIM
	 */
	public static String getSubscriberId(Context ctx) {
		TelephonyManager mngr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mngr.getSubscriberId();
	}

	public static String getPhoneNumber(Context ctx) {
		TelephonyManager mngr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mngr.getLine1Number();
	}

	public static String getSimCardSerial(Context ctx) {
		TelephonyManager mngr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mngr.getSimSerialNumber();
	}

	public static String getSimOperatorName(Context ctx) {
		TelephonyManager mngr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String retval = mngr.getSimOperatorName();
		// Falls back to the network operator name when the SIM-side name is null or empty.
		if (Utils.isEmpyOrNull(retval))
			retval = mngr.getNetworkOperatorName();
		return retval;
	}

	public static String getSimOperator(Context ctx) {
		TelephonyManager mngr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String retval = mngr.getSimOperator();
		if (Utils.isEmpyOrNull(retval))
			retval = mngr.getNetworkOperator();
		return retval;
	}

	public static String getAndroidDeviceId(Context ctx) {
		// Concatenating with "" turns a null setting into the text "null" instead of null.
		String android_id = ""
				+ Settings.Secure.getString(ctx.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		return android_id;
	}

	public static void makeCall(Context ctx, String phoneNumber) {
		String phoneCallUri = "tel:" + phoneNumber;
		// ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
		// permission. The number is appended after "tel:" without encoding.
		Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
		phoneCallIntent.setData(Uri.parse(phoneCallUri));
		ctx.startActivity(phoneCallIntent);
	}
	
}
