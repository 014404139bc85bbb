/*
 * Builds the RequestReport for each server action: every method signs a query-style string of its
 * arguments through PersonalCreditReportRequester, then passes the arguments as name, value pairs
 * plus the URL-encoded sign to RequestReport, whose constructor encrypts them into the URL. Except
 * in createUpdatelogaff, the signed string lists the same names, raw values and order as the
 * pairs, leaving out sign and any timestamp, which are sent unsigned. Methods taking a byte array
 * build POST requests with it as the body; the rest build GET requests.
 */
package info.ralrovan.personalcreditreportengine.net.request;

import android.text.TextUtils;

import com.talk.personalcreditreport.PersonalCreditReportRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestReportFactory {
    
    /**
     * URL-encodes the sign before it joins the pairs; parseUrl then URL-encodes every value again,
     * so a sign containing "+" becomes "%2B" here and "%252B" in the string that is encrypted.
     * Returns null if UTF-8 is unsupported, and parseUrl sends null as an empty value.
     */
    private static String encoSign(String sign) {
        String result = null;
        try {
            result = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Signs appName, appKey and DeviceID in that order and sends them under the same names, so an
     * appName of "a b" is signed raw as "a b" but travels URL-encoded as "a+b" before encryption.
     */
    public static Request createDoVerifyAppKey(RequestCallback callback, String appName,
                                               String appKey, String DeviceID) {
        String sign = PersonalCreditReportRequester.getInstance()
                .signRequest("appName=" + appName + "&appKey=" + appKey + "&DeviceID=" + DeviceID);
        return new RequestReport(callback, "doVerifyAppKey.action", new String[] { "appName",
                appName, "appKey", appKey, "DeviceID", DeviceID, "sign", encoSign(sign) });
    }

    public static Request createUploadReportHtml(RequestCallback callback, byte[] content,
                                                 String ckloginName, String deptId,String TreeName, String loanFrom,
                                                 String loanPurpose, String remark) {
        String sign = PersonalCreditReportRequester.getInstance()
                .signRequest("appKey=" + ckloginName + "&authId=" + deptId + "&DeviceID=" + TreeName
                        + "&loginName=" + loanFrom + "&idNumber=" + loanPurpose);
        // POST to uploadCredit.action with content as the body; the arguments go out under other
        // names: ckloginName as appKey, deptId as authId, TreeName as DeviceID, loanFrom as
        // loginName, loanPurpose as idNumber, and remark, unsigned, as timestamp.
        return new RequestReport(callback, content, "uploadCredit.action", new String[] { "appKey",
                ckloginName, "authId", deptId, "DeviceID", TreeName, "loginName", loanFrom,
                "idNumber", loanPurpose, "sign", encoSign(sign), "timestamp", remark });
    }
    
    public static Request createGetReportData(RequestCallback callback, String ckloginName,
                                              String startDate, String endDate, String remark) {
        // startDate goes out as authId, endDate as DeviceID and remark as loginName, in a GET to
        // getCredit.action.
        String sign = PersonalCreditReportRequester.getInstance().signRequest(
                "appKey=" + ckloginName + "&authId=" + startDate + "&DeviceID=" + endDate
                        + "&loginName=" + remark);
        return new RequestReport(callback, "getCredit.action", new String[] { "appKey", ckloginName,
                "authId", startDate, "DeviceID", endDate, "loginName", remark, "sign", encoSign(sign) });
    }
    
    public static Request createUploadUserInfo(RequestCallback callback, String ckloginName,
                                               String startDate, String endDate, String sourceNum,
                                               String proNum, String remark, String email, String uploadId,
                                               String contact) {
        // The nine arguments map in order onto appKey, authId, DeviceID, loginName, password,
        // phoneNumber, email, idNumber and realName, so startDate is sent as authId, proNum as
        // password and remark as phoneNumber.
        String sign = PersonalCreditReportRequester.getInstance().signRequest(
                "appKey=" + ckloginName + "&authId=" + startDate + "&DeviceID=" + endDate
                        + "&loginName=" + sourceNum + "&password=" + proNum + "&phoneNumber="
                        + remark + "&email=" + email + "&idNumber=" + uploadId + "&realName="
                        + contact);
        return new RequestReport(callback, "createUser.action", new String[] { "appKey", ckloginName,
                "authId", startDate, "DeviceID", endDate, "loginName", sourceNum, "password",
                proNum, "phoneNumber", remark, "email", email, "idNumber", uploadId, "realName",
                contact, "sign", encoSign(sign) });
    }
    
    public static Request createLoginName(RequestCallback callback, String appKey, String authId,
                                          String deviceId, String idNumber, String realName,
                                          String randomNum) {
        // Signs and sends six fields in the order appKey, authId, DeviceID, idNumber, realName,
        // randomNum; a null argument is signed as the text null but sent as an empty value,
        // because parseUrl replaces null entries with "".
        String sign = PersonalCreditReportRequester.getInstance().signRequest(
                "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&idNumber="
                        + idNumber + "&realName=" + realName + "&randomNum=" + randomNum);

        return new RequestReport(callback, "doCreateLoginName.action", new String[] { "appKey", appKey,
                "authId", authId, "DeviceID", deviceId, "idNumber", idNumber, "realName", realName,
                "randomNum", randomNum, "sign", encoSign(sign) });
    }
    
    /** 查看用户是否有此loginName */
    public static Request createFoundLoginName(RequestCallback callback, String appKey, String authId,
                                               String deviceId, String idNumber) {
        // Same four leading fields as createLoginName, without the name data, against
        // doIsFoundLoginName.action.
        String sign = PersonalCreditReportRequester.getInstance().signRequest(
                "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&idNumber="
                        + idNumber);

        return new RequestReport(callback, "doIsFoundLoginName.action", new String[] { "appKey",
                appKey, "authId", authId, "DeviceID", deviceId, "idNumber", idNumber, "sign",
                encoSign(sign) });
    }
    
    /** 通过身份证号查询征信报告 */
    public static Request createDoLoginCreditByIdNumber(RequestCallback callback, String appKey,
            String authId, String deviceId, String idNumber, String password,
            int effectDay, String timestamp) {
        // effectDay is an int: concatenation here and String.valueOf in the pairs both give its
        // decimal text, so 30 becomes "30" in each and the two agree.
        String sign = PersonalCreditReportRequester.getInstance().signRequest(
                "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&idNumber="
                + idNumber + "&password=" + password + "&effectDay="
                + effectDay);
        return new RequestReport(callback, "doLoginCredit.action", new String[] { "appKey", appKey,
                "authId", authId, "DeviceID", deviceId, "idNumber", idNumber, "password", password,
                "effectDay", String.valueOf(effectDay), "sign", encoSign(sign), "timestamp", timestamp });
    }
    
    public static Request createUpdateApplyForTime(RequestCallback callback, String appKey, String authId,
                                                   String deviceId, String loginName, String paramNum) {
        // Signs appKey, authId, DeviceID, loginName and paramNum, then sends them in the same
        // order with sign last, in a GET to doUpdateApplyForTime.action.
        String sign = PersonalCreditReportRequester.getInstance().signRequest(
                "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&loginName="
                        + loginName + "&paramNum=" + paramNum);
        return new RequestReport(callback, "doUpdateApplyForTime.action", new String[] { "appKey",
                appKey, "authId", authId, "DeviceID", deviceId, "loginName", loginName, "paramNum",
                paramNum, "sign", encoSign(sign) });
    }
    
    public static Request createDoLoginCreditByLoginName(RequestCallback callback, String appKey,
            String authId, String deviceId, String loginName, String password, int effectDay,
            String timestamp) {
        // Mirrors createDoLoginCreditByIdNumber with loginName in place of idNumber; timestamp is
        // again sent unsigned after sign.
        String sign = PersonalCreditReportRequester
                .getInstance()
                .signRequest(
                        "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId
                                + "&loginName=" + loginName + "&password=" + password
                                + "&effectDay=" + effectDay);
        return new RequestReport(callback, "doLoginCreditByLoginName.action", new String[] { "appKey",
                appKey, "authId", authId, "DeviceID", deviceId, "loginName", loginName, "password",
                password, "effectDay", String.valueOf(effectDay), "sign", encoSign(sign), "timestamp",
                timestamp });
    }
    
    public static Request createUploadOcrPic(RequestCallback callback, byte[] body, String appKey,
            String authId, String DeviceID) {
        // Only appKey, authId and DeviceID are signed; the body bytes are not part of the signed
        // string and go as the POST body of doOCRPic.action.
        String sign = PersonalCreditReportRequester.getInstance().signRequest("appKey=" + appKey + "&authId="
                + authId + "&DeviceID=" + DeviceID);
        return new RequestReport(callback, body, "doOCRPic.action", new String[] { "appKey", appKey,
                "authId", authId, "DeviceID", DeviceID, "sign", encoSign(sign) });

    }
    
    public static Request createGetBackPassword( RequestCallback callback, String appKey, String authId, String deviceId, String idcard, String mobileNumber) {
    	
    	 // Signs idcard and mobileNumber after the three common fields and sends them under those
    	 // names to getBackPassword.action.
    	 String sign = PersonalCreditReportRequester.getInstance().signRequest(
                 "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&idcard="
                     + idcard + "&mobileNumber=" + mobileNumber);
    	 
    	 return new RequestReport(callback, "getBackPassword.action", new String[] { "appKey",
                 appKey, "authId", authId, "DeviceID", deviceId, "idcard", idcard, "mobileNumber",
                 mobileNumber, "sign", encoSign(sign) });
    }
    
    
    /** 获取征信报告的url */
    public static Request getReportHtmlURL(RequestCallback callback, String appKey, String authId,
            String deviceId, String idNumber, String timestamp) {
        // timestamp sits before sign in the pairs but is left out of the signed string.
        String sign = PersonalCreditReportRequester.getInstance().signRequest(
                "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&idNumber=" + idNumber);
        return new RequestReport(callback, "getReportHtmlURL.action", new String[] { "appKey", appKey,
                "authId", authId, "DeviceID", deviceId, "idNumber", idNumber, "timestamp", timestamp,
                "sign", encoSign(sign) });
    }
    
    public static Request getReportOriginalHtml(RequestCallback callback, String appKey,
            String authId, String deviceId, String idNumber, String timestamp) {
        // Same fields and signing as getReportHtmlURL, against getReportOriginalHtml.action.
        String sign = PersonalCreditReportRequester.getInstance()
                .signRequest("appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId
                        + "&idNumber=" + idNumber);
        return new RequestReport(callback, "getReportOriginalHtml.action", new String[] { "appKey", 
                appKey, "authId", authId, "DeviceID", deviceId, "idNumber", idNumber, "timestamp",
                timestamp, "sign", encoSign(sign) });
    }
    
    public static Request sdkStartMethod(RequestCallback callback, String appKey,
            String authId, String deviceId) {
        // The tag value pbocAndroid appears both in the signed string and in the pairs, so
        // changing one without the other makes them disagree.
        String sign = PersonalCreditReportRequester.getInstance()
                .signRequest("appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId
                        + "&tag=pbocAndroid");
        return new RequestReport(callback, "sdkStartMethod.action", new String[] { "appKey", 
                appKey, "authId", authId, "DeviceID", deviceId, "tag", "pbocAndroid", "sign", encoSign(sign) });
    }
    
    public static  Request getReportByLoginName(RequestCallback callback, String appKey,
            String authId, String deviceId, String loginName, String timeStamp) {
        // Signs the three common fields and loginName; timeStamp is appended after them unsigned,
        // before sign.
        String sign = PersonalCreditReportRequester.getInstance()
                .signRequest("appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId
                        + "&loginName=" + loginName);
        return new RequestReport(callback, "getReportByLoginName.action", new String[] { "appKey", appKey,
                "authId", authId, "DeviceID", deviceId, "loginName", loginName, "timestamp", timeStamp,
                "sign", encoSign(sign) });
    }
    
    public static  Request createUpdatelogaff(RequestCallback callback, String appKey,
            String authId, String deviceId, String idnumber, String loginName, String logaffState) {
        String sign;
        // TextUtils.isEmpty is true for null or "", so an empty idnumber signs loginName and a
        // non-empty one signs idNumber instead.
        if (TextUtils.isEmpty(idnumber)) {
            sign = PersonalCreditReportRequester.getInstance().signRequest(
                    "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&loginName="
                            + loginName + "&logaffState=" + logaffState);
        } else {
            sign = PersonalCreditReportRequester.getInstance().signRequest(
                    "appKey=" + appKey + "&authId=" + authId + "&DeviceID=" + deviceId + "&idNumber="
                            + idnumber + "&logaffState=" + logaffState);
        }

        // Both idNumber and loginName are always sent, whichever was signed; a null idnumber
        // travels as an empty value.
        return new RequestReport(callback, "doUpdatelogaff.action", new String[] { "appKey",
                appKey, "authId", authId, "DeviceID", deviceId, "idNumber", idnumber, "loginName",
                loginName, "logaffState", logaffState, "sign", encoSign(sign) });
    }
}
