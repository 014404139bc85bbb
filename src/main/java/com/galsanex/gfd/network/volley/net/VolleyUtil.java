/*
 * Provides the one Volley queue shared by the SDK's requests, created on first use from the
 * agent's application context. Its HTTP stack rebuilds each URL through java.net.URI before
 * connecting. That percent-encodes non-ASCII characters in the path and query as UTF-8, so a
 * Chinese value in a query parameter can be sent.
 */
package com.galsanex.gfd.network.volley.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galsanex.sdk.GFDAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class VolleyUtil {
    private static RequestQueue queue;

    /**
     * Synchronized, so concurrent first calls still create only one queue.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (queue == null) {
            // 地址里的中文（如 appName）按 UTF-8 百分号编码后再发
            queue = Volley.newRequestQueue(GFDAgent.getInstance().getAppContext(), new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    try {
                        return super.createConnection(new URL(new URI(url.getProtocol(), url.getAuthority(), url.getPath(),
                                url.getQuery(), null).toASCIIString()));
                    } catch (URISyntaxException e) {
                        // A URL that URI rejects surfaces as an IOException, so the request fails
                        // through Volley's normal error path.
                        throw new IOException(e);
                    }
                }
            });
        }
        return queue;
    }

    public static void addRequest(Request<?> request) {
        getRequestQueue().add(request);
    }
}
