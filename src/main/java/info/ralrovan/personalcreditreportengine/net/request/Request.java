package info.ralrovan.personalcreditreportengine.net.request;

import com.talk.personalcreditreport.utils.Encrypt;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 
 * Class Name: Request
 * 
 * Function: 请求基类
 */
public class Request {
    /** 请求成功 */
    public static final int REQUEST_OK = 0;

    /** 网络错误 */
    public static final int REQUEST_NET_ERR = 1;

    /** 超时错误 */
    public static final int REQUEST_TIME_OUT = 2;

    /** 请求类型，GET，普通GET请求，表单格式 */
    public static final String GET = "get";

    /** 请求类型，POST，普通POST请求，提交的请求正文为二进制 */
    public static final String POST = "post";

    /** 请求类型,POST_FILE,多文件上传 */
    public static final String POST_FILE = "post_file";

    /** 请求类型，GET_HEAD，获取HTTP HEAD */
    public static final String GET_HEAD = "get_header";

    /** 请求类型，POST_HEADER，获取HTTP HEAD */
    public static final String POST_HEADER = "post_header";

    /** 回调接口 */
    private RequestCallback reqCallback = null;

    /** 请求类型 */
    private String type = null;

    /** 请求url */
    private String url = null;

    /** 请求ID */
    private int reqId = 0;

    /** 请求ID生成器 */
    private static int globalReqId = 1;

    private int mCount;
    /** Post请求的数据 */
    private byte[] postData = null;

    /**
     * Files sent by the POST_FILE constructor; null for the other types.
     */
    private List<File> postListFile = null;

    /** 请求结果 */
    private int result;

    /** 任意参数 */
    public Object param = null;

    /** 请求创建时间 */
    private long createTime = 0;

    /** 请求超时时间,单位为秒 */
    private long timeout = 30;

    /**
     * 构造方法
     */
    public Request() {
    }

    /**
     * 构造方法
     * 
     * @param callback 回调接口
     * @param url 请求url
     */
    public Request(RequestCallback callback, String url) {
        this.url = url;
        this.reqCallback = callback;
        // Each of these constructors takes the next id from the shared static counter, so ids
        // start at 1. The no-argument constructor leaves the id at 0 and the type null.
        reqId = globalReqId++;
        result = Request.REQUEST_OK;
        type = Request.GET;
        // Creation time starts the timeout window, so time spent waiting in a queue counts toward
        // it.
        createTime = System.currentTimeMillis();
    }

    /**
     * 构造方法
     * 
     * @param callback
     */
    public Request(RequestCallback callback, List<File> listFile, String path, String... params) {
        // The full encrypted URL is built first. getRootPath runs here, inside the constructor, so
        // an override must return its root without relying on its own fields.
        this.url = parseUrl(path, params);
        this.reqCallback = callback;
        reqId = globalReqId++;
        result = Request.REQUEST_OK;
        type = Request.POST_FILE;
        postListFile = listFile;
        createTime = System.currentTimeMillis();
    }

    /**
     * 构造方法
     * 
     * @param callback
     */
    public Request(RequestCallback callback, byte[] postData, String path, String... params) {
        this.url = parseUrl(path, params);
        this.reqCallback = callback;
        reqId = globalReqId++;
        result = Request.REQUEST_OK;
        type = Request.POST;
        this.postData = postData;
        createTime = System.currentTimeMillis();
    }

    /**
     * 构造方法
     * 
     * @param callback
     */
    public Request(RequestCallback callback, String path, String... params) {
        this.url = parseUrl(path, params);
        this.reqCallback = callback;
        reqId = globalReqId++;
        result = Request.REQUEST_OK;
        type = Request.GET;
        createTime = System.currentTimeMillis();
    }

    /**
     * Appends key=value to the finished URL as is. Neither part is URL-encoded, and both sit
     * outside the encrypted param value.
     */
    public void addUrlParam(String key, String value) {
        url = url + "&" + key + "=" + value;
    }

    /**
     * Builds root/path?platform=android&param=<encrypted>. params alternate name, value: values
     * are UTF-8 URL-encoded, names are not, and null entries become empty. For {"a","x
     * y","b",null} the string before encryption is "a=x+y&b=".
     */
    private String parseUrl(String path, String[] params) {
        String strParam = "";
        if (params != null) {
            int i = 0;
            String param = null;
            for (String p : params) {
                param = p;
                if (param == null) {
                    param = "";
                }
                if (i == 0) {
                    // 参数名
                    strParam += param + "=";
                } else if (i % 2 == 0 && i != 0) {
                    // Even positions after the first are names, each preceded by '&'.
                    strParam += "&" + param + "=";
                } else {
                    // 参数值
                    try {
                        strParam += URLEncoder.encode(param, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                i++;
            }
        }

        try {
            // Only the joined string is encrypted. If encryption throws, strParam stays the plain
            // query without the platform prefix.
            strParam = "platform=android&param=" + Encrypt.getInstance().encryptParams(strParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getRootPath() + "/" + path + "?" + strParam;
    }

    /**
     * Function: 获取请求地址url
     * 
     * @return String 请求地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * Function: getReqId 获取请求ID
     * 
     * @return int 请求ID
     */
    public int getReqId() {
        return reqId;
    }

    /**
     * Function: 获取回调接口
     * 
     * @return RequestCallback 回调函数
     */
    public RequestCallback getCallback() {
        return reqCallback;
    }

    /**
     * Function: 获取请求类型，支持Request.GET,Request.POST
     * 
     * @return String 请求类型
     */
    public String getType() {
        return type;
    }

    /**
     * Function: 获取请求计数
     * 
     * @return int 请求计数
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Function: 获取POST请求请求正文
     * 
     * @return byte[] 请求正文
     */
    public byte[] getPostData() {
        return postData;
    }

    /**
     * Function: 判断该请求是否超时
     * 
     * @return boolean 判断该请求是否超时
     */
    public boolean isTimeout() {
        long now = System.currentTimeMillis();
        // timeout is in seconds and createTime in milliseconds: the default 30 allows 30 * 1000 =
        // 30000 ms. A request exactly at the limit is not yet timed out.
        if ((now - createTime) > timeout * 1000l) {
            return true;
        }

        return false;
    }

    /**
     * Function: 重置请求时间
     */
    public void resetCreateTime() {
        // Restarts the timeout window from now.
        createTime = System.currentTimeMillis();
    }

    /**
     * Function: 设置请求超时标志
     */
    public void setTimeout() {
        result = REQUEST_TIME_OUT;
    }

    /**
     * Function: 设置请求网络错误标志
     */
    public void setNetErr() {
        result = REQUEST_NET_ERR;
    }

    /**
     * Function: 设置请求结果
     * 
     * @param ret 请求结果
     */
    public void setResult(int ret) {
        result = ret;
    }

    /**
     * Function: 获取请求结果
     * 
     * @return int 请求结果
     */
    public int getResult() {
        return result;
    }

    /**
     * True until setTimeout, setNetErr or setResult stores another value.
     */
    public boolean isSuccess() {
        return REQUEST_OK == result;
    }

    /**
     * Function: getListFile(获取文件队列)
     * 
     * @return 获取文件队列
     */
    public List<File> getListFile() {
        return postListFile;
    }

    /**
     * Function: 获取根路径
     * 
     * @return
     */
    protected String getRootPath() {
        // The base class has no root; subclasses return theirs.
        return null;
    }
}
