/*
 * Decodes a server reply from raw bytes into a command number, a result code and, on failure, a
 * message, and lets subclasses read the payload. parseResponse turns the bytes into UTF-8 text,
 * passes it through Encrypt's decryptor, and reads the JSON fields cmd and ErrorCode. When the
 * code is 0 it calls the parse hook; otherwise it records ErrorMsg, first handing data.ReqId to
 * the saveReqId hook if the code equals ERRORCODE_REQID. isSuccess and isNeedLogin then classify
 * the stored code.
 */
package info.ralrovan.personalcreditreportengine.net.response;

import android.util.Log;

import com.talk.personalcreditreport.utils.Encrypt;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	protected static int RESPONSE_SUCCESS = 0;
	protected static int ERRORCODE_UNAVAILABLE1 = 1004;
	protected static int ERRORCODE_UNAVAILABLE2 = 1005;
	protected static int ERRORCODE_UNAVAILABLE3 = 1006;
	protected static int ERRORCODE_REQID = 42;
	
	private int mCmd;
	/**
	 * Starts at -1, so a reply that was never parsed, or failed before ErrorCode was read, is
	 * neither a success nor a login case.
	 */
	private int mErorCode = -1;
	private String mErrorMsg;
	
	protected int result = -1;
	protected int version = 0;
	
	public Response () {
	}
	
	public Response (byte[] buf) {
		parseResponse(buf);
	}
	
	/**
	 * 设置请求的命令号
	 * 
	 * @param cmd
	 */
	public void setCmd (int cmd) {
		mCmd = cmd;
	}
	
	/**
	 * 获取请求的命令号
	 * 
	 * @return
	 */
	public int getCmd () {
		return mCmd;
	}
	
	/**
	 * 设置返回码
	 * 
	 * @param errorCode
	 */
	public void setErrorCode (int errorCode) {
		mErorCode = errorCode;
	}
	
	/**
	 * 获取返回码
	 * 
	 * @return
	 */
	public int getErrorCode () {
		return mErorCode;
	}
	
	/**
	 * 设置返回提示信息
	 * 
	 * @param errorMsg
	 */
	public void setErrorMsg (String errorMsg) {
		mErrorMsg = errorMsg;
	}
	
	/**
	 * 获取返回提示信息
	 * 
	 * @return
	 */
	public String getErrorMsg () {
		return mErrorMsg;
	}
	
	/**
	 * 判断返回结果是否是成功
	 * 
	 * @return true 是、false 否
	 */
	public boolean isSuccess () {
		return mErorCode == RESPONSE_SUCCESS;
	}
	
	/**
	 * 判断是否需要登录
	 * 
	 * @return true 是、false 否
	 */
	public boolean isNeedLogin () {
		// True only for 1004, 1005 or 1006; the default -1 and the success code 0 both give false.
		return mErorCode == ERRORCODE_UNAVAILABLE1 || mErorCode == ERRORCODE_UNAVAILABLE2 
				|| mErorCode == ERRORCODE_UNAVAILABLE3;
	}
	
	/**
	 * Called only when ErrorCode is 0, with the whole decrypted object, so subclasses read their
	 * payload here.
	 */
	protected void parse (final JSONObject json ) throws IOException {
		
	}
	
	/**
	 * Called only for error code 42, before ErrorMsg is read.
	 */
	protected void saveReqId (int reqId) {
		
	}
	
	public void parseResponse (byte[] buf) {
		// A null buffer leaves every field at its default, so isSuccess stays false.
		if (buf == null) {
			Log.e("parseResponse", "buf is null!");
			return ;
		}
		
		JSONObject json = null ;
		String info = "";
		try {
			info = new String (buf, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String decryptInfo = "";
		// Empty decoded text skips parsing entirely and the code stays -1.
		if (info.length() > 0) {
			try {
				//////////////////////解密////////////////////////////
				decryptInfo = Encrypt.getInstance().decryptor(info);

				///////////////////进行json解析/////////////////////////
				json = new JSONObject(decryptInfo); 

				int cmd = json.getInt("cmd");
				int errorCode = json.getInt("ErrorCode");
				setCmd(cmd);
				// cmd and ErrorCode are stored before branching, so a JSONException later in
				// either branch keeps the real code; a missing cmd or ErrorCode aborts before
				// either is set.
				setErrorCode(errorCode);
				if (errorCode == 0) {
					parse(json);
				}else {
					if (errorCode == ERRORCODE_REQID) {
						JSONObject dataToJ = json.getJSONObject("data"); 
						
						int rid = dataToJ.getInt("ReqId");
						
						saveReqId(rid);
					}
					
					// A missing ErrorMsg, or a missing data.ReqId before it, is printed and leaves
					// the message null.
					String msg = json.getString( "ErrorMsg" );
					setErrorMsg(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
}
