// Stand-in for the GFD SDK's backend: its API under /gfd/apiv2 (form fields appId, platform and params, the last
// RSA-encrypted with the public key the SDK carries; answers {"code":0,"data":...}, errors as HTTP statuses with
// {"code","errorMsg"}, 401 when no one is logged in) and its web pages under /gfd/h5v2, whose login form logs a
// mobile number in and then leads to gfdbridge://login. Accounts and the session are kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public class Gfd {
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgUAHyOSPL5MIxjN+YObgRB+6h6bk9f+WiYtFCowz9CvjHyczr7VbLu4y20wiGh0YP2VPWcWajb626yjdy5aFuIShG/Kd1v8kB2g7jvbmm+5lcIVl094Q8DgwRBnSQBRPv2/0jwUobzmyxCbcPbPrixk4odP2C4hylBcyDPCaKFf9NUd/abkPwXQWDPTtLDZmrBthP0ePpr9wzyea4aqNeUemqIqWjTkQu8/kCzlsH6JTYkrgNN6SKG6jAWfiV8MMJ0aOHIQbM0GRKtLizOmC656yIakYWZ/ktIS6W7fpuLM9zYlv3v1RgSR8AtvVSj3qwOE1/kHYag/mJ3y/EnSxoTasW20lULJjvgNh8jEpNODWVSwUI1KB1Zl2nhjKGCtctHGWG+NI52QYhKiTFMnuo45zjqhs26NEhKffEdkpvSNsjVugifuB9paIxY1qZOyyyflRhIG6MeX3hgR5APa7M+xPeFFLScxuK8zTzDo2YhLwDvY9eWhF4xt84f8Xjowql+XjgjBfcZbqZGDAUx0iR/cQwMiQFZZTR6pFJZYhsWT083ZSRgEGzdMfjVCDbAjhFsc4zWQVwgL7Y6Cd1rDHmB4GapLEq0FSPbfH0ep/hpwxaJXbuQdBDeKRJO2ATgG8jEXHJ4XpLSSaR7lo5yNQMk1Nv5z0tpSGNyngD15G/THrBJWwzg/Di9RmBqTkBuarC6wmiF0VHeXxtuRLEJz/d6428QAjVXtsysjPvwZXkRRy7EsfN8AEN9eOzK9rk6xm/8BinYpeCatiTvGs8GtIViFPZ9c9JihukrpyEr=";

    public static class Account {
        public String mobile, userId, token, password;
        public String name = "", idNumber = "";
        public JsonArray email = new JsonArray(), ecommerce = new JsonArray(), ice = new JsonArray(), operator = new JsonArray();
        public int needsReUpload;
        /** 1 new, 2 applying, 3 borrowing */
        public String userType = "1";
    }

    /** mobile → account */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** the account the last web login opened */
    public volatile Account session;
    /** view (tab1, tab2) → notifications */
    public final JsonObject notifications = JsonParser.parseString(StandInServer.readResource("gfd_notifications.json")).getAsJsonObject();
    /** the decrypted params of the last call to each API path */
    public final Map<String, JsonObject> lastParams = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(9000);

    /** the web login: registers the mobile on first use; a wrong password refuses */
    public synchronized Account login(String mobile, String password) {
        Account account = accounts.get(mobile);
        if (account == null) {
            account = new Account();
            account.mobile = mobile;
            account.userId = String.valueOf(nextUserId.incrementAndGet());
            account.password = password;
            accounts.put(mobile, account);
        } else if (!account.password.equals(password)) {
            return null;
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        session = account;
        return account;
    }

    void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/gfd/apiv2".length());
        JsonObject params;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = StandInServer.parseQuery(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            try {
                params = JsonParser.parseString(decrypt(form.get("params"))).getAsJsonObject();
            } catch (Exception e) {
                error(exchange, 400, 1001, "参数解密失败");
                return;
            }
        } else {
            params = new JsonObject();
            StandInServer.parseQuery(exchange.getRequestURI().getRawQuery()).forEach(params::addProperty);
        }
        lastParams.put(path, params);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        if (path.equals("/notifications/v1")) {
            String view = params.has("view") ? params.get("view").getAsString() : "";
            reply.add("data", notifications.has(view) ? notifications.get(view) : new JsonArray());
        } else {
            Account account = user(params);
            if (account == null) {
                error(exchange, 401, 401, "请先登录");
                return;
            }
            if (path.equals("/user/userType")) {
                reply.addProperty("data", account.userType);
            } else if (path.equals("/user/info")) {
                JsonObject info = new JsonObject();
                info.addProperty("needsReUpload", account.needsReUpload);
                info.addProperty("idNumber", account.idNumber);
                info.addProperty("name", account.name);
                info.addProperty("mobile", account.mobile);
                info.add("ecommerce", account.ecommerce);
                info.add("ice", account.ice);
                info.add("email", account.email);
                info.add("operator", account.operator);
                reply.add("data", info);
            } else {
                error(exchange, 404, 404, "接口不存在");
                return;
            }
        }
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** the caller by userId and token; a login whose page handed no id on uses the web session */
    private Account user(JsonObject params) {
        String userId = params.has("userId") ? params.get("userId").getAsString() : "";
        String token = params.has("token") ? params.get("token").getAsString() : "";
        if (userId.isEmpty() && params.has("userId")) {
            return session;
        }
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId) && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    void handlePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/gfd/h5v2".length());
        String body;
        if (path.equals("/user/login") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = StandInServer.parseQuery(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Account account = login(form.getOrDefault("mobile", ""), form.getOrDefault("password", ""));
            body = account == null ? "<p>密码错误</p>" : "<script>location.href='gfdbridge://login'</script>";
        } else if (path.equals("/user/login")) {
            String mobile = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery()).getOrDefault("mobile", "");
            body = "<form method='post'><input name='mobile' value='" + mobile.replaceAll("[^0-9]", "")
                    + "'><input name='password' type='password'><button>登录</button></form>";
        } else {
            // Any path other than the login form gets only a heading built from the path's
            // lowercase letters, underscores and slashes in this stub, while the real service's
            // web pages carry their own content.
            body = "<h1>" + path.replaceAll("[^a-z_/]", "") + "</h1>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + body + "</body></html>";
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("errorMsg", message);
        StandInServer.send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** RSA/ECB/PKCS1Padding in 128-byte blocks, Base64 */
    public static String decrypt(String data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] bytes = Base64.getDecoder().decode(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += 128) {
            out.write(cipher.doFinal(bytes, i, Math.min(128, bytes.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
