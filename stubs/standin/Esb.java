// Stand-in for the embedded loan SDK's ESB backend: form POSTs under /esb/, each answered with the envelope
// {Result, ResultMessage, Content} (Result 0 is success). One account, kept in memory; its verification steps
// (phone, hand-held ID photo, face) are fields a caller sets, and the manual review passes once a QQ number is given.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Esb {
    public String realName = "张三";
    public String mobilePhone = "13800138000";
    public int hasIdValue = 1, hasMarriageValue = 0, hasCityValue = 1;
    /** 1 lets withdrawals start; any other value refuses them with notPublishMsg */
    public int isPublish = 1;
    public String notPublishMsg = "暂未开放提现";
    public int bindStatus, photoStatus, faceAuthStatus;
    public String qq;
    public int withdrawals;

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/esb/".length());
        Map<String, String> form = StandInServer.parseQuery(
                new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.addProperty("Result", 0);
        reply.addProperty("ResultMessage", "成功");
        synchronized (this) {
            switch (path) {
                case "account/info":
                    reply.addProperty("RealName", realName);
                    reply.addProperty("MobilePhone", mobilePhone);
                    break;
                case "user/flags": {
                    JsonObject flags = new JsonObject();
                    flags.addProperty("HasIdValue", hasIdValue);
                    flags.addProperty("HasMarriageValue", hasMarriageValue);
                    flags.addProperty("HasCityValue", hasCityValue);
                    reply.add("Content", flags);
                    break;
                }
                case "manual/status":
                    reply.addProperty("Content", qq != null ? 1 : 0);
                    break;
                case "withdraw/check": {
                    JsonObject result = new JsonObject();
                    result.addProperty("IsPublish", isPublish);
                    result.addProperty("IsNotPublishMsg", isPublish == 1 ? "" : notPublishMsg);
                    result.addProperty("BindStatus", bindStatus);
                    result.addProperty("PhotoStatus", photoStatus);
                    result.addProperty("FaceAuthStatus", faceAuthStatus);
                    JsonObject content = new JsonObject();
                    content.add("Result", result);
                    reply.add("Content", content);
                    break;
                }
                case "qq/submit": {
                    String number = form.getOrDefault("QQ", "");
                    if (number.matches("[1-9][0-9]{4,}")) {
                        qq = number;
                    } else {
                        fail(reply, "QQ号码不正确");
                    }
                    break;
                }
                case "withdraw/submit":
                    if (isPublish != 1 || bindStatus != 1 || photoStatus != 1 || faceAuthStatus != 1 || qq == null) {
                        fail(reply, "认证未完成，不能提现");
                    } else {
                        withdrawals++;
                    }
                    break;
                default:
                    fail(reply, "接口不存在");
            }
        }
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(JsonObject reply, String message) {
        reply.addProperty("Result", 1);
        reply.addProperty("ResultMessage", message);
    }
}
