/*
 * Request subclass whose URLs start at a root read from the pcr.api system property, with a fixed
 * report version for every request type.
 */
package info.ralrovan.personalcreditreportengine.net.request;

import java.io.File;
import java.util.List;

public class RequestReport extends Request {

    public RequestReport(RequestCallback callback, byte[] postData, String path, String... params) {
        super(callback, postData, path, params);
    }

    /**
     * 构造方法
     * 
     * @param callback
     */
    public RequestReport(RequestCallback callback, String path, String... params) {
        super(callback, path, params);
    }
    
    public RequestReport(RequestCallback callback, String path,
                         List<File> files, String... params) {
        super(callback, files, path, params);
    }

    @Override
    protected String getRootPath() {
        // Request's constructor calls this override while building the URL, so the root is read
        // once per request, at construction.
        return System.getProperty("pcr.api", "http://127.0.0.1:8700/SDKInterface");
    }
    
    // 请求版本号
    private static final int VERSION_REPORT      = 0x01;

    /** 获取对应版本号 */
    public int getVersion(){
        // All three branches give VERSION_REPORT, which is 1.
        if(this.getType().equals(Request.POST)){
            return VERSION_REPORT;
        }else if(this.getType().equals(Request.GET)){
            return VERSION_REPORT;
        }else{
            return VERSION_REPORT;
        }
    }
}
