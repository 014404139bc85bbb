/*
 * Holds the two callbacks a request reports to. Either may be left null, and UTF8StringRequest
 * then skips that outcome.
 */
package com.galsanex.gfd.network.volley.net;

import com.android.volley.VolleyError;

/**
 * 请求结果的两个回调。成功时 data 是响应 {"data": ...} 里的 data（对象、数组按 JSON 文本，其他按文字）。
 */
public class RespListener {
    public OnRespSuccess onRespSuccess;
    public OnRespError onRespError;

    public interface OnRespSuccess {
        void onSuccess(String data, String message);
    }

    public interface OnRespError {
        void onError(int status, VolleyError error, String url);
    }
}
