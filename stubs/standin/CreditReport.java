// Stand-in for the credit-report SDK's two backends: its own (/SDKInterface/<action>, parameters AES-encrypted in
// the query as the SDK's Encrypt stand-in does, answers {cmd, ErrorCode, ErrorMsg, data, timestamp} encrypted the
// same way) and the credit-reference service the requester stand-in calls (/pcr-ref/<call>, form POSTs, plain JSON
// {code, ...}). It keeps accounts, the codes it "texts" (kept in smsCodes), question sets with their answer keys,
// applications and the reports it builds from the applicant's data, all in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CreditReport {
    private static final byte[] KEY = "kc_pcr_transport".getBytes(StandardCharsets.UTF_8);
    private static final String[][] QUESTIONS = {
            {"您的第一张信用卡是哪家银行发的？", "工商银行", "建设银行", "招商银行", "农业银行", "以上都不是"},
            {"您最近一笔贷款的类型是？", "个人住房贷款", "个人汽车贷款", "个人消费贷款", "个人经营贷款", "没有贷款"},
            {"您现在的工作单位所在城市是？", "北京", "上海", "广州", "深圳", "其他"},
            {"您的婚姻状况是？", "未婚", "已婚", "离异", "丧偶", "不详"},
            {"您名下有几张信用卡？", "0张", "1张", "2张", "3张", "4张及以上"}};

    public static class Account {
        public String loginName, password, phone, realName, idNumber;
        /** the answer (1..5) to each question */
        public int[] answerKey = {5, 3, 1, 1, 2};
        /** the service holds credit information on this person */
        public boolean creditInfo = true;
        public boolean closed, applying, processed;
        /** the SDK backend's record of the application: "0" when none */
        public String applyForTime = "0";
        public String activationCode;
        /** the report once the user has fetched it with the activation code */
        public JsonObject report;
    }

    public String appKey = "flashloan-pcr-key";
    /** sdkStartMethod's answer: "native", or "web" with webUrl */
    public String startType = "native", webUrl = "";
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** phone → the last code texted to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    Account byIdNumber(String idNumber) {
        for (Account a : accounts.values()) {
            if (a.idNumber.equals(idNumber)) {
                return a;
            }
        }
        return null;
    }

    /** the service finishes an application: builds the report and texts its activation code */
    public synchronized void process(String loginName) {
        Account a = accounts.get(loginName);
        a.applying = false;
        a.processed = true;
        a.activationCode = code(6);
        smsCodes.put(a.phone, a.activationCode);
    }

    public JsonObject buildReport(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("reportNumber", "R" + a.idNumber.substring(a.idNumber.length() - 6) + code(6));
        r.addProperty("realName", a.realName);
        r.addProperty("maritalStatus", a.answerKey[3] == 2 ? "已婚" : "未婚");
        r.addProperty("idNumber", a.idNumber);
        r.addProperty("reportDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject cards = records(a.answerKey[4] - 1);
        cards.add("severityOverduesDesc", new JsonArray());
        r.add("creditCardRecords", cards);
        r.add("loanRecords", records(a.answerKey[1] == 5 ? 0 : 1));
        JsonObject pub = new JsonObject();
        for (String k : new String[]{"taxRecords", "civilJudgementRecords", "enforceRecords", "punishmentRecords", "teleconOwnRecords"}) {
            pub.addProperty(k, 0);
        }
        r.add("publicRecords", pub);
        JsonObject query = new JsonObject();
        JsonArray org = new JsonArray();
        JsonObject q = new JsonObject();
        q.addProperty("queryDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        q.addProperty("queryOperator", "个人信用报告查询");
        q.addProperty("queryReason", "本人查询");
        org.add(q);
        query.addProperty("organizationQueryTotal", 0);
        query.addProperty("personalQueryTotal", 1);
        query.add("listOrganizationQuery", new JsonArray());
        query.add("listPersonalQuery", org);
        r.add("queryRecords", query);
        return r;
    }

    private static JsonObject records(int accounts) {
        JsonObject o = new JsonObject();
        o.addProperty("accounts", accounts);
        o.addProperty("holds", accounts);
        o.addProperty("overdues", 0);
        o.addProperty("guarantees", 0);
        o.addProperty("severityOverdues", 0);
        for (String k : new String[]{"overduesDesc", "timelyDesc", "guaranteesDesc"}) {
            o.add(k, new JsonArray());
        }
        return o;
    }

    // ---- the SDK's own backend ----

    void handleSdk(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".action", "");
        String param = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("param");
        Map<String, String> p;
        try {
            p = StandInServer.parseQuery(crypt(Cipher.DECRYPT_MODE, param));
        } catch (Exception e) {
            StandInServer.send(exchange, 400, "text/plain", "bad param".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", 1);
        reply.addProperty("ErrorCode", 0);
        reply.addProperty("ErrorMsg", "");
        JsonObject data = new JsonObject();
        synchronized (this) {
            Account a = p.containsKey("loginName") ? accounts.get(p.get("loginName")) : byIdNumber(p.getOrDefault("idNumber", ""));
            String error = null;
            if (action.equals("doVerifyAppKey")) {
                if (appKey.equals(p.get("appKey"))) {
                    data.addProperty("result", "auth" + code(8));
                } else {
                    error = "appKey 无效";
                }
            } else if (action.equals("sdkStartMethod")) {
                data.addProperty("type", startType);
                data.addProperty("webUrl", webUrl);
            } else if (a == null && !action.equals("createUser") && !action.equals("doCreateLoginName")) {
                error = "账户不存在";
            } else if (action.equals("createUser")) {
                data.addProperty("success", 1);
            } else if (action.equals("doCreateLoginName")) {
                data.addProperty("randomNum", p.get("randomNum"));
                data.addProperty("loginName", "u" + p.getOrDefault("idNumber", "").replaceAll("\\D", "") + code(2));
            } else if (action.equals("doIsFoundLoginName")) {
                data.addProperty("loginName", a.loginName);
            } else if (action.equals("doLoginCredit") || action.equals("doLoginCreditByLoginName")) {
                if (!a.password.equals(p.get("password"))) {
                    error = "登录名或密码错误";
                } else {
                    data.addProperty("applyForTime", a.applyForTime);
                    data.addProperty("effective", a.report == null ? "NO" : "YES");
                    if (a.report != null) {
                        data.add("report", a.report);
                    }
                    data.addProperty("realName", a.realName);
                    data.addProperty("idNumber", a.idNumber);
                    reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
                }
            } else if (action.equals("doUpdateApplyForTime")) {
                a.applyForTime = "1".equals(p.get("paramNum")) ? String.valueOf(System.currentTimeMillis()) : "0";
            } else if (action.equals("doUpdatelogaff")) {
                a.closed = "1".equals(p.get("logaffState"));
                data.addProperty("success", 1);
            } else if (action.equals("getReportHtmlURL") || action.equals("getReportOriginalHtml")) {
                if (a.report == null) {
                    error = "暂无报告";
                } else {
                    data.addProperty("reportHtmlURL", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/pcr-ref/report/" + a.loginName);
                    data.addProperty("originalHtml", html(a));
                    data.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
                }
            } else {
                error = "接口不存在";
            }
            if (error != null) {
                reply.addProperty("ErrorCode", 1);
                reply.addProperty("ErrorMsg", error);
            }
        }
        reply.add("data", data);
        try {
            StandInServer.send(exchange, 200, "text/plain; charset=utf-8", crypt(Cipher.ENCRYPT_MODE, reply.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String html(Account a) {
        return "<html><body><h1>个人信用报告</h1><p>" + a.realName + " " + a.idNumber + "</p><pre>" + a.report + "</pre></body></html>";
    }

    static String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(java.util.Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // ---- the credit-reference service ----

    void handleService(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/pcr-ref/".length());
        Map<String, String> p = StandInServer.parseQuery(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject r = new JsonObject();
        int code;
        synchronized (this) {
            code = serve(call, p, r);
        }
        r.addProperty("code", code);
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int serve(String call, Map<String, String> p, JsonObject r) {
        JsonObject session = sessions.get(p.getOrDefault("session", ""));
        Account a = session != null && session.has("loginName") ? accounts.get(session.get("loginName").getAsString()) : null;
        switch (call) {
            case "signInFirst": {
                if (byIdNumber(p.get("idNumber")) != null) {
                    r.addProperty("msg", "该身份证号已注册");
                    return 14;
                }
                JsonObject s = newSession(r);
                s.addProperty("realName", p.get("realName"));
                s.addProperty("idNumber", p.get("idNumber"));
                r.addProperty("token", s.get("id").getAsString());
                r.addProperty("method", "sms");
                r.addProperty("loginName", "u" + p.get("idNumber").substring(p.get("idNumber").length() - 6));
                return 0;
            }
            case "getActivateCode":
                if (!p.getOrDefault("phone", "").matches("1\\d{10}")) {
                    return 103;
                }
                smsCodes.put(p.get("phone"), code(6));
                r.addProperty("tcId", "tc" + code(8));
                return 0;
            case "signInThird": {
                if (session == null || !session.get("id").getAsString().equals(p.get("token")) || !session.has("idNumber")) {
                    return 108;
                }
                if (!p.getOrDefault("code", "").equals(smsCodes.get(p.get("phone")))) {
                    return 108;
                }
                for (Account other : accounts.values()) {
                    if (other.phone.equals(p.get("phone"))) {
                        return 20;
                    }
                }
                if (accounts.containsKey(p.get("loginName"))) {
                    return 14;
                }
                Account created = new Account();
                created.loginName = p.get("loginName");
                created.password = p.get("password");
                created.phone = p.get("phone");
                created.realName = session.get("realName").getAsString();
                created.idNumber = session.get("idNumber").getAsString();
                accounts.put(created.loginName, created);
                r.addProperty("crId", "cr" + code(8));
                return 0;
            }
            case "login": {
                Account found = accounts.get(p.getOrDefault("loginName", ""));
                if (found != null && found.closed) {
                    r.addProperty("msg", "该账户已注销");
                    return 26;
                }
                if (found == null || !found.password.equals(p.get("password"))) {
                    r.addProperty("msg", "登录名或密码错误");
                    return 1;
                }
                newSession(r).addProperty("loginName", found.loginName);
                r.addProperty("loginName", found.loginName);
                return 0;
            }
            case "findPasswordFirst": {
                Account found = accounts.get(p.getOrDefault("loginName", ""));
                if (found == null || !found.idNumber.equalsIgnoreCase(p.get("idNumber"))) {
                    return 105;
                }
                newSession(r).addProperty("recover", found.loginName);
                r.addProperty("phone", found.phone);
                return 0;
            }
            case "getTelVerificationCode": {
                Account found = session == null || !session.has("recover") ? null : accounts.get(session.get("recover").getAsString());
                if (found == null) {
                    return 110;
                }
                smsCodes.put(found.phone, code(6));
                r.addProperty("telCode", "sent");
                return 0;
            }
            case "findPasswordThird": {
                Account found = session == null || !session.has("recover") ? null : accounts.get(session.get("recover").getAsString());
                if (found == null || !p.getOrDefault("code", "").equals(smsCodes.get(found.phone))) {
                    r.addProperty("msg", "验证码错误");
                    return 105;
                }
                session.addProperty("newPassword", p.get("password"));
                session.addProperty("loginName", found.loginName);
                r.addProperty("token", session.get("id").getAsString());
                return 0;
            }
            case "applyFirst":
                if (a == null) {
                    return 15;
                }
                if (a.applying) {
                    return 5;
                }
                if (!a.creditInfo) {
                    return 101;
                }
                r.addProperty("token", session.get("id").getAsString());
                r.addProperty("method", "question");
                r.addProperty("result", a.processed ? "done" : "new");
                return 0;
            case "applySecond":
            case "applyExistent":
                if (a == null) {
                    return 15;
                }
                if (call.equals("applySecond") && a.processed) {
                    r.addProperty("exists", true);
                    r.addProperty("token", p.get("token"));
                    r.addProperty("method", p.get("method"));
                    r.addProperty("result", p.get("result"));
                    return 0;
                }
                questions(r);
                return 0;
            case "questions":
                if (a == null) {
                    return 105;
                }
                questions(r);
                return 0;
            case "answer": {
                if (a == null) {
                    return "apply".equals(p.get("purpose")) ? 15 : 105;
                }
                JsonArray answers = JsonParser.parseString(p.getOrDefault("answers", "[]")).getAsJsonArray();
                for (int i = 0; i < a.answerKey.length; i++) {
                    if (i >= answers.size() || !String.valueOf(a.answerKey[i]).equals(answers.get(i).getAsString())) {
                        return "apply".equals(p.get("purpose")) ? 101 : 105;
                    }
                }
                if ("password".equals(p.get("purpose"))) {
                    a.password = session.get("newPassword").getAsString();
                    r.addProperty("token", session.get("id").getAsString());
                } else {
                    a.applying = true;
                    a.processed = false;
                    r.addProperty("result", "申请已提交");
                }
                return 0;
            }
            case "getReport":
                if (a == null) {
                    return 15;
                }
                if (a.activationCode == null || !a.activationCode.equals(p.get("code"))) {
                    return 108;
                }
                a.report = buildReport(a);
                a.applyForTime = "0";
                r.addProperty("report", a.report.toString());
                return 0;
            default:
                return 404;
        }
    }

    private JsonObject newSession(JsonObject reply) {
        JsonObject s = new JsonObject();
        String id = "s" + code(12);
        s.addProperty("id", id);
        sessions.put(id, s);
        reply.addProperty("session", id);
        return s;
    }

    private static void questions(JsonObject r) {
        JsonArray question = new JsonArray(), option = new JsonArray(), no = new JsonArray(), other = new JsonArray();
        for (int i = 0; i < QUESTIONS.length; i++) {
            question.add(QUESTIONS[i][0]);
            for (int j = 1; j <= 5; j++) {
                option.add(QUESTIONS[i][j]);
            }
            no.add(String.valueOf(i + 1));
            other.add("");
        }
        r.add("question", question);
        r.add("option", option);
        r.add("questionNo", no);
        for (String k : new String[]{"derivativeCode", "businessType", "kbaNum", "applicationOptions"}) {
            r.add(k, other);
        }
    }
}
