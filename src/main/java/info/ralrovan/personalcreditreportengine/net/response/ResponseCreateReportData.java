/*
 * Reply type for report requests: on success it keeps the data object and the top-level timestamp,
 * and on the request-id error it stores the id through AccessData using the engine's context.
 */
package info.ralrovan.personalcreditreportengine.net.response;

import android.util.Log;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.data.AccessData;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCreateReportData extends Response {

	private JSONObject dataObj = null;
	private String mTimeStamp = "0";
	
	@Override
	protected void parse (final JSONObject json ) throws IOException {
		Log.e("ResponseCreateReport", "report reply received");
		try {
			dataObj = json.getJSONObject("data");
			// A missing timestamp falls back to "0"; a missing data object throws first, leaving
			// dataObj null and the timestamp unchanged.
			mTimeStamp = json.optString("timestamp", "0");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void saveReqId (int reqId) {
		super.saveReqId(reqId);
		
		AccessData.writeRequestId(PersonalCreditReportEngine.getInstance().getContext(), reqId);
	}
	
	public JSONObject getData () {
		return dataObj;
	}
	
	public String getTimeStamp () {
		return mTimeStamp;
	}
}
