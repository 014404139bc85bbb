/*
 * Volley error callback that turns a failed request into a login screen, a toast, or a call to an
 * ICustomError passed to the constructor. A 401 opens login when there is a current activity.
 * Other statuses read the response body and use its JSON fields code and errorMsg when present.
 * All exceptions, including a body that is not JSON, are caught and only printed.
 */
package com.galsanex.sdk.net;

import com.android.volley.VolleyError;
import com.galsanex.gfd.network.volley.net.RespListener;
import com.galsanex.gfd.network.volley.net.VolleyErrorHelper;
import com.galsanex.gfd.tools.LogUtil;
import com.galsanex.gfd.tools.ToastUtils;
import com.galsanex.sdk.GFDAgent;

import org.json.JSONObject;

public class RespError implements RespListener.OnRespError {

    /**
     * null with the no-argument constructor, which makes every non-401 error a toast.
     */
    private ICustomError customError;

    public RespError() {

    }

    public RespError(ICustomError respError) {
        this.customError = respError;
    }

    @Override
    public void onError(int status, VolleyError error, String url) {
        try {
            String msg = "";
            switch (status) {
                case 401:
                    if (GFDAgent.getInstance().getCurrentActivity() != null) {
                        GFDAgent.getInstance().startLoginActivity(GFDAgent.getInstance().getCurrentActivity());
                    }
                    break;
                default:
                    // No response or no body gives a fixed network-error toast even when
                    // customError is set.
                    if (error.networkResponse == null || error.networkResponse.data == null) {
                        ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), "网络错误");
                        break;
                    }
                    msg = new String(error.networkResponse.data);
                    // An empty body falls back to VolleyErrorHelper's message and passes the HTTP
                    // status as the code.
                    if (msg.isEmpty()) {
                        String message = VolleyErrorHelper.getMessage(error, GFDAgent.getInstance().getAppContext());
                        if (customError == null) {
                            ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), message);
                        } else {
                            customError.onError(status, message, url);
                        }
                        break;
                    }
                    JSONObject jsonObject = null;
                    // A non-JSON body throws here; the catch below prints it, so no toast,
                    // callback or log follows.
                    jsonObject = new JSONObject(msg);
                    if (customError == null) {
                        ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), jsonObject.optString("errorMsg"));
                    } else {
                        // Here the code is the body's code field, 0 if absent, not the HTTP
                        // status; a missing errorMsg gives an empty string.
                        customError.onError(jsonObject.optInt("code"), jsonObject.optString("errorMsg"), url);
                    }
                    break;
            }
            // msg stays empty after a 401 or a missing body, so an empty line is logged.
            LogUtil.e(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面自己处理请求错误：code 是响应里的 code，errorMessage 是 errorMsg。
     */
    public interface ICustomError {
        void onError(int code, String errorMessage, String url);
    }
}
