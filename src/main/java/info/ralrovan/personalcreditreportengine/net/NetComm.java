/*
 * Wraps one DefaultHttpClient per instance to fetch URLs by GET, send raw byte bodies by POST and
 * upload files as a multipart POST. Each method returns the whole response body as a byte array
 * when the status is 200, and null otherwise. I/O and protocol exceptions are printed and
 * swallowed, so callers see only null. The client gets 15-second connect and 20-second read
 * timeouts and a handler that allows at most one retry. It stays open until shutdown is called.
 */
package info.ralrovan.personalcreditreportengine.net;

import android.util.Log;

import info.ralrovan.personalcreditreportengine.utils.ELog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HttpContext;

public final class NetComm {

    /**
     * Shared by every request of this instance; it is created in the constructor and released only
     * by shutdown.
     */
    private DefaultHttpClient client = null;

    private HttpRequestRetryHandler mRetryHandler = new HttpRequestRetryHandler() {

        @Override
        public boolean retryRequest(IOException exception, int executionCount,
                HttpContext context) {
            // HttpClient passes 1 after the first failed attempt, so that failure may be retried,
            // but a second one (count 2) never is. Each request therefore runs at most twice.
            if (executionCount >= 2) { // 如果超过最大重试次数,那么就不要继续了
                return false;
            }
            // This is checked before the idempotency test, so even the POSTs from post and
            // fileUpload are resent when the server drops the connection without answering.
            if (exception instanceof NoHttpResponseException) {// 如果服务器丢掉了连接,那么就重试
                return true;
            }
            if (exception instanceof SSLHandshakeException) {// 不要重试SSL握手异常
                return false;
            }
            // "http.request" is the context attribute under which HttpClient keeps the request
            // being executed.
            HttpRequest request = (HttpRequest) context
                    .getAttribute("http.request");
            // A request that carries a body, such as HttpPost here, is not retried for other I/O
            // errors; an HttpGet is.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);// 如果请求被认为是幂等的,那么就重试
            if (idempotent) {
                return true;
            }
            return false;
        }
    };

    public NetComm() {
        client = new DefaultHttpClient();
        client.setHttpRequestRetryHandler(mRetryHandler);

        // Both values are in milliseconds: 15 s to establish the connection, and 20 s without data
        // before a SocketTimeoutException.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
    }

    public byte[] get(final String servicename) {
        Log.e("NetComm get", servicename);
        HttpGet httpget = new HttpGet(servicename);
        HttpResponse response = null;

        try {
            // Any failure leaves response null, which the next block turns into a null return.
            response = client.execute(httpget);
        } catch (final ClientProtocolException e) {
            e.printStackTrace();
        } catch (final UnknownHostException e) {
            e.printStackTrace();
        } catch (ConnectException e) {
            // Socket连接错误
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // 请求或接收网络数据，超时
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            // Any status other than 200, including other 2xx codes, yields null.
            if ((response != null)
                    && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                final HttpEntity resEntity = response.getEntity();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream is = resEntity.getContent();
                // The body is copied into memory in 2048-byte chunks, so the whole response must
                // fit on the heap.
                byte[] buffer = new byte[2048];
                int readlen = 0;
                while ((readlen = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, readlen);
                }
                is.close();
                buffer = bos.toByteArray();
                bos.close();
                return buffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, even after the return, and releases the entity so the next
            // request on this client can use the connection.
            consumeEntity(response);
        }
        return null;
    }

    public byte[] post(String servicename, String pragma, byte[] data) {
        ELog.e("NetComm post", servicename);
        HttpPost httpPost = new HttpPost(servicename);
        HttpResponse response = null;// 响应Http实体
        httpPost.setHeader("pragma", pragma);
        httpPost.setHeader("Cache-Control", "no-cache");
        httpPost.setHeader("au", "android");
        // Null data sends a POST with no body.
        if (data != null) {
            ByteArrayEntity byetEntity = new ByteArrayEntity(data);// 放入数据流
            byetEntity.setContentType("application/octet-stream");
            httpPost.setEntity(byetEntity);
        }

        // Only ClientProtocolException and IOException are caught here. Unlike get, other runtime
        // exceptions from execute reach the caller.
        try {
            // 发送Http请求
            response = client.execute(httpPost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if ((response != null)
                    && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                // 取得response body数据流
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int readlen = 0;
                byte[] buffer = new byte[2048];
                while ((readlen = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, readlen);
                }
                is.close();
                buffer = bos.toByteArray();
                bos.close();
                return buffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the entity on every path, as in get.
            consumeEntity(response);
        }
        return null;
    }

    private static void consumeEntity(HttpResponse response) {
        if (response != null && response.getEntity() != null) {
            try {
                response.getEntity().consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传文件
     * 
     * @param servicename
     * @param fileList
     * @return 响应数据，失败时为null
     */
    public byte[] fileUpload(String servicename, List<File> fileList) {
        ELog.e("NetComm fileUpload", servicename);
        byte[] buffer = null;
        try {
            // Building the request and sending it share one try block, so a failure at any step
            // leaves buffer null.
            HttpPost httpPost = new HttpPost(servicename);
            StringBody filenamebody = new StringBody("uploadHead");
            MultipartEntity reqEntity = new MultipartEntity();
            // fileList must not be null. An empty list sends only the filename part.
            FileBody[] filebodys = new FileBody[fileList.size()];

            for (int i = 0; i < filebodys.length; i++) {
                filebodys[i] = new FileBody(fileList.get(i));
                // Parts are named by list position: three files give attachfile0, attachfile1 and
                // attachfile2.
                reqEntity.addPart("attachfile" + i, filebodys[i]);
            }

            // A fixed text part, added after all file parts.
            reqEntity.addPart("filename", filenamebody);
            httpPost.setEntity(reqEntity);
            HttpResponse response = null;
            response = client.execute(httpPost);
            if ((response != null)
                    && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                final HttpEntity resEntity = response.getEntity();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream is = resEntity.getContent();
                byte[] buff = new byte[2048];
                int readlen = 0;
                while ((readlen = is.read(buff)) != -1) {
                    bos.write(buff, 0, readlen);
                }
                is.close();
                buffer = bos.toByteArray();
                bos.close();
            } else {
                // A non-200 status returns null, just as an exception does.
                buffer = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    // 关闭连接
    public void shutdown() {
        // Shuts down the client's connection manager, so this instance is not meant to send
        // requests afterwards.
        client.getConnectionManager().shutdown();
    }

}
