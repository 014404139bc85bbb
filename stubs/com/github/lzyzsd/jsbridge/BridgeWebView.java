// Stand-in for the JsBridge library (the tree's variant of it is served by no registry): a WebView whose pages get
// window.WebViewJavascriptBridge (callHandler, registerHandler, init, send); a JS call to a registered handler
// reaches its BridgeHandler, and the handler's answer goes back to the page's callback.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},id=0;window.WebViewJavascriptBridge={"
            + "init:function(f){},registerHandler:function(n,f){hs[n]=f;},send:function(d,cb){this.callHandler('',d,cb);},"
            + "callHandler:function(n,d,cb){var c='cb_'+(++id);if(cb)cbs[c]=cb;"
            + "_jsBridge.callHandler(JSON.stringify({handlerName:n,data:d,callbackId:c}));},"
            + "_handleResponse:function(m){var cb=cbs[m.responseId];if(cb){delete cbs[m.responseId];cb(m.responseData);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_jsBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadUrl(BRIDGE_JS);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** JS → Java: {handlerName, data, callbackId} */
    @JavascriptInterface
    public void callHandler(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private void dispatch(String message) {
        try {
            JSONObject json = new JSONObject(message);
            BridgeHandler handler = handlers.get(json.optString("handlerName"));
            // An unregistered name drops the call without an answer. The JS send passes an empty
            // name, which reaches only a handler registered under "", whereas the JsBridge library
            // hands unnamed messages to a default handler that this stub lacks.
            if (handler == null) {
                return;
            }
            final String callbackId = json.optString("callbackId");
            handler.handler(json.optString("data"), new CallBackFunction() {
                @Override
                public void onCallBack(final String data) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject response = new JSONObject();
                                response.put("responseId", callbackId);
                                response.put("responseData", data);
                                loadUrl("javascript:WebViewJavascriptBridge._handleResponse(" + response + ");");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
