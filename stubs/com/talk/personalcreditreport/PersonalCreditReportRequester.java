// Stand-in for the credit-reference SDK com.talk.personalcreditreport, which no registry serves: written from its
// callers, it talks to the stand-in server's credit-reference service (setting pcr.ref, default this machine) with
// form POSTs answered by {"code":0,...}; a non-zero code goes to the listener's onRequestingFail. Callbacks arrive on
// the main thread after the call returns, at most once, and never after cancel(tag).
package com.talk.personalcreditreport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talk.personalcreditreport.listener.ApplyForCreditInfoExistentListener;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoFirstListener;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoSecondListener;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoThirdListener;
import com.talk.personalcreditreport.listener.FindPasswordFifthListener;
import com.talk.personalcreditreport.listener.FindPasswordFirstListener;
import com.talk.personalcreditreport.listener.FindPasswordFourthListener;
import com.talk.personalcreditreport.listener.FindPasswordThirdListener;
import com.talk.personalcreditreport.listener.GetActivateCodeListener;
import com.talk.personalcreditreport.listener.GetReportListener;
import com.talk.personalcreditreport.listener.GetTelVerificationCodeListener;
import com.talk.personalcreditreport.listener.LoginListener;
import com.talk.personalcreditreport.listener.SignInFirstListener;
import com.talk.personalcreditreport.listener.SignInThirdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersonalCreditReportRequester {
    private static PersonalCreditReportRequester instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    private Handler main;
    /** the service's session: a login, a registration or a password recovery in progress */
    private volatile String session = "";

    private interface Reply {
        void ok(JSONObject reply) throws Exception;

        void fail(int code, String msg);
    }

    public static synchronized PersonalCreditReportRequester getInstance() {
        if (instance == null) {
            instance = new PersonalCreditReportRequester();
        }
        return instance;
    }

    public void loadClass(Context context) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
    }

    /** MD5 (hex) of the plain parameter string and the service's salt */
    public String signRequest(String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((plain + "#kc_pcr").getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void cancel(String tag) {
        if (tag != null) {
            cancelled.add(tag);
        }
    }

    private void call(final String name, final String tag, final Reply reply, final String... params) {
        loadClass(null);
        if (tag != null) {
            cancelled.remove(tag);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    StringBuilder body = new StringBuilder("session=").append(URLEncoder.encode(session, "UTF-8"));
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("pcr.ref", "http://127.0.0.1:8700/pcr-ref/") + name).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(20000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    answer = new JSONObject(bytes.toString("UTF-8"));
                } catch (Exception e) {
                    answer = null;
                }
                final JSONObject result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tag != null && cancelled.remove(tag)) {
                            return;
                        }
                        if (result == null) {
                            reply.fail(-1, "");
                            return;
                        }
                        int code = result.optInt("code", -1);
                        if (code != 0) {
                            reply.fail(code, result.optString("msg"));
                            return;
                        }
                        if (result.has("session")) {
                            session = result.optString("session");
                        }
                        try {
                            reply.ok(result);
                        } catch (Exception e) {
                            reply.fail(-1, "");
                        }
                    }
                });
            }
        });
    }

    private static String[] strings(JSONObject reply, String name) {
        JSONArray array = reply.optJSONArray(name);
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    private static String join(String[] values) {
        return values == null ? "" : new JSONArray(java.util.Arrays.asList(values)).toString();
    }

    /** registration, step 1: the applicant's real name and ID number */
    public void signInFirst(final SignInFirstListener l, String realName, String idNumber, String tag) {
        call("signInFirst", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("token"), r.optString("method"), r.optString("loginName"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "realName", realName, "idNumber", idNumber);
    }

    public void getActivateCode(final GetActivateCodeListener l, String method, String phone, String tag) {
        call("getActivateCode", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("tcId"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "method", method, "phone", phone);
    }

    public void signInThird(final SignInThirdListener l, final String token, String method, String countTime, String tcId,
                            String loginName, String password, String confirmPassword, String email, String phone,
                            String dynamicCode, String tag) {
        call("signInThird", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("crId"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code, token);
            }
        }, "token", token, "method", method, "countTime", countTime, "tcId", tcId, "loginName", loginName,
                "password", password, "confirmPassword", confirmPassword, "email", email, "phone", phone, "code", dynamicCode);
    }

    /** logs the service's session in */
    public void login(final LoginListener l, String loginName, String password, String tag) {
        call("login", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("loginName"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code, msg);
            }
        }, "loginName", loginName, "password", password);
    }

    /** password recovery, step 1: the account by login name and ID number; answers its phone */
    public void findPasswordFirst(final FindPasswordFirstListener l, String loginName, String idNumber, String tag) {
        call("findPasswordFirst", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("phone"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "loginName", loginName, "idNumber", idNumber);
    }

    public void getTelVerificationCode(final GetTelVerificationCodeListener l, String tag) {
        call("getTelVerificationCode", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("telCode"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        });
    }

    public void findPasswordThird(final FindPasswordThirdListener l, String newPassword, String dynamicCode, String tag) {
        call("findPasswordThird", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("token"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code, msg);
            }
        }, "password", newPassword, "code", dynamicCode);
    }

    public void findPasswordFourth(final FindPasswordFourthListener l, String token, String tag) {
        call("questions", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("token"), strings(r, "question"), strings(r, "option"), strings(r, "derivativeCode"),
                        strings(r, "businessType"), strings(r, "questionNo"), strings(r, "kbaNum"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "token", token, "purpose", "password");
    }

    public void findPasswordFifth(final FindPasswordFifthListener l, String token, String[] question, String[] option,
                                  String[] derivativeCode, String[] businessType, String[] questionNo, String[] kbaNum,
                                  String[] answers, String tag) {
        call("answer", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("token"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "token", token, "purpose", "password", "questionNo", join(questionNo), "answers", join(answers));
    }

    public void applyForCreditInfoFirst(final ApplyForCreditInfoFirstListener l, String tag) {
        call("applyFirst", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("token"), r.optString("method"), r.optString("result"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        });
    }

    public void applyForCreditInfoSecond(final ApplyForCreditInfoSecondListener l, String token, String method, String result, String tag) {
        call("applySecond", tag, new Reply() {
            public void ok(JSONObject r) {
                if (r.optBoolean("exists")) {
                    l.onExisteCreditInfo(r.optString("token"), r.optString("method"), r.optString("result"));
                } else {
                    l.onRequestingSucceed(r.optString("token"), r.optString("method"), strings(r, "applicationOptions"),
                            strings(r, "question"), strings(r, "option"), strings(r, "derivativeCode"), strings(r, "businessType"),
                            strings(r, "questionNo"), strings(r, "kbaNum"));
                }
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "token", token, "method", method, "result", result);
    }

    public void applyForCreditInfoExistent(final ApplyForCreditInfoExistentListener l, String token, String result, String method, String tag) {
        call("applyExistent", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("token"), r.optString("method"), strings(r, "applicationOptions"),
                        strings(r, "question"), strings(r, "option"), strings(r, "derivativeCode"), strings(r, "businessType"),
                        strings(r, "questionNo"), strings(r, "kbaNum"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "token", token, "method", method, "result", result);
    }

    public void applyForCreditInfoThird(final ApplyForCreditInfoThirdListener l, String token, String method, String[] applicationOptions,
                                        String[] question, String[] option, String[] derivativeCode, String[] businessType,
                                        String[] questionNo, String[] kbaNum, String[] answers, String tag) {
        call("answer", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("result"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "token", token, "purpose", "apply", "questionNo", join(questionNo), "answers", join(answers));
    }

    /** the report the activation code sent by SMS opens */
    public void getReport(final GetReportListener l, String activationCode, String tag) {
        call("getReport", tag, new Reply() {
            public void ok(JSONObject r) {
                l.onRequestingSucceed(r.optString("report"));
            }

            public void fail(int code, String msg) {
                l.onRequestingFail(code);
            }
        }, "code", activationCode);
    }
}
