/*
 * Maps a Volley error to a user-facing message by checking its type in a fixed order. Any other
 * type, including null, gets the generic network error text.
 */
package com.galsanex.gfd.network.volley.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Volley 错误对应的提示文字。
 */
public class VolleyErrorHelper {
    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return "连接超时，请稍后重试";
        } else if (error instanceof NoConnectionError) {
            return "网络未连接，请检查网络";
        } else if (error instanceof AuthFailureError) {
            return "登录已失效，请重新登录";
        } else if (error instanceof ServerError) {
            return "服务器错误，请稍后重试";
        }
        return "网络错误";
    }
}
