/*
 * Volley request that always decodes the body as UTF-8, sends mMap as its form parameters and
 * reports results through a RespListener. On success it unwraps a JSON envelope and passes on the
 * data field as text along with the message field. On failure it reports the HTTP status, or -1
 * when there is no response.
 */
package com.galsanex.gfd.network.volley.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galsanex.gfd.tools.ConstantUtils;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 按 UTF-8 读响应的请求，表单参数是 mMap；结果交给 RespListener。
 */
public class UTF8StringRequest extends Request<String> {
    protected Map<String, String> mMap;
    private final RespListener listener;

    public UTF8StringRequest(int method, String url, RespListener listener) {
        this(method, url, listener, null);
    }

    public UTF8StringRequest(int method, final String url, final RespListener listener, Map<String, String> params) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener.onRespError != null) {
                    // The status is -1 for any error that carries no HTTP response.
                    listener.onRespError.onError(error.networkResponse != null ? error.networkResponse.statusCode : -1, error, url);
                }
            }
        });
        this.listener = listener;
        mMap = params;
        // Zero retries, and the timeout is CUSTOM_TIMEOUT_SECONDS converted to milliseconds. For
        // example, a value of 30 gives 30000 ms and a single attempt.
        setRetryPolicy(new DefaultRetryPolicy(ConstantUtils.CUSTOM_TIMEOUT_SECONDS * 1000, 0, 1f));
    }

    @Override
    protected Map<String, String> getParams() {
        return mMap;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, Charset.forName("UTF-8")), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener.onRespSuccess == null) {
            return;
        }
        String data = response;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            Object value = json.opt("data");
            // A missing or JSON-null data field becomes an empty string, and an object or array
            // becomes its JSON text. For example, {"data":[1,2]} passes [1,2], while a body that
            // is not JSON is passed unchanged with an empty message.
            data = value == null || value == JSONObject.NULL ? "" : value.toString();
            message = json.optString("message");
        } catch (Exception e) {
            // 不是 JSON 信封时原样交出
        }
        listener.onRespSuccess.onSuccess(data, message);
    }
}
