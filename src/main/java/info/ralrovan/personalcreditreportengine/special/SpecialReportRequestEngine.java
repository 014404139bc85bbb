/*
 * Fetches two report items, a report page URL and the report's raw HTML, for a user whose stored
 * status is LOGGED_REPORT_OLD, and reports the outcome through a listener. Each method reads the
 * app key, auth id, device id, ID number and its own last saved timestamp, builds a request
 * through RequestReportFactory with a callback, and adds it to NetManager's request manager. The
 * callback maps a timeout, a server error or a missing JSON field to onFailed, and on success
 * saves the returned timestamp in AccessSpecialData before calling onSucceed. The HTML path also
 * caches the HTML and falls back to the cached copy when the server returns an empty one.
 */
package info.ralrovan.personalcreditreportengine.special;

import android.content.Context;
import android.text.TextUtils;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;
import info.ralrovan.personalcreditreportengine.net.NetManager;
import info.ralrovan.personalcreditreportengine.net.request.Request;
import info.ralrovan.personalcreditreportengine.net.request.RequestCallback;
import info.ralrovan.personalcreditreportengine.net.request.RequestReportFactory;
import info.ralrovan.personalcreditreportengine.net.response.ResponseCreateReportData;
import info.ralrovan.personalcreditreportengine.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @filename SpecialReportRequestEngine.java
 * @package info.ralrovan.personalcreditreportengine.special
 *
 */
public class SpecialReportRequestEngine {
	/**
	 * Created on the first getInstance call and then kept in this static field.
	 */
	private static SpecialReportRequestEngine instance;
	private SpecialReportRequestEngine() {
		
	}
	
	public static SpecialReportRequestEngine getInstance() {
		if(instance == null) {
			instance = new SpecialReportRequestEngine();
		}
		return instance;
	}
	
	/**
	 * Any status other than LOGGED_REPORT_OLD fails at once through the listener without building
	 * a request.
	 */
	public void getReportHtmlURL(final Context context, final SpecialReportRequestListener listener) {
		AccessData.ReportStatus status = AccessData.readReportStatus(context);
		if(AccessData.ReportStatus.LOGGED_REPORT_OLD == status) {
			final String appKey = AccessData.readAppKey(context);
			final String authId = AccessData.readAuthId(context);
			final String imei = Tools.getDeviceId(context);
			final String idCard = AccessLoginInfo.readIdNumber(context);
			final String timestamp = AccessSpecialData.readUrlTimeStamp(context);
			
			RequestCallback callback = new RequestCallback() {
				@Override
				public void onRequestCallback(Request request, byte[] buffer) {
					// A timed-out request is reported before the buffer is parsed, so no timestamp
					// is saved.
					if(request.isTimeout()) {
						if(listener != null) {
							listener.onFailed("网络超时！");
						}
						return;
					}
					ResponseCreateReportData response = new ResponseCreateReportData();
					response.parseResponse(buffer);
					// isSuccess is also false when the buffer could not be decoded; then
					// getErrorMsg is null and onFailed receives null.
					if(response.isSuccess()) {
						JSONObject json = response.getData();
				    	try {
				    		// This timestamp shadows the one read from preferences and comes from
				    		// the data object, not from the reply's top-level timestamp field.
				    		String reportHtmlURL = json.getString("reportHtmlURL");
				    		String timestamp = json.getString("timestamp");
				    		// The timestamp is saved before onSucceed runs. If either key is
				    		// missing, the JSONException is printed and onFailed runs.
				    		AccessSpecialData.writeUrlTimeStamp(context, timestamp);
				    		if(listener != null) {
								listener.onSucceed(reportHtmlURL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(listener != null) {
								listener.onFailed(e.getMessage());
							}
						}
					}else {
						String errorMsg = response.getErrorMsg();
						if(listener != null) {
							listener.onFailed(errorMsg);
						}
					}
				}
			};
			
			Request request = RequestReportFactory.getReportHtmlURL(callback, appKey, authId, imei, idCard, timestamp);
			NetManager.getInstance().getReqMgr().addRequest(request);
		}else {
			if(listener != null) {
				listener.onFailed("未登录或暂无报告！");
			}
		}
	}
	
	/**
	 * Same flow as getReportHtmlURL, but it uses the separate HTML timestamp and keeps a cached
	 * copy of the HTML.
	 */
	public void getReportOriginalHtml(final Context context, final SpecialReportRequestListener listener) {
		AccessData.ReportStatus status = AccessData.readReportStatus(context);
		if(AccessData.ReportStatus.LOGGED_REPORT_OLD == status) {
			final String appKey = AccessData.readAppKey(context);
			final String authId = AccessData.readAuthId(context);
			final String imei = Tools.getDeviceId(context);
			final String idCard = AccessLoginInfo.readIdNumber(context);
			final String timestamp = AccessSpecialData.readHtmlTimeStamp(context);
			
			RequestCallback callback = new RequestCallback() {
				@Override
				public void onRequestCallback(Request request, byte[] buffer) {
					if(request.isTimeout()) {
						if(listener != null) {
							listener.onFailed("网络超时！");
						}
						return;
					}
					ResponseCreateReportData response = new ResponseCreateReportData();
					response.parseResponse(buffer);
					if(response.isSuccess()) {
						JSONObject json = response.getData();
				    	try {
				    		// The whole data object is written out before any field is read, so
				    		// the file is updated even when originalHtml or timestamp is missing.
				    		saveFile(json.toString());
				    		String originalHtml = json.getString("originalHtml");
				    		String timestamp = json.getString("timestamp");
				    		// The timestamp is saved before the HTML is checked, so a reply with
				    		// empty HTML still updates it.
				    		AccessSpecialData.writeHtmlTimeStamp(context, timestamp);
				    		// A non-empty value replaces the cache; an empty one returns the
				    		// cached HTML instead, which is null if nothing was ever cached.
				    		if(!TextUtils.isEmpty(originalHtml)) {
				    			AccessSpecialData.writeHtmlData(context, originalHtml);
				    		}else {
				    			originalHtml = AccessSpecialData.readHtmlData(context);
				    		}
				    		if(listener != null) {
								listener.onSucceed(originalHtml);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(listener != null) {
								listener.onFailed(e.getMessage());
							}
						}
					}else {
						String errorMsg = response.getErrorMsg();
						if(listener != null) {
							listener.onFailed(errorMsg);
						}
					}
				}

			};
			
			Request request = RequestReportFactory.getReportOriginalHtml(callback, appKey, authId, imei, idCard, timestamp);
			NetManager.getInstance().getReqMgr().addRequest(request);
		}else {
			if(listener != null) {
				listener.onFailed("未登录或暂无报告！");
			}
		}
	}
	
	//测试打印日志数据
	private static void saveFile(String json) {
		// Uses the engine's stored context rather than the caller's, and writes nothing if that
		// context is null.
		Context appContext = PersonalCreditReportEngine.getInstance().getContext();
		if (appContext == null) {
			return;
		}
		// The file sits in the app's private files directory, and each call replaces its contents
		// because the stream below opens without append.
		File file = new File(appContext.getFilesDir(), "test.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		FileOutputStream fos = null;
		try {
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			byte[] data = json.getBytes();
			fos = new FileOutputStream(file);
			fos.write(data, 0, data.length);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Closing in finally means the stream is also released when the write throws.
			if (null != fos){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
