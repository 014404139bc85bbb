// Stand-in server (see StandInServer): an order's details, its contract and signing, the lender's pages, and the
// repayment plan. An order moves only by the app's own calls (sign, withdraw, change, plan) or by LoanApi.lenderStep.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * Answers LoanApi's order and repayment-plan calls, working on the order objects held in
 * api.orders. It first checks that the order exists and that its uid matches either the uid
 * parameter or the caller's uid. The order paths return detail fields, a lender page URL or an
 * HTML contract, or they record signing; signWithdraw and change both pass a status step to
 * api.lenderStep. Every other path goes to plan, which saves, shows, advances or removes the plan
 * kept under the order's "plan" key. planDetail lays out the plan's monthly due dates starting
 * from the order's creation time, and listRow builds the order's row in the loan list.
 */
final class Orders {
    private Orders() {
    }

    /** a row of the "my loans" list */
    static JsonObject listRow(LoanApi api, JsonObject order) {
        JsonObject lender = api.institution(order.get("xd_id").getAsInt());
        JsonObject row = new JsonObject();
        row.add("id", order.get("id"));
        row.add("updated_at", order.get("updated_at"));
        row.addProperty("money", toInt(order.get("money").getAsString()));
        row.add("r_status", order.get("r_status"));
        row.addProperty("overdue", 7);
        row.addProperty("r_month_repayment", order.has("plan") ? order.getAsJsonObject("plan").get("r_year_money").getAsString() : "--");
        row.addProperty("month", toInt(order.get("month").getAsString()));
        row.add("loanday", order.get("loanday"));
        JsonObject xindai = new JsonObject();
        xindai.add("id", order.get("xd_id"));
        xindai.addProperty("name", lender == null ? "" : lender.get("name").getAsString());
        xindai.addProperty("whether_button", order.get("r_status").getAsInt() == 2 ? 1 : 2);
        if (lender != null) {
            xindai.add("bank", lender.get("bank"));
        }
        row.add("xindai", xindai);
        return row;
    }

    static LoanApi.Reply handle(LoanApi api, LoanApi.Call call) {
        JsonObject order = api.orders.get(call.intParam("id"));
        if (order == null || order.get("uid").getAsInt() != call.intParam("uid") && call.uid != order.get("uid").getAsInt()) {
            return LoanApi.error(4001, "订单不存在");
        }
        int status = order.get("r_status").getAsInt();
        switch (call.path) {
            case "order/detail":
                return LoanApi.ok(detail(api, order));
            case "order/change":
                // the money can be marked as arrived unless the order is approved and not yet withdrawn
                if (call.intParam("st") == 6 && status == 2) {
                    return LoanApi.error(4002, "请先提现");
                }
                api.lenderStep(order.get("id").getAsInt(), call.intParam("st"));
                return LoanApi.ok(null);
            case "order/h5Details": {
                String[] pages = {"", "details", "repay", "withdraw"};
                int type = call.intParam("type");
                JsonObject details = new JsonObject();
                details.addProperty("url", api.baseUrl() + "/h5/partner/" + pages[Math.max(0, Math.min(3, type))]
                        + ".html?order=" + order.get("id").getAsInt());
                return LoanApi.ok(details);
            }
            case "order/agreements":
            case "order/contract": {
                JsonObject details = new JsonObject();
                details.addProperty("r_agreements", "<html><body><h1>借款合同</h1><p>订单 " + order.get("id").getAsInt()
                        + "，借款 " + order.get("money").getAsString() + " 元，期限 " + (order.get("loanday").getAsInt() > 0
                        ? order.get("loanday").getAsInt() + " 天" : order.get("month").getAsString() + " 个月") + "。</p></body></html>");
                return LoanApi.ok(details);
            }
            case "order/sign":
            case "order/signWithdraw":
                if (status != 2 && status != 6) {
                    return LoanApi.error(4003, "订单当前不能签约");
                }
                order.addProperty("signed", true);
                if (call.path.equals("order/signWithdraw")) {
                    api.lenderStep(order.get("id").getAsInt(), 3);
                }
                return LoanApi.ok(null).with("rs_msg", "签约成功");
            default:
                return plan(api, call, order);
        }
    }

    private static JsonObject detail(LoanApi api, JsonObject order) {
        JsonObject lender = api.institution(order.get("xd_id").getAsInt());
        JsonObject details = new JsonObject();
        details.add("bank", lender == null ? new JsonObject() : lender.get("bank"));
        for (String field : new String[]{"which_form", "money", "month", "loanday", "created_at", "approval_at", "payment_at",
                "updated_at", "r_status", "pay_type", "is_h5"}) {
            details.add(field, order.get(field));
        }
        int status = order.get("r_status").getAsInt();
        details.addProperty("order_plan", order.has("plan") ? 2 : 1);
        // the platform follows orders made through the app's own forms, and those of a lender whose is_monitor says so
        details.addProperty("is_monitor", lender != null && lender.has("is_monitor") ? lender.get("is_monitor").getAsInt()
                : order.get("is_h5").getAsInt() == 2 ? 1 : 2);
        details.addProperty("whether_button", status == 2 ? 1 : 2);
        details.addProperty("whether_pay", status == 6 ? 1 : 2);
        details.addProperty("whether_detail", 1);
        return details;
    }

    private static LoanApi.Reply plan(LoanApi api, LoanApi.Call call, JsonObject order) {
        JsonObject plan = order.has("plan") ? order.getAsJsonObject("plan") : null;
        JsonObject lender = api.institution(order.get("xd_id").getAsInt());
        switch (call.path) {
            case "plan/info": {
                JsonObject details = new JsonObject();
                details.add("bank", lender == null ? new JsonObject() : lender.get("bank"));
                details.add("created_at", order.get("created_at"));
                details.addProperty("r_money", plan == null ? 0 : plan.get("r_money").getAsInt());
                details.addProperty("r_month", plan == null ? 0 : plan.get("r_month").getAsInt());
                details.addProperty("r_repayment_date", plan == null ? 0 : plan.get("r_repayment_date").getAsInt());
                details.addProperty("r_year_money", plan == null ? 0 : plan.get("r_year_money").getAsDouble());
                return LoanApi.ok(details);
            }
            case "plan/save": {
                int day = call.intParam("r_repayment_date");
                if (call.intParam("r_money") <= 0 || call.intParam("r_month") <= 0 || day < 1 || day > 28
                        || toFloat(call.param("r_year_money")) <= 0) {
                    return LoanApi.error(6001, "还款计划不完整");
                }
                JsonObject saved = new JsonObject();
                saved.addProperty("r_money", call.intParam("r_money"));
                saved.addProperty("r_month", call.intParam("r_month"));
                saved.addProperty("r_repayment_date", day);
                saved.addProperty("r_year_money", toFloat(call.param("r_year_money")));
                saved.addProperty("paid", 0);
                order.add("plan", saved);
                return LoanApi.ok(null);
            }
            case "plan/detail":
                if (plan == null) {
                    return LoanApi.error(6002, "还没有还款计划");
                }
                return LoanApi.ok(planDetail(order, plan, lender));
            case "plan/addMonth":
                if (plan == null || plan.get("paid").getAsInt() >= plan.get("r_month").getAsInt()) {
                    return LoanApi.error(6003, "没有待还的期数");
                }
                plan.addProperty("paid", plan.get("paid").getAsInt() + 1);
                return LoanApi.ok(null);
            default:
                if (plan == null) {
                    return LoanApi.error(6002, "还没有还款计划");
                }
                order.remove("plan");
                return LoanApi.ok(null);
        }
    }

    /** the plan's months from the order's date, each due on the plan's day; the ones marked paid come first */
    private static JsonObject planDetail(JsonObject order, JsonObject plan, JsonObject lender) {
        int months = plan.get("r_month").getAsInt();
        int paid = plan.get("paid").getAsInt();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(order.get("created_at").getAsLong() * 1000);
        due.set(Calendar.DAY_OF_MONTH, plan.get("r_repayment_date").getAsInt());
        due.add(Calendar.MONTH, 1);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        long nextDue = 0;
        boolean overdue = false;
        for (int i = 0; i < months; i++) {
            JsonObject month = new JsonObject();
            long time = due.getTimeInMillis() / 1000;
            month.addProperty("date", String.valueOf(time));
            int status = i < paid ? 3 : due.getTimeInMillis() < now ? 2 : 1;
            month.addProperty("status", status);
            if (i == paid) {
                nextDue = time;
                overdue = status == 2;
            }
            list.add(month);
            due.add(Calendar.MONTH, 1);
        }
        JsonObject details = new JsonObject();
        details.add("bank", lender == null ? new JsonObject() : lender.get("bank"));
        details.add("plan_list", list);
        details.addProperty("status", paid >= months ? 3 : overdue ? 2 : 1);
        details.addProperty("user_month", months);
        details.add("created_at", order.get("created_at"));
        details.addProperty("pass_month", paid);
        details.addProperty("last_date", Math.min(paid + 1, months));
        details.addProperty("last_time", nextDue);
        details.addProperty("day", nextDue == 0 ? 0 : Math.max(0, (int) ((nextDue * 1000 - now) / 86400000L)));
        details.add("payment_day", plan.get("r_repayment_date"));
        details.add("payment_limit", plan.get("r_year_money"));
        return details;
    }

    private static float toFloat(String text) {
        try {
            return Float.parseFloat(text.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(String text) {
        return (int) toFloat(text);
    }
}
