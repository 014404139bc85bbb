/*
 * Runs queued Request objects in the background: two worker threads share one Vector queue, take
 * from its head and send each request by GET, POST or file upload through their own NetComm, then
 * post the callback with the response bytes to the Handler. addRequest and addRequestFront wake
 * waiting workers; stop clears the run flag, answers pending requests with null and wakes the
 * workers so they exit.
 */
package info.ralrovan.personalcreditreportengine.net.request;

import android.os.Handler;

import info.ralrovan.personalcreditreportengine.net.NetComm;

import java.util.Vector;

/**
 * 
 * Class Name: RequestEngine
 * 
 * Function: 请求引擎
 * 
 */
public class RequestEngine {
    /** 请求引擎队列 */
    private Vector<Request> reqVec = new Vector<Request>();

    /** 线程运行标志 */
    private boolean bContinue = true;

    /** 消息处理 */
    private Handler handler = new Handler();

    /**
     * 构造方法
     */
    public RequestEngine() {
        start();
    }

    /**
     * Function: 添加请求
     * 
     * @param req 请求对象
     * @return boolean 添加是否成功
     */
    public boolean addRequest(Request req) {
        // After stop, new work is refused with false, and that request never gets a callback.
        if (!bContinue) {
            return false;
        }
        reqVec.add(req);
        notifyThread();

        return true;
    }

    /**
     * Function: 添加请求到头部
     * 
     * @param req 请求对象
     * @return boolean
     */
    public boolean addRequestFront(Request req) {

        if (!bContinue) {
            return false;
        }
        // Workers always take index 0, so this request runs before everything already waiting.
        reqVec.insertElementAt(req, 0);
        notifyThread();

        return true;

    }

    /**
     * Function: notifyThread (通知线程继续运行)
     */
    private void notifyThread() {
        synchronized (reqVec) {
            reqVec.notifyAll();
        }
    }

    /**
     * Function: start(开始线程)
     */
    private void start() {
        bContinue = true;

        new Thread(reqRun).start();
        new Thread(reqRun).start();
    }

    /**
     * Function: 停止线程
     */
    public void stop() {
        bContinue = false;
        Request req = null;
        while (reqVec.size() > 0) {
            synchronized (reqVec) {
                // Pending requests are answered with null on the caller's thread, not through the
                // Handler; the empty check covers a worker taking the last one first.
                req = reqVec.isEmpty() ? null : reqVec.remove(0);
            }
            if (req == null) {
                break;
            }
            if (req.getCallback() != null) {
                req.getCallback().onRequestCallback(req, null);
            }
        }
        // 唤醒等待中的线程，使其退出
        notifyThread();
    }

    /**
     * 请求执行对象
     */
    private Runnable reqRun = new Runnable() {

        @Override
        public void run() {
            Request req = null;
            byte buf[] = null;

            NetComm netComm = new NetComm();

            while (bContinue) {
                req = null;
                synchronized (reqVec) {
                    if (reqVec.size() <= 0) {
                        // 没有要处理的请求，则休眠
                        try {
                            reqVec.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Going back to the loop test lets a worker woken by stop exit instead of
                        // waiting again.
                        continue;
                    }

                    if (reqVec.size() <= 0) {
                        continue;
                    }

                    req = reqVec.remove(0);
                }

                if (req != null) {
                    buf = null;

                    // A request older than its timeout, 30 seconds after creation by default, is
                    // not sent: its callback gets REQUEST_TIME_OUT and a null buffer.
                    if (req.isTimeout()) {
                        // 请求通信超时
                        req.setTimeout();
                    } else {
                        // Any other type, including GET_HEAD and POST_HEADER, is sent as a plain
                        // GET.
                        if (Request.POST.compareToIgnoreCase(req.getType()) == 0) {
                            // 表单
                            buf = netComm.post(req.getUrl(), "", req.getPostData());
                        } else if (Request.POST_FILE.compareToIgnoreCase(req.getType()) == 0) {
                            // 上传文件
                            buf = netComm.fileUpload(req.getUrl(), req.getListFile());
                        } else {
                            // GET
                            buf = netComm.get(req.getUrl());
                        }

                        // A null buffer from NetComm is what marks REQUEST_NET_ERR.
                        if (buf == null) {
                            // 通信异常
                            req.setNetErr();
                        }
                    }

                    final Request finalReq = req;
                    final byte[] finalResult = buf;

                    // Callbacks run on the thread that built the engine, through the Handler's
                    // Looper; without a callback the request still runs and its result is dropped.
                    if (req.getCallback() != null) {
                        // 调用回调接口
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                finalReq.getCallback().onRequestCallback(finalReq, finalResult);
                            }
                        });
                    }
                }
            }

            // Reached only after stop; each worker closes its own NetComm.
            netComm.shutdown();

        }
    };

}
