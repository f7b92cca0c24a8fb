// Stand-in for the app's backend (part): login, profile, business card, check-in, invitees,
// real-name, bank card, wallet and the file uploads.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static server.Backend.*;

class UserApi {

    static void register() {
        route("GET /sms/send/code", r -> {
            String phone = r.q("phone").trim();
            if (!phone.matches("1\\d{10}")) throw new Fail(500, "请输入正确的手机号");
            String code = String.format("%06d", rnd.nextInt(1000000));
            codes.put(phone, code);
            // The code is only printed to standard output and kept in codes for the login check;
            // no text message is sent to the phone, unlike a real SMS code service, which delivers
            // the code to the number.
            System.out.println("SMS code for " + phone + ": " + code);
            r.msg = "发送成功";
            return null;
        });
        route("POST /user/app/login", r -> {
            JSONObject b = r.json();
            String phone = text(b, "phone"), code = codes.get(phone);
            if (code == null || !code.equals(text(b, "code"))) throw new Fail(500, "验证码错误");
            codes.remove(phone);
            r.msg = "登录成功";
            return session(phone);
        });
        route("GET /user/app/get/my", r -> {
            JSONObject u = r.me();
            long id = u.getLong("id");
            JSONObject p = find("users", "id", u.optLong("parentId"));
            int friendsToday = 0, ordersOpen = 0, billsToday = 0;
            for (JSONObject f : where("friends", "state", 2))
                if (f.optString("acceptTime").startsWith(today()) && (f.getLong("from") == id || f.getLong("to") == id)) friendsToday++;
            for (JSONObject b : where("bills", "uid", id)) if (b.getString("createTime").startsWith(today())) billsToday++;
            for (JSONObject o : where("orders", "owner", id, "state", 1, "withdrawalFlag", 0)) ordersOpen++;
            return o("headPath", u.optString("headPath"), "name", u.getString("userNice"), "phone", u.getString("phone"),
                    "integral", u.optInt("integral"), "parentId", p == null ? 0 : p.get("id"),
                    "parentName", p == null ? "" : p.getString("userNice"), "todayAdd", friendsToday, "bill", billsToday,
                    "order", ordersOpen, "realNamr", u.optInt("realNameFlag"), "notice", 0);
        });
        route("GET /user/app/get/user", r -> pick(r.me(), "headPath", "realName", "userNice", "gender", "birthday",
                "company", "position", "userType"));
        route("POST /user/app/update/user", r -> {
            JSONObject u = r.me(), b = r.json();
            if (!text(b, "headPath").isEmpty()) u.put("headPath", fileUrl(num(text(b, "headPath"))));
            if (!text(b, "userNice").isEmpty()) u.put("userNice", text(b, "userNice"));
            for (String k : new String[]{"gender", "birthday", "company", "position"}) if (b.has(k)) u.put(k, b.get(k));
            return null;
        });
        route("GET /user/app/get/card", r -> {
            JSONObject u = r.me(), c = u.optJSONObject("card");
            JSONObject d = o("userName", u.getString("userNice"), "company", u.optString("company"), "position", u.optString("position"),
                    "userPhone", u.getString("phone"), "email", u.optString("email"), "address", u.optString("address"),
                    "remark", u.optString("remark"), "headPath", u.optString("headPath"), "userType", u.optInt("userType"),
                    "url", host + "/pilisalespro/" + u.getString("phone") + "/card/" + u.get("id"));
            if (c != null) for (Iterator<String> it = c.keys(); it.hasNext(); ) {
                String k = it.next();
                d.put(k, c.get(k));
            }
            return d;
        });
        route("POST /user/app/set/card", r -> {
            JSONObject b = r.json(), c = new JSONObject();
            for (String k : new String[]{"userName", "company", "position", "userPhone", "email", "address", "remark"})
                if (b.has(k)) c.put(k, text(b, k).replace("+86-", ""));
            if (!text(b, "headPath").isEmpty()) c.put("headPath", text(b, "headPath").matches("\\d+") ? fileUrl(text(b, "headPath")) : text(b, "headPath"));
            r.me().put("card", c);
            return null;
        });
        route("GET /user/app/get/check", r -> {
            JSONObject u = r.me();
            int run = run(u.getLong("id")), done = run == 0 ? 0 : (run - 1) % 7 + 1;
            boolean signed = find("checks", "uid", u.get("id"), "date", today()) != null;
            if (!signed && done == 7) done = 0;
            JSONArray days = new JSONArray();
            for (int d = 1; d <= 7; d++) days.put(o("continuous", d, "checkFlag", d <= done ? 1 : 0, "integral", bonus(d)));
            int rank = 1;
            for (JSONObject x : rows("users")) if (x.optInt("integral") > u.optInt("integral")) rank++;
            List<JSONObject> tips = rows("almanac");
            JSONObject tip = tips.get(LocalDate.now().getDayOfYear() % tips.size());
            return o("totalIntegral", u.optInt("integral"), "ranking", rank, "continuous", run, "easy", tip.getString("easy"),
                    "avoid", tip.getString("avoid"), "checkFlag", signed ? 1 : 0, "checkInDaysList", days);
        });
        route("GET /user/app/check", r -> {
            long id = r.uid();
            if (find("checks", "uid", id, "date", today()) != null) throw new Fail(500, "今天已签到");
            add("checks", o("uid", id, "date", today()));
            int gain = bonus((run(id) - 1) % 7 + 1);
            r.me().put("integral", r.me().optInt("integral") + gain);
            r.msg = "签到成功";
            return o("integral", gain);
        });
        route("GET /user/app/get/contacts", r -> {
            JSONArray list = new JSONArray();
            int today = 0;
            for (JSONObject x : where("users", "parentId", r.uid())) {
                list.put(pick(x, "id", "headPath", "userNice", "createTime").put("userPhone", x.get("phone")));
                if (x.optString("createTime").startsWith(today())) today++;
            }
            return o("headPath", r.me().optString("headPath"), "todayAdd", today, "totalAdd", list.length(), "parentList", list);
        });
        route("POST /user/app/real/name", r -> {
            JSONObject b = r.json(), u = r.me();
            String name = need(b, "realName", "姓名"), id = need(b, "idCard", "身份证号");
            if (!id.matches("\\d{17}[\\dXx]|\\d{15}")) throw new Fail(500, "身份证号格式不正确");
            if (text(b, "cardFront").isEmpty() || text(b, "cardBack").isEmpty()) throw new Fail(500, "请上传身份证照片");
            u.put("realName", name).put("idCard", id).put("realNameFlag", 1);
            r.msg = "实名认证成功";
            return null;
        });
        route("GET /user/app/get/real", r -> o("realNameFlag", r.me().optInt("realNameFlag"), "realName", r.me().optString("realName"),
                "idCard", r.me().optString("idCard")));
        route("GET /user/app/get/bank/code", r -> {
            r.me();
            return arr(rows("banks"));
        });
        route("POST /user/app/add/bank", r -> {
            JSONObject b = r.json(), u = r.me();
            String card = need(b, "bankCard", "银行卡号").replace(" ", "");
            if (!card.matches("\\d{12,19}")) throw new Fail(500, "银行卡号格式不正确");
            String openBank = need(b, "openBank", "开户行");
            need(b, "bindPhone", "预留手机号");
            u.put("bank", o("bankCard", card, "openBank", openBank, "bankCode", text(b, "bankCode"), "cardImg", text(b, "cardImg")));
            return null;
        });
        route("GET /user/app/get/account", r -> {
            // The screen labels the list with the current month and loads page 2 of it next.
            List<JSONObject> month = bills(r.uid(), 99, today().substring(0, 7));
            JSONObject u = r.me(), bank = u.optJSONObject("bank"), d = totals(month);
            if (bank != null) {
                String c = bank.getString("bankCard"), img = bank.optString("cardImg");
                byte[] pic = img.matches("\\d+") ? blobs.get((long) num(img)) : null;
                bank = o("openBank", bank.getString("openBank"), "bankImg", b64(pic != null ? pic : png(bank.getString("openBank"))),
                        "bankCard", c.substring(0, 4) + " **** **** " + c.substring(c.length() - 4));
            }
            return d.put("totalAmount", Math.round(u.optDouble("balance", 0))).put("bankCard", bank == null ? JSONObject.NULL : bank)
                    .put("userBillList", page(month, 1, 10).get("rows"));
        });
        route("GET /user/app/get/bill", r -> {
            List<JSONObject> l = bills(r.uid(), r.qi("subtypes"), String.format("%04d-%02d", r.qi("year"), r.qi("month")));
            return totals(l).put("userBillList", page(l, r.qi("index"), 10).get("rows"));
        });
        route("GET /user/ww", r -> {
            JSONObject u = r.me();
            double amount;
            try {
                amount = Double.parseDouble(r.q("amount"));
            } catch (NumberFormatException e) {
                throw new Fail(500, "请输入正确的金额");
            }
            if (u.optJSONObject("bank") == null) throw new Fail(500, "请先绑定银行卡");
            if (amount <= 0 || amount > u.optDouble("balance", 0)) throw new Fail(500, "余额不足");
            bill(u, 1, -amount, "提现");
            r.msg = "提现申请已提交";
            return null;
        });
        for (String p : new String[]{"head", "IDCard", "BankCard", "assess", "chat/*/*"}) route("POST /file/upload/" + p, Backend::upload);
    }

    static JSONObject session(String phone) throws JSONException {
        JSONObject u = find("users", "phone", phone);
        if (u == null) u = add("users", o("phone", phone, "userNice", "用户" + phone.substring(phone.length() - 4),
                "headPath", host + "/img/u" + phone, "gender", 0, "userType", 1, "parentId", 0, "integral", 0, "createTime", now(),
                "realName", "", "idCard", "", "realNameFlag", 0, "birthday", "", "company", "", "position", ""));
        String k = token();
        sessions.put(k, u.getLong("id"));
        return o("k", k, "id", u.get("id"), "userNice", u.get("userNice"), "headPath", u.optString("headPath"), "phone", phone);
    }

    /** Days signed in a row, ending today or yesterday. */
    static int run(long uid) throws JSONException {
        LocalDate d = LocalDate.now();
        if (find("checks", "uid", uid, "date", d.toString()) == null) d = d.minusDays(1);
        int n = 0;
        while (find("checks", "uid", uid, "date", d.toString()) != null) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    static int bonus(int day) {
        return day < 3 ? 5 : day < 7 ? 10 : 20;
    }

    /** Adds a wallet line (amount signed) and moves the balance. */
    static void bill(JSONObject u, int subtypes, double amount, String msg) throws JSONException {
        double bal = u.optDouble("balance", 0) + (subtypes == 4 ? 0 : amount);
        u.put("balance", bal);
        add("bills", o("uid", u.get("id"), "subtypes", subtypes, "amount", String.format("%.2f", Math.abs(amount)), "msg", msg,
                "balance", String.format("%.2f", bal), "createTime", now()));
    }

    static List<JSONObject> bills(long uid, int subtypes, String month) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : where("bills", "uid", uid))
            if ((subtypes == 99 || b.getInt("subtypes") == subtypes) && (month == null || b.getString("createTime").startsWith(month)))
                l.add(0, b);
        l.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return l;
    }

    static JSONObject totals(List<JSONObject> l) throws JSONException {
        double in = 0, out = 0;
        for (JSONObject b : l) {
            int s = b.getInt("subtypes");
            if (s == 2 || s == 3) in += b.getDouble("amount");
            else out += b.getDouble("amount");
        }
        return o("totalIncome", String.format("%.2f", in), "totalExpend", String.format("%.2f", out));
    }
}
