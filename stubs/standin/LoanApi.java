// Stand-in server (see StandInServer): the loan app's API. Requests are signed in the URL (auth_key = MD5(auth_tms +
// key)[8..24], auth_did, auth_uid) and carry one form field "data", the AES-encrypted JSON of the parameters; answers
// are {rs_code, rs_msg, details} with 1000 for success and details encrypted with the device's key.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LoanApi {
    /** the key a device signs and encrypts with before it is registered */
    public static final String DEFAULT_KEY = "shandai0default0";
    static final int OK = 1000;

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final AtomicInteger nextDid = new AtomicInteger(100);
    private final AtomicInteger nextUid = new AtomicInteger(5000);
    /** did → key */
    public final Map<Integer, String> devices = new ConcurrentHashMap<>();
    /** uid → user; every field the app reads from user info */
    public final Map<Integer, JsonObject> users = new ConcurrentHashMap<>();
    /** mobile → the last SMS code sent to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** how often each path was called, for tests */
    public final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    /** the parameters of the last call to each path, for tests */
    public final Map<String, JsonObject> lastParams = new ConcurrentHashMap<>();
    /** push tokens by did */
    public final Map<Integer, String> pushTokens = new ConcurrentHashMap<>();
    /** uploaded photos by name under /static/ */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger nextUpload = new AtomicInteger();
    /** feedback as sent */
    public final List<JsonObject> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** orderId → order */
    public final Map<Integer, JsonObject> orders = new ConcurrentHashMap<>();
    final AtomicInteger nextOrder = new AtomicInteger(1);
    /** the splash ad; null serves none */
    public volatile JsonObject splashAd;
    public volatile int versionCode = 1;
    private final JsonArray institutions;

    LoanApi(String baseUrl) {
        this.baseUrl = baseUrl;
        institutions = JsonParser.parseString(withBase(StandInServer.readResource("institutions.json"))).getAsJsonArray();
        splashAd = JsonParser.parseString(withBase(StandInServer.readResource("splash_ad.json"))).getAsJsonObject();
    }

    JsonObject institution(int id) {
        for (JsonElement e : institutions) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public String baseUrl() {
        return baseUrl;
    }

    private JsonElement resource(String name) {
        return JsonParser.parseString(withBase(StandInServer.readResource(name)));
    }

    private String withBase(String json) {
        return json.replace("${base}", baseUrl);
    }

    /** one request as the server sees it */
    static final class Call {
        String path;
        int did;
        int uid;
        String key;
        JsonObject params = new JsonObject();
        Map<String, String> query;

        String param(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static final class Reply {
        final int code;
        final String msg;
        final JsonElement details;
        final boolean plain;
        /** fields beside details in the envelope */
        final JsonObject extra = new JsonObject();

        Reply(int code, String msg, JsonElement details, boolean plain) {
            this.code = code;
            this.msg = msg;
            this.details = details;
            this.plain = plain;
        }

        Reply with(String name, String value) {
            extra.addProperty(name, value);
            return this;
        }
    }

    static Reply ok(JsonElement details) {
        return new Reply(OK, "成功", details, false);
    }

    static Reply plain(JsonElement details) {
        return new Reply(OK, "成功", details, true);
    }

    static Reply error(int code, String msg) {
        return new Reply(code, msg, null, false);
    }

    void handleApi(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.path = exchange.getRequestURI().getPath().substring("/api/".length());
        calls.computeIfAbsent(call.path, p -> new AtomicInteger()).incrementAndGet();
        call.query = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());
        call.did = toInt(call.query.get("auth_did"));
        call.uid = toInt(call.query.get("auth_uid"));
        String deviceKey = devices.get(call.did);
        call.key = deviceKey != null ? deviceKey : DEFAULT_KEY;
        Reply reply;
        String expected = Crypto.md5(call.query.get("auth_tms") + call.key).substring(8, 24);
        if (!expected.equals(call.query.get("auth_key"))) {
            reply = error(1001, "签名错误");
        } else {
            byte[] body = StandInServer.readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                reply = upload(call, Multipart.parse(type, body));
            } else {
                String data = StandInServer.parseQuery(new String(body, StandardCharsets.UTF_8)).get("data");
                String json = data == null || data.isEmpty() ? "{}" : Crypto.decrypt(call.key, data);
                if (json == null) {
                    reply = error(1002, "数据解密失败");
                } else {
                    call.params = JsonParser.parseString(json).getAsJsonObject();
                    lastParams.put(call.path, call.params);
                    reply = route(call);
                }
            }
        }
        JsonObject envelope = reply.extra;
        envelope.addProperty("rs_code", reply.code);
        if (!envelope.has("rs_msg")) {
            envelope.addProperty("rs_msg", reply.msg);
        }
        if (reply.details == null) {
            envelope.addProperty("details", "");
        } else if (reply.plain) {
            envelope.add("details", reply.details);
        } else {
            envelope.addProperty("details", Crypto.encrypt(call.key, reply.details.toString()));
        }
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** the web pages the app opens (agreement, about, help, one-yuan event) */
    void handlePage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/h5/".length());
        // Every page, whether agreement, about, help or event, is only its name as title and
        // heading in this stub, unlike the real pages, which carry their text.
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Reply route(Call call) {
        switch (call.path) {
            case "device/register":
                return register(call);
            case "device/pushToken":
                pushTokens.put(call.did, call.param("pushcode"));
                return ok(null);
            case "ad/splash":
                return splashAd == null ? ok(null) : ok(splashAd);
            case "app/version":
                JsonObject version = new JsonObject();
                version.addProperty("version_code", versionCode);
                version.addProperty("desc", "修复已知问题");
                version.addProperty("url", baseUrl + "/static/app.apk");
                return ok(version);
            case "user/verifyCode":
                return verifyCode(call);
            case "user/signIn":
                return signIn(call);
            case "user/setPassword":
                return setPassword(call);
            case "user/info":
                return userInfo(call);
            case "user/update":
                return updateUser(call);
            case "user/logout":
                return loggedIn(call) == null ? error(9022, "请先登录") : ok(null);
            case "user/redDot":
                return redDot(call);
            case "loan/index":
                return loanIndex(call);
            case "loan/options":
                return plain(resource("options.json"));
            case "loan/apply":
                return saveForm(call);
            case "loan/submit":
            case "loan/submitOrder":
                return submitLoan(call);
            case "loan/partnerSubmit":
                return partnerSubmit(call);
            case "loan/h5Apply":
                return h5Apply(call);
            case "loan/applied":
                return applied(call);
            case "loan/h5Status":
                return h5Status(call);
            case "loan/matched":
                return matchedLenders(call);
            case "loan/applyMatched":
                return applyMatched(call);
            case "credit/score":
                return creditScore(call);
            case "credit/card":
                JsonObject card = new JsonObject();
                card.addProperty("url", baseUrl + "/h5/credit-card.html");
                return ok(card);
            case "feedback/send":
                feedback.add(call.params);
                return ok(null);
            case "order/list":
                return orderList(call);
            case "order/detail":
            case "order/change":
            case "order/h5Details":
            case "order/agreements":
            case "order/contract":
            case "order/sign":
            case "order/signWithdraw":
            case "plan/info":
            case "plan/save":
            case "plan/detail":
            case "plan/addMonth":
            case "plan/remove":
                return Orders.handle(this, call);
            case "activity/index":
                return ok(resource("events.json"));
            case "article/index":
                return articles(call);
            case "article/other":
                return articleOther();
            default:
                return error(404, "没有这个接口：" + call.path);
        }
    }

    /** media/upload: a photo (multipart "upfile", kind "ut") kept in memory and served at the url returned */
    Reply upload(Call call, Map<String, byte[]> parts) {
        if (!call.path.equals("media/upload")) {
            return error(404, "没有这个接口：" + call.path);
        }
        byte[] file = parts.get("upfile");
        if (file == null || file.length == 0) {
            return error(1003, "请选择图片");
        }
        if (file.length > 5 * 1024 * 1024) {
            return error(1002, "图片过大");
        }
        String name = "upload/" + nextUpload.getAndIncrement() + "_" + new String(parts.getOrDefault("ut", new byte[0]), StandardCharsets.UTF_8) + ".jpg";
        uploads.put(name, file);
        String url = baseUrl + "/static/" + name;
        // the kinds the forms upload: ID front and back, life photo, bank card, work, house, credit card
        String[] fields = {null, null, "iden_correct_side", "iden_opposite_side", "iden_scene", "card_photo", "work_photo",
                "house_photo", "credit_photo"};
        int kind = toInt(new String(parts.getOrDefault("ut", new byte[0]), StandardCharsets.UTF_8));
        JsonObject user = users.get(call.uid);
        if (user != null && kind > 1 && kind < fields.length) {
            user.addProperty(fields[kind], url);
        }
        JsonObject details = new JsonObject();
        details.addProperty("img_url", url);
        return plain(details);
    }

    // ---- device ----

    private Reply register(Call call) {
        if (call.param("imei").isEmpty()) {
            return error(10012, "设备注册失败");
        }
        int did = nextDid.getAndIncrement();
        StringBuilder key = new StringBuilder();
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        devices.put(did, key.toString());
        JsonObject details = new JsonObject();
        details.addProperty("did", did);
        details.addProperty("key", key.toString());
        return ok(details);
    }

    // ---- users ----

    JsonObject loggedIn(Call call) {
        int uid = call.uid != 0 ? call.uid : call.intParam("uid");
        return users.get(uid);
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (user.get("tel").getAsString().equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private Reply verifyCode(Call call) {
        String mobile = call.param("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return error(2001, "手机号格式不正确");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(mobile, code);
        // This stub prints the code to standard output and sends nothing to the phone, whereas a
        // real verification-code endpoint delivers the code by text message.
        System.out.println("[stand-in SMS] " + mobile + " 验证码 " + code);
        return ok(null);
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    private JsonObject newUser(String mobile) {
        int uid = nextUid.getAndIncrement();
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("tel", mobile);
        user.addProperty("passwd", "");
        user.addProperty("matching_xd", 0);
        user.addProperty("loan_cnt", 0);
        user.addProperty("user_status", 2);
        users.put(uid, user);
        return user;
    }

    private Reply signIn(Call call) {
        String mobile = call.param("mobile");
        JsonObject user = userByMobile(mobile);
        if (call.params.has("passwd")) {
            if (user == null || user.get("passwd").getAsString().isEmpty()) {
                return error(2003, "该手机号未设置密码");
            }
            if (!user.get("passwd").getAsString().equals(Crypto.md5(call.param("passwd")))) {
                return error(2004, "密码错误");
            }
        } else {
            if (!codeMatches(mobile, call.param("checksms"))) {
                return error(2002, "验证码错误");
            }
            smsCodes.remove(mobile);
            if (user == null) {
                user = newUser(mobile);
            }
        }
        return ok(session(user));
    }

    private Reply setPassword(Call call) {
        String mobile = call.param("mobile");
        if (!codeMatches(mobile, call.param("checksms"))) {
            return error(2002, "验证码错误");
        }
        if (call.param("passwd").length() < 8 || call.param("passwd").length() > 12) {
            return error(2005, "密码为 8-12 位");
        }
        smsCodes.remove(mobile);
        JsonObject user = userByMobile(mobile);
        if (user == null) {
            user = newUser(mobile);
        }
        user.addProperty("passwd", Crypto.md5(call.param("passwd")));
        return ok(session(user));
    }

    /** what sign-in and set-password answer: the user, its summary and the share text */
    private JsonObject session(JsonObject user) {
        JsonObject details = new JsonObject();
        details.add("userinfo", publicUser(user));
        JsonObject data = new JsonObject();
        for (String field : new String[]{"uid", "matching_xd", "loan_cnt", "tel", "user_status"}) {
            data.add(field, user.get(field));
        }
        data.addProperty("is_passwd", user.get("passwd").getAsString().isEmpty() ? 0 : 1);
        details.add("userdata", data);
        details.add("share", share());
        return details;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("passwd");
        return copy;
    }

    JsonObject share() {
        JsonObject share = new JsonObject();
        share.addProperty("title", "闪贷");
        share.addProperty("text", "极速借款，闪电到账");
        share.addProperty("imageUrl", baseUrl + "/static/share.png");
        share.addProperty("url", baseUrl + "/h5/share.html");
        return share;
    }

    private Reply userInfo(Call call) {
        JsonObject user = loggedIn(call);
        return user == null ? error(9022, "登录已失效，请重新登录") : ok(publicUser(user));
    }

    private Reply updateUser(Call call) {
        JsonObject user = loggedIn(call);
        if (user == null) {
            return error(9022, "登录已失效，请重新登录");
        }
        for (Map.Entry<String, JsonElement> e : call.params.entrySet()) {
            if (!e.getKey().equals("uid") && !e.getKey().equals("passwd") && !e.getKey().equals("tel")) {
                user.add(e.getKey(), e.getValue());
            }
        }
        if (call.params.has("loan_money") && call.params.has("zone_id")) {
            user.addProperty("matching_xd", 1);
        }
        return ok(null);
    }

    private Reply redDot(Call call) {
        JsonObject user = loggedIn(call);
        if (user == null) {
            return error(9022, "请先登录");
        }
        JsonObject dots = new JsonObject();
        for (String field : new String[]{"apply", "adopt", "repayment", "not_adopt", "repay_adopt"}) {
            dots.addProperty(field, user.has("dot_" + field) ? user.get("dot_" + field).getAsInt() : 0);
        }
        return ok(dots);
    }

    // ---- loans ----

    /** the loan tab: matched (for matched users), recommended and other products, sorted as asked */
    private Reply loanIndex(Call call) {
        JsonObject user = users.get(call.intParam("uid"));
        boolean matched = user != null && user.get("matching_xd").getAsInt() == 1;
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : institutions) {
            all.add(e.getAsJsonObject());
        }
        final String sort = call.param("sort").isEmpty() ? "sort" : call.param("sort");
        Comparator<JsonObject> order;
        switch (sort) {
            case "rate_sort":
                order = Comparator.comparingDouble(o -> o.get("year_rate").getAsDouble());
                break;
            case "limit_max":
            case "date_max":
                order = Comparator.<JsonObject>comparingDouble(o -> o.get(sort).getAsDouble()).reversed();
                break;
            default:
                order = Comparator.comparingInt(o -> o.get("sort").getAsInt());
        }
        all.sort(order);
        JsonArray marry = new JsonArray();
        JsonArray rest = new JsonArray();
        JsonArray recommend = new JsonArray();
        for (JsonObject o : all) {
            if (matched && matches(user, o)) {
                marry.add(o);
            } else {
                rest.add(o);
            }
            if (o.get("recommend").getAsBoolean()) {
                recommend.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("marry", marry);
        data.add("rest", rest);
        data.add("recommend", recommend);
        JsonObject details = new JsonObject();
        details.add("data", data);
        JsonObject other = new JsonObject();
        other.add("share", share());
        if (user != null) {
            // the one-yuan poster: the sign-up poster for a user with no loans yet, else the sharing one
            JsonObject popBox = new JsonObject();
            popBox.addProperty("status", 1);
            popBox.addProperty("type", user.get("loan_cnt").getAsInt() == 0 ? 2 : 1);
            other.add("pop_box", popBox);
        }
        details.add("other", other);
        details.add("banner_list", JsonParser.parseString(withBase(StandInServer.readResource("banners.json"))));
        return ok(details);
    }

    // ---- events and news ----

    /** one page of news: {Article: [...]} for page (from 0) and pagesize */
    private Reply articles(Call call) {
        JsonArray all = resource("news.json").getAsJsonArray();
        int size = Math.max(1, call.intParam("pagesize"));
        int from = call.intParam("page") * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        JsonObject details = new JsonObject();
        details.add("Article", page);
        return ok(details);
    }

    /** the events tab's share text and how many took part in the one-yuan event */
    private Reply articleOther() {
        JsonObject share = new JsonObject();
        share.addProperty("type", 1);
        share.addProperty("title", "闪贷好事");
        share.addProperty("introduce", "一元还息，邀请好友一起变土豪");
        share.addProperty("share_img", baseUrl + "/static/share.png");
        share.addProperty("jump_url", baseUrl + "/h5/oyuan/new.html");
        JsonObject yuan = new JsonObject();
        int partakers = 0;
        for (JsonObject user : users.values()) {
            partakers += user.has("oyuan") ? 1 : 0;
        }
        yuan.addProperty("partake_no", 1200 + partakers);
        JsonObject details = new JsonObject();
        details.add("share", share);
        details.add("yuan", yuan);
        return ok(details);
    }

    // ---- application forms ----

    private static final String[] NOT_PROFILE = {"uid", "xd_id", "step", "money", "month", "loanday"};

    /** stores the form's answers on the user */
    private void keepAnswers(JsonObject user, JsonObject params) {
        outer:
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            for (String skip : NOT_PROFILE) {
                if (skip.equals(e.getKey())) {
                    continue outer;
                }
            }
            user.add(e.getKey(), e.getValue());
        }
    }

    /** newApplyUrl: one step of a form, every value required */
    private Reply saveForm(Call call) {
        JsonObject user = loggedIn(call);
        if (user == null) {
            return error(9022, "登录已失效，请重新登录");
        }
        for (Map.Entry<String, JsonElement> e : call.params.entrySet()) {
            if (e.getValue().isJsonNull() || e.getValue().getAsString().isEmpty()) {
                return error(3001, "请填写完整的资料：" + e.getKey());
            }
        }
        keepAnswers(user, call.params);
        return ok(null);
    }

    /** the id the next order gets */
    public int nextOrderId() {
        return nextOrder.get();
    }

    /** a new order of the user for a lender, applying (r_status 1) */
    public JsonObject placeOrder(int uid, int xdId, String money, String month, int loanday) {
        JsonObject lender = institution(xdId);
        JsonObject order = new JsonObject();
        int id = nextOrder.getAndIncrement();
        long now = System.currentTimeMillis() / 1000;
        order.addProperty("id", id);
        order.addProperty("uid", uid);
        order.addProperty("xd_id", xdId);
        // a partner page's application sends no amount or term: 0, which the details show as "----"
        order.addProperty("money", money.isEmpty() ? "0" : money);
        order.addProperty("month", month.isEmpty() ? "0" : month);
        order.addProperty("loanday", loanday);
        order.addProperty("r_status", 1);
        order.addProperty("is_h5", lender == null ? 2 : lender.get("is_h5").getAsInt());
        order.addProperty("which_form", lender == null ? 1 : lender.get("which_form").getAsInt());
        order.addProperty("pay_type", 1);
        order.addProperty("order_plan", 1);
        order.addProperty("created_at", now);
        order.addProperty("updated_at", now);
        order.addProperty("approval_at", 0);
        order.addProperty("payment_at", 0);
        order.addProperty("signed", false);
        orders.put(id, order);
        JsonObject user = users.get(uid);
        if (user != null) {
            user.addProperty("loan_cnt", user.get("loan_cnt").getAsInt() + 1);
            user.addProperty("dot_apply", 1);
        }
        return order;
    }

    /** SUBMIT_LOAN_URL / SUBMIT_ORDER_URL: the last step; the order is made */
    private Reply submitLoan(Call call) {
        Reply saved = saveForm(call);
        if (saved.code != OK) {
            return saved;
        }
        JsonObject user = loggedIn(call);
        placeOrder(user.get("uid").getAsInt(), call.intParam("xd_id"), call.param("money"), call.param("month"), call.intParam("loanday"));
        return ok(null);
    }

    /** LOAN_SUBMIT_URL: the one-page partner form; answers the partner's page for the new order */
    private Reply partnerSubmit(Call call) {
        Reply saved = saveForm(call);
        if (saved.code != OK) {
            return saved;
        }
        JsonObject order = placeOrder(loggedIn(call).get("uid").getAsInt(), call.intParam("xd_id"), call.param("money"), call.param("month"), 0);
        JsonObject details = new JsonObject();
        details.addProperty("url", baseUrl + "/h5/partner/apply.html?order=" + order.get("id").getAsInt());
        return ok(details);
    }

    /** h5ApplyUrl: the partner's page and the new order's id */
    private Reply h5Apply(Call call) {
        JsonObject user = loggedIn(call);
        if (user == null) {
            return error(9023, "登录已失效，请重新登录").with("red_dot", "0");
        }
        keepAnswers(user, call.params);
        JsonObject order = placeOrder(user.get("uid").getAsInt(), call.intParam("xd_id"), call.param("money"), call.param("month"), 0);
        JsonObject details = new JsonObject();
        details.addProperty("url", baseUrl + "/h5/partner/apply.html?order=" + order.get("id").getAsInt());
        details.addProperty("id", order.get("id").getAsInt());
        return ok(details).with("red_dot", "1");
    }

    /** alertLoanUrl: the user says they applied on the partner's page */
    private Reply applied(Call call) {
        JsonObject user = loggedIn(call);
        if (user == null) {
            return error(9022, "登录已失效，请重新登录");
        }
        JsonObject order = placeOrder(user.get("uid").getAsInt(), call.intParam("xd_id"), "", "", 0);
        if (call.params.has("jump_url")) {
            order.add("jump_url", call.params.get("jump_url"));
        }
        return ok(null).with("red_dot", "1");
    }

    /** h5StatusUrl: the partner reports back on an order */
    private Reply h5Status(Call call) {
        JsonObject order = orders.get(call.intParam("id"));
        if (order == null) {
            return error(4001, "订单不存在");
        }
        order.addProperty("partner_notified", true);
        return ok(null);
    }

    /** loanListUrl: the lenders matched to the user; status 3 while their photos are missing */
    private Reply matchedLenders(Call call) {
        JsonObject user = loggedIn(call);
        if (user == null) {
            return error(9022, "登录已失效，请重新登录");
        }
        boolean photos = user.has("iden_scene") && user.has("work_photo");
        JsonArray data = new JsonArray();
        for (JsonElement e : institutions) {
            JsonObject lender = e.getAsJsonObject();
            if (!matches(user, lender)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("xd_id", lender.get("id").getAsInt());
            row.addProperty("xd_name", lender.get("name").getAsString());
            row.addProperty("bank_id", lender.get("id").getAsInt());
            row.addProperty("bank_name", lender.getAsJsonObject("bank").get("name").getAsString());
            row.addProperty("bank_img", lender.getAsJsonObject("bank").get("img").getAsString());
            row.addProperty("give_time", lender.get("give_time").getAsString());
            row.addProperty("other_apply_url", "");
            row.add("extra_field", new JsonArray());
            row.addProperty("status", photos || lender.get("which_form").getAsInt() != 1 ? 1 : 3);
            data.add(row);
        }
        JsonObject details = new JsonObject();
        details.addProperty("count", data.size());
        details.add("data", data);
        return ok(details);
    }

    /** the questionnaire's wanted amounts (loan_money 1 to 4) in yuan, from and to */
    private static final int[][] WANTED = {{0, Integer.MAX_VALUE}, {0, 4999}, {5000, 10000}, {10000, 50000}, {50000, Integer.MAX_VALUE}};

    /**
     * whether a lender fits the user's answers: it takes applications through the app's own forms (is_h5 2), lends to
     * the user's type (student, employee, business owner), the user has a credit card where it asks for one, and its
     * limits (in 10 000 yuan) meet the amount wanted; an answer not given does not narrow the list
     */
    boolean matches(JsonObject user, JsonObject lender) {
        int type = user.has("type") ? toInt(user.get("type").getAsString()) : 0;
        boolean noCard = user.has("credit_card") && toInt(user.get("credit_card").getAsString()) == 2;
        int wanted = user.has("loan_money") ? toInt(user.get("loan_money").getAsString()) : 0;
        int[] range = WANTED[wanted >= 1 && wanted <= 4 ? wanted : 0];
        return lender.get("is_h5").getAsInt() == 2
                && (type == 0 || lender.getAsJsonArray("types").contains(new JsonPrimitive(type)))
                && !(noCard && lender.get("credit_card").getAsInt() == 1)
                && lender.get("limit_min").getAsDouble() * 10000 <= range[1]
                && lender.get("limit_max").getAsDouble() * 10000 >= range[0];
    }

    /** applyUrl: apply to several matched lenders at once */
    private Reply applyMatched(Call call) {
        JsonObject user = loggedIn(call);
        if (user == null) {
            return error(9022, "登录已失效，请重新登录");
        }
        JsonElement ids = call.params.get("xd_id");
        JsonArray list = ids == null ? new JsonArray() : ids.isJsonArray() ? ids.getAsJsonArray()
                : JsonParser.parseString(ids.getAsString()).getAsJsonArray();
        for (JsonElement id : list) {
            placeOrder(user.get("uid").getAsInt(), id.getAsInt(), call.param("money"), call.param("month"), 0);
        }
        return ok(null);
    }

    /** CREDIT_SCORE_URL: the score page for a name and ID number */
    private Reply creditScore(Call call) {
        if (call.param("username").isEmpty() || !call.param("iden_card").matches("\\d{17}[\\dXx]")) {
            return error(5001, "姓名或身份证号有误");
        }
        JsonObject details = new JsonObject();
        details.addProperty("url", baseUrl + "/h5/score.html?mobile=" + call.param("mobile"));
        return ok(details);
    }

    // ---- orders ----

    /** myOrdersUrl: the user's orders by tab; t 1 applying, 2 repaying, 3 not passed, 4 all */
    private Reply orderList(Call call) {
        int uid = call.intParam("uid");
        int tab = call.intParam("t");
        JsonArray data = new JsonArray();
        for (JsonObject order : orders.values()) {
            int status = order.get("r_status").getAsInt();
            boolean inTab = tab == 1 ? (status == 1 || status == 2 || status == 3 || status == 5)
                    : tab == 2 ? (status == 4 || status == 6 || status == 7)
                    : tab == 3 ? status == 9 : status != 10;
            if (order.get("uid").getAsInt() != uid || !inTab) {
                continue;
            }
            data.add(Orders.listRow(this, order));
        }
        JsonObject details = new JsonObject();
        details.addProperty("count", data.size());
        details.add("data", data);
        return ok(details);
    }

    /** what the lender does to an order (approve 2, withdrawn and waiting for the money 3, lent and repaying 6, refuse 9): a step the stand-in offers for tests */
    public void lenderStep(int orderId, int rStatus) {
        JsonObject order = orders.get(orderId);
        long now = System.currentTimeMillis() / 1000;
        order.addProperty("r_status", rStatus);
        order.addProperty("updated_at", now);
        if (rStatus == 2 || rStatus == 9) {
            order.addProperty("approval_at", now);
        }
        if (rStatus == 6) {
            order.addProperty("payment_at", now);
        }
        JsonObject user = users.get(order.get("uid").getAsInt());
        String dot = rStatus == 2 ? "dot_adopt" : rStatus == 9 ? "dot_not_adopt" : rStatus == 6 ? "dot_repayment" : null;
        if (user != null && dot != null) {
            user.addProperty(dot, 1);
        }
    }
}
