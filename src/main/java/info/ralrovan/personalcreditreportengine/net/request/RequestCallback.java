package info.ralrovan.personalcreditreportengine.net.request;

/**
 * 请求结果，在主线程回调；超时或网络出错时 data 为 null。
 */
public interface RequestCallback {
    void onRequestCallback(Request req, byte[] data);
}
