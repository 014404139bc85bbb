/*
 * Keeps the SDK's persisted state in one SharedPreferences file: the start method, a rolling
 * request counter, the DVC flag, the expected report time, the report status, the app key, a
 * timestamp, the auth id and the report body. Each write opens the file, puts one value and
 * commits synchronously. Each read returns a fixed default when the key is absent. All writers
 * skip a null Context, but readRequestId, readReportStatus, readAppKey, readTimeStamp, readAuthId
 * and readReport call it directly, so those need a non-null Context. clear wipes every key in the
 * file at once.
 */
package info.ralrovan.personalcreditreportengine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talk.personalcreditreport.utils.Base64;

public class AccessData {
	private static final String KEY_REPORT_DATA = "report_data";
	private static final String KEY_REQUEST_ID = "request_id";
	private static final String KEY_REPORT_STATUS = "report_status";
	private static final String KEY_REPORT_PROCESSING_TIME = "report_processing_time";

	/**
	 * Every key in this class lives in this one preference file, so renaming it leaves values
	 * already written under the old name unreachable.
	 */
	private static final String PREFERENCES_DATA = "com.talk.personalcreditreportsdk.DATA";
	private static final String KEY_APP_KEY = "app_key";
	private static final String KEY_TIME_STAMP = "KEY_TIME_STAMP";
	private static final String KEY_AUTH_ID = "auth_id";
	/** 启动SDK的方式 */
	private static final String KEY_LAST_SDKSTARTMETHOD = "sdkStartMethod";
	
	private static final String KEY_DVC_STATE = "DVC_STATE";

    public static void writeSdkStartMethod(Context context, String sdkStartMethod) {
        if (context != null) {
            // commit blocks until the value is written out; its boolean result is not checked.
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES_DATA, Context.MODE_APPEND);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_LAST_SDKSTARTMETHOD, sdkStartMethod);
            editor.commit();
        }
    }  
    
    public static String readSdkStartMethod(Context context) {
        // An empty string is returned both for a null context and when no method was ever stored.
        String sdkStartMethod = "";
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES_DATA, Context.MODE_APPEND);
            sdkStartMethod = settings.getString(KEY_LAST_SDKSTARTMETHOD, "");
        }
        return sdkStartMethod;
    }   
	
	/**
	 * 写入最新requst_id
	 */
	public static synchronized void writeRequestId(Context context, int requestId) {
		// Synchronized on the class, so a write cannot interleave with the read-increment-write in
		// readRequestId.
		if(context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(KEY_REQUEST_ID, requestId);
			editor.commit();
		}
	}
	
	/**
	 * 读取并递增requst_id
	 */
	public static synchronized int readRequestId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
	    // A missing key starts the counter at 0, so the first call after install or clear returns
	    // 1.
	    int requestId = settings.getInt(KEY_REQUEST_ID, 0);
	    
	    // For example, a stored 5 becomes 6, and 6 is both persisted and returned. Past
	    // Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE.
	    requestId++;
		// writeRequestId locks the same class monitor. The lock is reentrant, so the whole
		// read-increment-write stays atomic against other callers of these two methods in this
		// process.
		writeRequestId(context, requestId);
	    return requestId;
	}
	
	public static void writeDVCState(Context context, boolean DVCState) {
		if(context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(KEY_DVC_STATE, DVCState);
			editor.commit();
		}
	}
	
	public static boolean readDVCState(Context context) {
		// Stays false when the context is null or the flag was never written.
		boolean DVCState = false;
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			DVCState = settings.getBoolean(KEY_DVC_STATE, false);
		}
		return DVCState;
	}	

	/**
	 * 写入报告预计生成时间
	 */
	public static void writeReportProcessingTime(Context context, long time) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(KEY_REPORT_PROCESSING_TIME, time);
			editor.commit();
		}
	}

	/**
	 * 读取报告预计生成时间
	 */
	public static long readReportProcessingTime(Context context) {
		// 0 means both no context and never written; the unit is whatever the caller stored.
		long time = 0;
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			time = settings.getLong(KEY_REPORT_PROCESSING_TIME, 0);
		}
		return time;
	}

	/**
	 * Saved by name through toString and restored with valueOf, so renaming or removing a constant
	 * makes a previously saved status unreadable.
	 */
	public enum ReportStatus {
		/** 未登录 */
		LOGOUT,
		/** 已登录，但没有资信报告 */
		LOGGED_NONE_REPORT,
		/** 已登录，有资信报告 */
		LOGGED_REPORT_CREATED,
		/** 已登录，资信报告正在生成 */
		LOGGED_REPORT_CREATING, 
		/** 已登录，资信报告已过期 */
		LOGGED_REPORT_OLD, 
		/** 已登录，没有资信信息和资信报告 */
		LOGGED_NONE_CREDIT_INFO
	};

	/**
	 * 写入报告状态
	 */
	public static void writeReportStatus(Context context, ReportStatus reportStatus) {
		// A null status is ignored, not used to erase the stored one.
		if (context != null && reportStatus != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_REPORT_STATUS,  reportStatus.toString());
			editor.commit();
		}
	}

	/**
	 * 读取报告状态
	 */
	public static ReportStatus readReportStatus(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		// An absent key yields LOGOUT. valueOf throws IllegalArgumentException if the stored text
		// is not an exact constant name.
		return ReportStatus.valueOf(settings.getString(KEY_REPORT_STATUS,
				ReportStatus.LOGOUT.toString()));
	}
	
	public static void writeAppKey(Context context, String value) {
		// Null is skipped, but an empty string is stored and later returned as is.
		if (context != null && value != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_APP_KEY, value);
			editor.commit();
		}
	}

	public static String readAppKey(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		return settings.getString(KEY_APP_KEY, "");
	}
	
	public static void writeTimeStamp(Context context, String value) {
		if (context != null && value != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_TIME_STAMP, value);
			editor.commit();
		}
	}

	public static String readTimeStamp(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		// The default is the string "0", not empty, so parsing it as a number before any write
		// yields 0.
		return settings.getString(KEY_TIME_STAMP, "0");
	}

	public static void writeAuthId(Context context, String value) {
		// TextUtils.isEmpty rejects both null and "", so an empty id never overwrites a stored
		// one.
		if (context != null && !TextUtils.isEmpty(value)) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_AUTH_ID, value);
			editor.commit();
		}
	}
	
	/**
	 * @return 身份认证ID
	 */
	public static String readAuthId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		return settings.getString(KEY_AUTH_ID, "");
	}

	/**
	 * 写入资信报告
	 */
	public static void writeReport(Context context, String report) {
		if (context != null && !TextUtils.isEmpty(report)) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			// The text is turned into bytes with the platform default charset and stored through
			// Base64.encode. readReport reverses both steps with the same charset, so the two
			// methods must change together.
			editor.putString(KEY_REPORT_DATA, Base64.encode(report.getBytes()));
			editor.commit();
		}
	}

	/**
	 * 读取资信报告
	 */
	public static String readReport(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_DATA, Context.MODE_APPEND);
		String sb = settings.getString(KEY_REPORT_DATA, "");
		// With no report stored, the empty default is what reaches Base64.decode.
		return new String(Base64.decode(sb));
	}

	public static void clear(Context context) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_DATA, Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			// Removes every key in this file, including the request counter and the status. The
			// login file is emptied separately by AccessLoginInfo.clear.
			editor.clear();
			editor.commit();
		}
	}
}
