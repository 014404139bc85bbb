/*
 * Sends form-encoded POST requests to the ESB through one lazily created Volley queue and reports
 * each outcome as a state code plus the raw response body. The listener overload reads Result from
 * the body as the state, and turns a transport failure into a made-up body with state -1. The
 * two-callback overload wraps that path: state 0 goes to the success callback and any other state
 * goes to the error callback, with the ResultMessage text pulled out of the body.
 */
package com.daldetec.loan.ESB;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONObject;

import java.util.Map;

/**
 * ESB 的表单 POST。响应是 {Result, ResultMessage, Content}，Result 为 0 表示成功；回调在主线程。
 */
public class ESBHttpUtils {
    private static ESBHttpUtils instance;
    private RequestQueue queue;

    public interface OnSuccessListener {
        void onSuccess(String result);
    }

    public interface OnErrorListener {
        void onError(int code, String message);
    }

    public static ESBHttpUtils getInstance() {
        if (instance == null) {
            instance = new ESBHttpUtils();
        }
        return instance;
    }

    public void httpPost(Context context, String url, final Map<String, String> params,
                         final OnSuccessListener successListener, final OnErrorListener errorListener) {
        httpPost(context, url, params, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int state, String s) {
                if (state == 0) {
                    successListener.onSuccess(s);
                } else {
                    errorListener.onError(state, message(s));
                }
            }
        });
    }

    public void httpPost(Context context, String url, final Map<String, String> params, final SystemProcessListenter listener) {
        // The queue is built on first use from the application context, so the queue does not hold
        // on to a short-lived activity that was passed in.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int state;
                try {
                    state = new JSONObject(response).getInt("Result");
                } catch (Exception e) {
                    // A body that is not JSON, or that has no Result key, lands here, so the
                    // caller sees -1 but still receives the raw text.
                    state = -1;
                }
                listener.divisionSystemProcess(state, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The made-up body has the same shape as a server reply, so message() can pull the
                // text out for the error callback.
                listener.divisionSystemProcess(-1, "{\"Result\":-1,\"ResultMessage\":\"网络请求失败，请稍后重试\"}");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Returns ResultMessage, or an empty string when the key is absent. A body that is not JSON
     * also gives an empty string instead of throwing.
     */
    private static String message(String s) {
        try {
            return new JSONObject(s).optString("ResultMessage");
        } catch (Exception e) {
            return "";
        }
    }
}
