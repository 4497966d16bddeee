package org.selrivo;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvorio.wsy.GlobalConst;
import com.elvorio.wsy.UtilsMe;
import com.elvorio.wsy.myglobal;

import java.util.Calendar;

public class MyUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The start of today (local time) in milliseconds.
	 */
	public static long getTodayTimestamp() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Keeps the signed-in user's phone and password for the next sign-in.
	 */
	public static void saveUserPasswordInfo(Context context) {
		myglobal app = (myglobal) context.getApplicationContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("user_phone", app.user.getUserPhone());
		editor.putString("user_password", app.user.getUserPassword());
		editor.commit();
	}

	public static void clearUserPassword(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.remove("user_password");
		editor.commit();
	}

	public static void processLogout(Context context) {
		UtilsMe.setIsLogin(context, false);
		((myglobal) context.getApplicationContext()).user = null;
	}
}
