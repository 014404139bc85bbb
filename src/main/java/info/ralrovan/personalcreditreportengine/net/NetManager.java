/*
 * Lazily creates one NetManager and, through it, one RequestEngine shared by every caller. Both
 * getters are synchronized, so concurrent first calls cannot create two instances.
 */
package info.ralrovan.personalcreditreportengine.net;

import info.ralrovan.personalcreditreportengine.net.request.RequestEngine;

/**
 * 所有页面共用的请求引擎。第一次取引擎要在主线程（回调投递到创建它的线程）。
 */
public class NetManager {
    private static NetManager instance;
    private RequestEngine reqMgr;

    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    public synchronized RequestEngine getReqMgr() {
        if (reqMgr == null) {
            reqMgr = new RequestEngine();
        }
        return reqMgr;
    }

    /**
     * 页面销毁时调用。引擎是所有页面共用的，被替换的页面销毁时下一页的请求往往已经排队，
     * 停掉引擎会把那些请求作废，所以这里让引擎继续运行。
     */
    public void stop() {
    }
}
