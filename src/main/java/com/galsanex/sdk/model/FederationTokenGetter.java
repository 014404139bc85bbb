/*
 * Fetches temporary credentials from the server with a blocking HTTP GET, parses the JSON reply,
 * saves the four values in preferences and returns them as a FederationToken. Each getToken call
 * goes to the server through getTokenFromServer, which builds the URL, calls httpGet and parses
 * the reply. httpGet reads the body through convertStreamToString. Any failure along the way gives
 * null instead of an exception, and the network work runs on the calling thread.
 */
package com.galsanex.sdk.model;

import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.sdk.DsApi;
import com.galsanex.sdk.GFDAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FederationTokenGetter {

    /**
     * Last fetched token; each getToken call overwrites it, with null on failure, and nothing in
     * this class reads it back.
     */
    private static FederationToken token;

    public static FederationToken getToken() {
        token = getTokenFromServer();
        return token;
    }

    private static FederationToken getTokenFromServer() {
        String url = DsApi.appendCommonParams(String.format(DsApi.apiUrlFormat, "/oss/authorise"), false);
        String jsonStr = httpGet(url);
        // null here covers a non-200 status, a thrown exception and a failed close in httpGet.
        if (jsonStr == null) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing field throws JSONException here, before any preference write, so a
                // partial reply saves nothing and returns null.
                JSONObject data = jsonObject.getJSONObject("data");
                String ak = data.getString("ak");
                String sk = data.getString("sk");
                String tempToken = data.getString("tempToken");
                long expiration = data.getLong("expiration");
                PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "accessKeyId", ak);
                PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "accessKeySecret", sk);
                PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "securityToken", tempToken);
                PreferenceUtils.setPrefLong(GFDAgent.getInstance().getAppContext(), "expiration", expiration);

                FederationToken federationToken = new FederationToken(ak, sk, tempToken, expiration);
                return federationToken;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String httpGet(String urlPath) {
        URL url = null;
        InputStream is = null;
        String resultString = null;
        try {
            url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            // Only status 200 is read; any other status leaves resultString null.
            int responsecode = conn.getResponseCode();
            if (responsecode == 200) {
                is = conn.getInputStream();
                resultString = convertStreamToString(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close discards the body even if it was already read.
                    resultString = null;
                }
            }
        }


        return resultString;
    }

    /**
     * to convert the InputStream to String we use the
     * BufferedReader.readLine() method. We iterate until the BufferedReader
     * return null which means there's no more data to read. Each line will
     * appended to a StringBuilder and returned as String.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a trailing newline, so a body of
                // "a\r\nb" comes back as "a\nb\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // Rethrown so that httpGet's catch prints it and returns null.
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                throw e;
            }
        }
        return sb.toString();
    }
}
