/*
 * Persists the cached report HTML and the two timestamps sent with report requests, all in one
 * SharedPreferences file. Each writer ignores a null context or value and commits synchronously.
 * Readers default the timestamps to "0" and the HTML to null, and clear removes all three keys
 * together.
 */
package info.ralrovan.personalcreditreportengine.special;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessSpecialData {
	
	private final static String PREFERENCES_DATA = "com.talk.personalcreditreportsdk.special.DATA";
	private static final String KEY_URL_TIME_STAMP = "KEY_URL_TIME_STAMP";
	private static final String KEY_HTML_TIME_STAMP = "KEY_HTML_TIME_STAMP";
	private static final String KEY_HTML_DATA = "KEY_HTML_DATA";
	
	public static void writeUrlTimeStamp(Context context, String data) {
		if (context == null || data == null) {
			return;
		}
		// Every method opens the same named file with the same mode, so readers see what the
		// writers committed.
		SharedPreferences sharedPre = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString(KEY_URL_TIME_STAMP, data);
		// commit blocks until the value is stored, so a read right after returns the new value.
		editor.commit();
	}
	
	/**
	 * Needs a non-null context; returns "0" until a timestamp has been written, and that value is
	 * what the engine sends on the first URL request.
	 */
	public static String readUrlTimeStamp(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		return sharedPre.getString(KEY_URL_TIME_STAMP, "0");
	}
	
	public static void writeHtmlTimeStamp(Context context, String data) {
		if (context == null || data == null) {
			return;
		}
		SharedPreferences sharedPre = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString(KEY_HTML_TIME_STAMP, data);
		editor.commit();
	}
	
	/**
	 * Needs a non-null context; returns "0" until the HTML request has saved a timestamp.
	 */
	public static String readHtmlTimeStamp(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		return sharedPre.getString(KEY_HTML_TIME_STAMP, "0");
	}
	
	public static void writeHtmlData(Context context, String data) {
		if (context == null || data == null) {
			return;
		}
		SharedPreferences sharedPre = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString(KEY_HTML_DATA, data);
		editor.commit();
	}
	
	public static String readHtmlData(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		// Defaults to null rather than "0", so a caller can tell that no HTML has been cached yet.
		return sharedPre.getString(KEY_HTML_DATA, null);
	}
	
	/**
	 * 清空数据
	 */
	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences sharedPre = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPre.edit();
		// Removing every key also resets both timestamps, so the next reads return "0" and null.
		editor.clear();
		editor.commit();
	}
}
