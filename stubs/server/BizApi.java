// Stand-in for the app's backend (part): home content, customers, products and favourites, loan
// applications (orders), smart matching, house valuation and payment.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static server.Backend.*;

class BizApi {

    static void register() {
        route("GET /user/app/get/home", r -> {
            boolean unread = false;
            boolean billed = false;
            if (r.user != null) {
                unread = !where("customers", "owner", r.uid(), "readFlag", 0).isEmpty();
                for (JSONObject b : where("bills", "uid", r.uid())) billed |= b.getString("createTime").startsWith(today());
            }
            return o("tools", arr(rows("tools")), "customerFlag", String.valueOf(unread), "billFlag", String.valueOf(billed),
                    "newsletter", arr(rows("notices")), "banner", arr(rows("banners")), "article", page(rows("articles"), 1, 3).get("rows"),
                    "quickList", arr(rows("quick")));
        });
        route("GET /user/app/get/article/*", r -> page(rows("articles"), (int) r.arg(0), 3));

        // customers
        route("GET /user/app/get/customer", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : where("customers", "owner", r.uid()))
                if (SocialApi.hit(r.q("term"), c.getString("userName"), c.getString("userPhone")))
                    out.put(pick(c, "userName", "idCard", "userPhone", "readFlag", "source").put("uid", c.get("id"))
                            .put("promotionNum", where("promotions", "owner", r.uid(), "phone", c.get("userPhone")).size())
                            .put("applicationNum", where("orders", "owner", r.uid(), "phone", c.get("userPhone")).size()));
            return out;
        });
        route("GET /user/app/read/customer", r -> {
            one("customers", "id", r.qi("cid"), "owner", r.uid()).put("readFlag", 1);
            return null;
        });
        route("POST /user/app/add/customer", r -> {
            JSONObject b = r.json();
            customer(r.uid(), need(b, "realName", "客户姓名"), need(b, "userPhone", "手机号"), "手动添加", b);
            r.msg = "保存成功";
            return null;
        });
        route("POST /user/app/add/customer/list", r -> {
            int n = 0;
            for (JSONObject c : SocialApi.list(r.body)) {
                String name = text(c, "realName").isEmpty() ? text(c, "contactName") : text(c, "realName");
                String phone = (text(c, "userPhone").isEmpty() ? text(c, "contactPhone") : text(c, "userPhone")).replace(" ", "");
                if (!name.isEmpty() && !phone.isEmpty()) {
                    customer(r.uid(), name, phone, "通讯录导入", c);
                    n++;
                }
            }
            if (n == 0) throw new Fail(500, "请选择客户");
            r.msg = "添加成功";
            return n;
        });
        route("POST /user/app/book/customer", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : SocialApi.list(r.body)) {
                String phone = text(c, "contactPhone").replace(" ", "");
                out.put(o("contactName", text(c, "contactName"), "contactPhone", phone,
                        "customerFlag", find("customers", "owner", r.uid(), "userPhone", phone) == null ? 0 : 1));
            }
            return out;
        });
        route("GET /business/order/app/get/promotion/list", r -> {
            JSONObject c = one("customers", "id", r.qi("clientId"), "owner", r.uid());
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : where("promotions", "owner", r.uid(), "phone", c.get("userPhone"))) {
                JSONObject prod = one("products", "id", p.get("productId"));
                l.add(pick(p, "id", "productId", "state", "name", "phone", "createdTime").put("productName", prod.get("name"))
                        .put("productIcon", icon(prod)));
            }
            return page(l, 1, l.size() + 1);
        });
        route("GET /business/order/app/get/application/list", r -> {
            JSONObject c = one("customers", "id", r.qi("clientId"), "owner", r.uid());
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : where("orders", "owner", r.uid(), "phone", c.get("userPhone"))) l.add(0, orderRow(x));
            return page(l, 1, l.size() + 1);
        });
        // The form behind a shared product's shareUrl: a customer answering it becomes a promotion (state 2
        // 待进件) of the sharing user u, and that user's customer (source 分享); the other fields prefill the form.
        route("POST /share/product/*", r -> {
            JSONObject p = one("products", "id", r.arg(0)), owner = one("users", "id", r.qi("u"));
            String name = r.q("name").trim(), phone = r.q("phone").trim();
            if (name.isEmpty() || !phone.matches("1\\d{10}")) throw new Fail(500, "请填写姓名和正确的手机号");
            JSONObject vals = new JSONObject();
            for (Map.Entry<String, String> e : r.q.entrySet())
                if (!java.util.Arrays.asList("u", "name", "phone", "amount").contains(e.getKey())) vals.put(e.getKey(), e.getValue());
            customer(owner.getLong("id"), name, phone, "分享", o());
            r.msg = "提交成功";
            return add("promotions", o("owner", owner.get("id"), "productId", p.get("id"), "name", name, "phone", phone,
                    "amount", r.q("amount"), "state", 2, "createdTime", now(), "values", vals)).get("id");
        });
        route("GET /business/entry/app/get/entry/json/promotion", r -> {
            JSONObject p = one("promotions", "id", r.qi("promotionId"), "owner", r.uid());
            JSONObject vals = p.optJSONObject("values");
            JSONArray form = form(one("products", "id", p.get("productId")));
            for (int i = 0; i < form.length(); i++) {
                JSONObject f = form.getJSONObject(i);
                if (vals != null && vals.has(f.getString("key"))) f.put("value", vals.get(f.getString("key")));
            }
            return o("promotionApplication", pick(p, "name", "phone", "amount"), "promotionApplicationItem", form);
        });

        // products
        route("GET /enp/get/app/enp/list", r -> arr(rows("enterprises")));
        route("GET /product/app/list", r -> {
            List<JSONObject> l = new ArrayList<>();
            int type = r.qi("type"), enp = r.qi("enpId"), com = r.qi("commission");
            for (JSONObject p : rows("products"))
                if ((type == 0 || p.getInt("type") == type) && (enp == 0 || p.getInt("enpId") == enp)
                        && (com == 0 || p.getInt("commissionFlag") == (com == 1 ? 1 : 0))) l.add(summary(p));
            return page(l, r.qi("index"), 10);
        });
        route("GET /product/app/get/json", r -> {
            r.me();
            return arr(where("fields", "form", "screen" + r.qi("type")));
        });
        route("GET /product/app/get/application/json", r -> form(one("products", "id", r.qi("productId"))));
        route("GET /product/app/get/store/product", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject s : rows("stores"))
                if (has(s.getJSONArray("productIds"), r.q("productId"))) out.put(pick(s, "id", "name", "address"));
            return out;
        });
        route("GET /product/app/share/url", r -> {
            JSONObject p = one("products", "id", r.qi("id"));
            return o("shareUrl", host + "/share/product/" + p.get("id") + "?u=" + r.uid(), "productImg", icon(p));
        });
        route("GET /product/app/get/*", r -> {
            long me = r.uid();
            JSONObject p = one("products", "id", r.arg(0));
            boolean locked = p.optInt("lock") == 1 && find("unlocks", "uid", me, "productId", p.get("id")) == null;
            JSONObject e = pick(p, "name", "productLabel", "amount", "cycle", "periodicUnit", "productAging", "handlingFee",
                    "latePayment", "methodList", "unlockPrice").put("deblock", locked ? 1 : 0)
                    .put("attention", find("attentions", "uid", me, "productId", p.get("id")) == null ? 0 : 1);
            return o("productEntry", e, "infos", p.get("infos"), "process", p.get("process"));
        });
        route("POST /user/app/user/attention", r -> {
            JSONObject b = r.json(), p = one("products", "id", b.opt("attentionId")), a = find("attentions", "uid", r.uid(), "productId", p.get("id"));
            if (a != null) rows("attentions").remove(a);
            else add("attentions", o("uid", r.uid(), "productId", p.get("id")));
            r.msg = a == null ? "收藏成功" : "取消收藏成功";
            return a == null ? 1 : 0;
        });
        route("GET /user/app/get/my/attention", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : where("attentions", "uid", r.uid())) out.put(summary(one("products", "id", a.get("productId"))));
            return out;
        });
        route("POST /user/app/delete/my/attention", r -> {
            for (JSONObject a : SocialApi.list(r.body))
                rows("attentions").removeAll(where("attentions", "uid", r.uid(), "productId", a.opt("attentionId")));
            r.msg = "取消收藏成功";
            return null;
        });

        // applications and orders
        route("GET /user/app/get/store/risk", r -> {
            r.me();
            JSONArray out = new JSONArray();
            for (JSONObject m : where("managers", "storeId", r.qi("storeId"))) out.put(pick(m, "uid", "realName", "headPath", "position"));
            return out;
        });
        route("POST /business/entry/app/save", r -> {
            long me = r.uid();
            JSONObject b = r.json(), p = one("products", "id", b.opt("productId"));
            // The ID-card application (EnterApplyActivity3) sends only a name and ID number: no phone, amount or form.
            boolean card = !b.has("phone");
            String name = need(b, "name", "客户姓名"), phone = card ? "" : need(b, "phone", "手机号");
            if (card) need(b, "idCard", "身份证号");
            else if (!phone.matches("1\\d{10}")) throw new Fail(500, "请输入正确的手机号");
            if (!card) need(b, "amount", "贷款金额");
            JSONArray items = b.optJSONArray("itemData") == null ? new JSONArray() : b.getJSONArray("itemData");
            JSONArray form = form(p);
            for (int i = 0; i < form.length(); i++) {
                JSONObject f = form.getJSONObject(i);
                boolean given = false;
                for (int j = 0; j < items.length(); j++)
                    given |= items.getJSONObject(j).optString("keyId").equals(f.getString("key")) && !text(items.getJSONObject(j), "inputValue").isEmpty();
                if (!card && !given && "true".equals(f.optString("required")) && "true".equals(f.optString("show")))
                    throw new Fail(500, "请填写" + f.getString("name"));
            }
            JSONObject m = find("managers", "uid", b.opt("windControl"));
            JSONObject order = add("orders", o("owner", me, "productId", p.get("id"), "name", name, "phone", phone, "idCard", text(b, "idCard"),
                    "amount", text(b, "amount"), "cycleInfo", text(b, "cycleInfo"), "storeId", b.opt("storeId"),
                    "windControl", m == null ? null : m.get("uid"), "itemData", items, "state", 1, "withdrawalFlag", 0,
                    "applyTime", now(), "firstTime", null));
            if (!card) customer(me, name, phone, "进件", o("idCard", text(b, "idCard")));
            if (b.has("promotionId")) {
                JSONObject pr = find("promotions", "id", b.opt("promotionId"), "owner", me);
                if (pr != null) pr.put("state", 3);
            }
            r.msg = "提交成功";
            return order.get("id");
        });
        route("GET /business/entry/app/list", r -> {
            int state = r.qi("state");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : where("orders", "owner", r.uid()))
                if (state == 0 || (state == 98 ? x.getInt("withdrawalFlag") == 1 : x.getInt("withdrawalFlag") == 0 && x.getInt("state") == state))
                    l.add(0, orderRow(x));
            return page(l, 1, l.size() + 1);
        });
        route("GET /business/entry/app/get/*", r -> {
            JSONObject x = one("orders", "id", r.arg(0), "owner", r.uid()), info = orderRow(x);
            JSONObject m = find("managers", "uid", x.opt("windControl"));
            info.put("state", x.get("state")).put("applyTime", x.get("applyTime")).put("firstTime", x.get("firstTime"))
                    .put("windControlHeadPath", m == null ? "" : m.get("headPath"));
            JSONArray items = new JSONArray(), form = form(one("products", "id", x.get("productId"))), data = x.getJSONArray("itemData");
            for (int i = 0; i < form.length(); i++) {
                JSONObject f = form.getJSONObject(i);
                for (int j = 0; j < data.length(); j++) {
                    if (!data.getJSONObject(j).optString("keyId").equals(f.getString("key"))) continue;
                    String v = data.getJSONObject(j).optString("inputValue"), shown = v, urls = "";
                    if ("file".equals(f.optString("type"))) {
                        for (String id : v.split(",")) urls += (urls.isEmpty() ? "" : ",") + fileUrl(id.trim());
                    } else if (f.has("item")) {
                        JSONArray opts = f.getJSONArray("item");
                        for (int k = 0; k < opts.length(); k++) if (opts.getJSONObject(k).optString("value").equals(v)) shown = opts.getJSONObject(k).getString("name");
                    }
                    items.put(o("name", f.get("name"), "value", shown, "type", f.get("type"), "imgValue", urls));
                }
            }
            return o("userApplicationInfo", info, "userApplicationItem", items);
        });
        route("GET /business/order/app/withdrawal", r -> {
            JSONObject x = one("orders", "id", r.qi("id"), "owner", r.uid());
            if (x.getInt("withdrawalFlag") == 1 || x.getInt("state") > 1) throw new Fail(500, "订单已处理，无法撤单");
            x.put("withdrawalFlag", 1);
            r.msg = "撤单成功";
            return null;
        });

        // smart matching
        route("POST /business/entry/app/intelligent/screen", r -> {
            JSONObject b = r.json();
            int type = b.optInt("type");
            if (type != 1 && type != 2) throw new Fail(500, "参数错误");
            Map<String, String> ans = new HashMap<>();
            JSONArray items = b.optJSONArray("itemData") == null ? new JSONArray() : b.getJSONArray("itemData");
            for (int i = 0; i < items.length(); i++) ans.put(items.getJSONObject(i).optString("keyId"), text(items.getJSONObject(i), "inputValue"));
            for (JSONObject f : where("fields", "form", "screen" + type))
                if ("true".equals(f.optString("required")) && "true".equals(f.optString("show")) && ans.getOrDefault(f.getString("key"), "").isEmpty())
                    throw new Fail(500, "请填写" + f.getString("name"));
            JSONArray ids = new JSONArray(), list = new JSONArray();
            for (JSONObject p : where("products", "type", type))
                if (fits(p, ans)) {
                    ids.put(p.get("id"));
                    list.put(summary(p));
                }
            JSONObject s = add("screenings", o("owner", r.uid(), "type", type, "itemData", items, "productIds", ids, "name", "", "phone", "",
                    "createTime", now()));
            return o("id", s.get("id"), "productList", list);
        });
        route("POST /business/entry/app/save/intelligent/screen/user", r -> {
            JSONObject b = r.json(), s = one("screenings", "id", b.opt("id"), "owner", r.uid());
            s.put("name", need(b, "name", "客户姓名")).put("phone", need(b, "phone", "手机号"));
            return null;
        });
        route("GET /business/entry/app/intelligent/screen/list", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : where("screenings", "owner", r.uid()))
                l.add(0, pick(s, "id", "name", "createTime").put("num", s.getJSONArray("productIds").length()));
            return page(l, r.qi("index"), 10);
        });
        route("GET /business/entry/app/intelligent/screen/product/list/*", r -> {
            JSONObject s = one("screenings", "id", r.arg(0), "owner", r.uid());
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.getJSONArray("productIds").length(); i++) {
                JSONObject p = one("products", "id", s.getJSONArray("productIds").get(i));
                list.put(summary(p).put("iconUrl", icon(p)).put("productName", p.get("name")));
            }
            return o("IntelligentScreen", pick(s, "name", "createTime").put("num", list.length()), "productList", list);
        });

        // house valuation
        route("GET /user/app/confirm/tool/*", r -> tool(r.uid(), r.arg(0)));
        route("GET /assess/house/app/get/cities", r -> o("city", arr(rows("cities")), "logo", logos()));
        route("GET /assess/house/app/get/construction", r -> {
            r.me();
            JSONArray out = new JSONArray();
            for (JSONObject c : where("constructions", "cityId", r.qi("city")))
                if (c.getString("name").contains(r.q("name").trim())) out.put(pick(c, "id", "name"));
            return out;
        });
        route("GET /assess/house/app/get/building", r -> {
            r.me();
            JSONArray out = new JSONArray();
            for (JSONObject c : where("buildings", "constructionId", r.qi("id"))) out.put(pick(c, "id", "name"));
            return out;
        });
        route("GET /assess/house/app/get/room", r -> {
            r.me();
            JSONArray out = new JSONArray();
            for (JSONObject c : where("rooms", "buildingId", r.qi("id"))) out.put(pick(c, "id", "name"));
            return out;
        });
        route("POST /assess/house/app/query/evaluate", r -> {
            long me = r.uid();
            JSONObject b = r.json(), sub = find("subs", "uid", me, "tid", b.opt("tid"));
            if (tool(me, b.optLong("tid")).getInt("state") != 1) throw new Fail(500, "请先开通会员");
            JSONObject c = one("constructions", "id", b.opt("constructionId"), "cityId", b.opt("cityId"));
            JSONObject room = one("rooms", "id", b.opt("roomId"), "buildingId", b.opt("buildingId"));
            one("buildings", "id", b.opt("buildingId"), "constructionId", c.get("id"));
            double area = b.optDouble("buildingArea", 0);
            if (!(area > 0)) throw new Fail(500, "请输入正确的面积");
            if (sub.optString("expireDate").compareTo(today()) < 0) sub.put("num", sub.getInt("num") - 1);
            JSONArray entries = new JSONArray();
            int state = c.optInt("price") > 0 ? 3 : 4;
            for (JSONObject v : rows("valuers")) {
                long unit = Math.round(c.optInt("price") * v.getDouble("factor") * room.optDouble("factor", 1));
                if (state == 3) entries.put(o("logo", b64(png(v.getString("name"))), "queryDate", now(), "unitPrice", String.valueOf(unit),
                        "totalPrice", String.format("%.2f", unit * area / 10000)));
            }
            JSONObject d = b.has("detailId") ? find("assessments", "resultId", b.opt("detailId"), "uid", me) : null;
            if (d == null) {
                d = add("assessments", o("uid", me));
                d.put("resultId", d.get("id"));
            }
            for (String k : new String[]{"tid", "cityId", "constructionId", "buildingId", "roomId"}) d.put(k, b.opt(k));
            d.put("buildingArea", area).put("propertyAddress", text(b, "address")).put("state", state).put("typeEntryList", entries)
                    .put("queryDate", now());
            return data(d);
        });
        route("GET /assess/house/app/list/history", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject d : where("assessments", "uid", r.uid()))
                l.add(0, o("detailId", d.get("resultId"), "queryDate", d.get("queryDate"), "address", d.get("propertyAddress"), "state", d.get("state")));
            return arr(l);
        });
        route("GET /assess/house/app/get/assess/detail/*", r -> data(one("assessments", "resultId", r.arg(0), "uid", r.uid())));
        route("GET /sys/get/app/cost/*", r -> {
            r.me();
            return arr(where("costs", "tid", r.arg(0)));
        });
        route("GET /assess/house/app/get/commission/url/*", r -> o("commissionUrl", host + "/share/house/" + r.arg(0) + "?u=" + r.uid(), "logo", logos()));
        route("GET /assess/house/app/get/share/result/*", r -> {
            one("tools", "id", r.arg(0), "url", 0);
            JSONObject s = sub(r.uid(), r.arg(0));
            s.put("num", s.getInt("num") + 1);
            r.msg = "分享成功，已赠送1次评估";
            return null;
        });

        // payment: an order stays unpaid until Backend.markPaid (no WeChat here)
        route("POST /user/app/pay", r -> {
            JSONObject b = r.json();
            if (b.optInt("channel") != 1) throw new Fail(500, "暂未开放");
            int type = b.optInt("type");
            if (type == 1) one("tools", "id", b.opt("functionId"), "url", 0);
            else if (type == 2) one("products", "id", b.opt("functionId"));
            else throw new Fail(500, "参数错误");
            String id = "SP" + System.currentTimeMillis() + nextId, nonce = token(), ts = String.valueOf(System.currentTimeMillis() / 1000);
            add("payments", o("orderId", id, "uid", r.uid(), "type", type, "functionId", b.opt("functionId"), "toolType", b.optInt("toolType"),
                    "num", b.optInt("num"), "amount", text(b, "amount"), "msg", text(b, "msg"), "status", 0));
            // The prepay id is made up locally from "wx" and a fresh token, and no unified order
            // is placed with WeChat Pay. The appid and partnerid are fixed strings. The sign is
            // the uppercase MD5 hex of the order id, prepay id, nonce and timestamp joined with no
            // keys or merchant secret. WeChat Pay's app signing instead hashes the sorted
            // key=value parameters with the merchant API key. So the WeChat SDK cannot open a real
            // payment with this response, and the order stays at status 0 until paid() is called
            // for it.
            String prepay = "wx" + token();
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sign = new StringBuilder();
            for (byte x : md.digest((id + prepay + nonce + ts).getBytes("UTF-8"))) sign.append(String.format("%02X", x));
            return o("orderId", id, "appid", "wx-local", "partnerid", "local", "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign.toString());
        });
        route("POST /user/app/synchronous", r -> {
            JSONObject pay = one("payments", "orderId", text(r.json(), "orderId"), "uid", r.uid());
            if (pay.getInt("status") != 1) throw new Fail(500, "订单未支付");
            r.msg = "支付成功";
            return null;
        });
    }

    static boolean paid(String orderId) throws JSONException {
        JSONObject pay = find("payments", "orderId", orderId);
        if (pay == null || pay.getInt("status") == 1) return false;
        pay.put("status", 1);
        long uid = pay.getLong("uid");
        if (pay.getInt("type") == 1) {
            JSONObject s = sub(uid, pay.getLong("functionId"));
            if (pay.getInt("toolType") == 1) {
                LocalDate from = LocalDate.now();
                if (s.optString("expireDate").compareTo(from.toString()) > 0) from = LocalDate.parse(s.getString("expireDate"));
                s.put("expireDate", from.plusMonths(pay.getInt("num")).toString());
            } else {
                s.put("num", s.getInt("num") + pay.getInt("num"));
            }
        } else {
            add("unlocks", o("uid", uid, "productId", pay.get("functionId")));
        }
        double amount;
        try {
            amount = Double.parseDouble(pay.getString("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        UserApi.bill(one("users", "id", uid), 4, -amount, pay.getString("msg"));
        return true;
    }

    static JSONObject sub(long uid, long tid) throws JSONException {
        JSONObject s = find("subs", "uid", uid, "tid", tid);
        return s != null ? s : add("subs", o("uid", uid, "tid", tid, "num", 0, "expireDate", ""));
    }

    static JSONObject tool(long uid, long tid) throws JSONException {
        one("tools", "id", tid);
        JSONObject s = find("subs", "uid", uid, "tid", tid);
        if (s == null) return o("state", 0, "type", 0, "num", 0, "expireDate", "");
        boolean month = s.getString("expireDate").compareTo(today()) >= 0;
        return o("state", month || s.getInt("num") > 0 ? 1 : 2, "type", month ? 1 : 2, "num", s.getInt("num"), "expireDate", s.getString("expireDate"));
    }

    static JSONObject data(JSONObject d) throws JSONException {
        return pick(d, "tid", "cityId", "constructionId", "buildingId", "roomId", "resultId", "buildingArea", "propertyAddress", "state", "typeEntryList");
    }

    static JSONArray logos() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject v : rows("valuers")) a.put(b64(png(v.getString("name"))));
        return a;
    }

    /** Whether a product suits the answers: the asked amount lies in its range and every answered condition is allowed. */
    static boolean fits(JSONObject p, Map<String, String> ans) throws JSONException {
        String[] range = p.getString("amount").split("\\|");
        try {
            double want = Double.parseDouble(ans.getOrDefault("amount", "0"));
            if (want > Double.parseDouble(range[range.length - 1]) || (want > 0 && want < Double.parseDouble(range[0]))) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        JSONObject m = p.optJSONObject("match");
        for (Iterator<String> it = m == null ? null : m.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            if (ans.containsKey(k) && !ans.get(k).isEmpty() && !has(m.getJSONArray(k), ans.get(k))) return false;
        }
        return true;
    }

    static boolean has(JSONArray a, String v) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (String.valueOf(a.get(i)).equals(v.trim())) return true;
        return false;
    }

    static void customer(long owner, String name, String phone, String source, JSONObject b) throws JSONException {
        JSONObject c = find("customers", "owner", owner, "userPhone", phone);
        if (c == null) c = add("customers", o("owner", owner, "userPhone", phone, "source", source, "readFlag", 0, "idCard", "",
                "secondPhone", "", "remark", "", "createTime", now()));
        c.put("userName", name);
        for (String k : new String[]{"idCard", "secondPhone", "remark"}) if (!text(b, k).isEmpty()) c.put(k, text(b, k));
    }

    static String icon(JSONObject p) throws JSONException {
        return p.getString("basePath") + p.getString("imgUrl");
    }

    static JSONObject summary(JSONObject p) throws JSONException {
        return pick(p, "id", "basePath", "imgUrl", "name", "amount", "cycle", "periodicUnit", "interestUnit", "interestRate", "commissionFlag");
    }

    /** The product's application form: fresh copies of its field descriptors. */
    static JSONArray form(JSONObject p) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject f : where("fields", "form", p.getString("form"))) a.put(new JSONObject(f.toString()).put("value", "").put("imgValue", ""));
        return a;
    }

    static final String[] STATES = {"", "待处理", "处理中", "审核中", "已放款", "分佣中", "已完成"};

    static JSONObject orderRow(JSONObject x) throws JSONException {
        JSONObject p = one("products", "id", x.get("productId")), m = find("managers", "uid", x.opt("windControl"));
        int s = x.getInt("state");
        return pick(x, "id", "withdrawalFlag", "name", "phone", "idCard", "amount", "cycleInfo").put("createTime", x.get("applyTime"))
                .put("productIcon", icon(p)).put("productName", p.get("name")).put("windControlName", m == null ? "" : m.get("realName"))
                .put("stateMsg", s == 99 ? "已拒绝" : s < STATES.length ? STATES[s] : "");
    }
}
