/*
 * Persists the login name, password, real name and ID number in a separate SharedPreferences file.
 * Each value is turned into bytes with the platform default charset and stored through
 * Base64.encode. Every reader reverses this with Base64.decode and the same charset. Writers skip
 * a null Context or a null value, and clear removes all four entries together.
 */
package info.ralrovan.personalcreditreportengine.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talk.personalcreditreport.utils.Base64;

public class AccessLoginInfo {
	private static final String KEY_LOGIN_NAME = "login_name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_REAL_NAME = "real_name";
	private static final String KEY_ID_NUMBER = "id_number";

	/**
	 * Kept apart from the AccessData file, so clearing one leaves the other intact.
	 */
	private static final String PREFERENCES_LOGIN_INFO = "com.talk.personalcreditreportsdk.login_info";

	public static void writeLoginName(Context context, String loginName) {
		if(context != null && loginName != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			// Empty strings pass the null check and are stored, unlike AccessData.writeAuthId.
			editor.putString(KEY_LOGIN_NAME, Base64.encode(loginName.getBytes()));
			editor.commit();
		}
	}

	public static void writePassword(Context context, String password) {
		if(context != null && password != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_PASSWORD, Base64.encode(password.getBytes()));
			editor.commit();
		}
	}
	
	public static void writeRealName(Context context, String realName) {
		if(context != null && realName != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_REAL_NAME, Base64.encode(realName.getBytes()));
			editor.commit();
		}
	}
	
	public static void writeIdNumber(Context context, String IdNumber) {
		if(context != null && IdNumber != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_ID_NUMBER, Base64.encode(IdNumber.getBytes()));
			editor.commit();
		}
	}
	
	public static String readLoginName(Context context) {
		// Stays null only when the context is null, which tells callers apart a missing context
		// from an empty stored name.
		String loginName = null;
		if(context != null) {
			loginName = new String();
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			// When nothing was saved, the empty default goes through Base64.decode like any stored
			// value.
			String sb = settings.getString(KEY_LOGIN_NAME, "");
			loginName = new String(Base64.decode(sb));
		}
		return loginName;
	}
	
	public static String readPassword(Context context) {
		// The same pattern as readLoginName: null for a null context, otherwise the decoded value
		// or the decoded empty default.
		String password = null;
		if(context != null) {
			password = new String();
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			String sb = settings.getString(KEY_PASSWORD, "");
			password = new String(Base64.decode(sb));
		}
		return password;
	}
	
	/**
	 * 获取真实姓名
	 */
	public static String readRealName(Context context) {
		String realName = null;
		if(context != null) {
			realName = new String();
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			String sb = settings.getString(KEY_REAL_NAME, "");
			realName = new String(Base64.decode(sb));
		}
		return realName;
	}
	
	public static String readIdNumber(Context context) {
		String IdNumber = null;
		if(context != null) {
			IdNumber = new String();
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			String sb = settings.getString(KEY_ID_NUMBER, "");
			IdNumber = new String(Base64.decode(sb));
		}
		return IdNumber;
	}
	
	public static void clear(Context context) {
		if(context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGIN_INFO, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			// Commits synchronously, so after this call all four readers see only their empty
			// defaults.
			editor.commit();
		}
	}
}
