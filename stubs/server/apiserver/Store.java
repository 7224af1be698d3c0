// Stand-in for the app's API server: the data kept in memory and the work behind each /api path.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {

    static class Refusal extends RuntimeException {
        Refusal(String reason) {
            super(reason);
        }
    }

    private static final String[] USER_TEXT = {"gender", "avatar", "backgroundpic", "qrcode", "discription",
            "birthday", "constellatory", "career", "income", "taste", "address", "ability"};
    private static final String[] PROFILE = {"username", "birthday", "income", "address", "career", "discription",
            "taste", "gender", "constellatory"};
    private static final String[] MEAL_TEXT = {"subject", "discription", "mealdate", "address", "longitude", "latitude"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    private final Random random = new Random();
    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> meals = new LinkedHashMap<>();
    private final Map<String, JSONObject> specs = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> sms = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Set<String> pays = new LinkedHashSet<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Set<String> likes = new LinkedHashSet<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> credits = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** The answer's success payload (a text or an object), or null for an unknown path. */
    synchronized Object handle(Req r) {
        switch (r.action) {
            case "sms/send": return smsSend(r);
            case "user/login": return login(r);
            case "user/regist": return regist(r);
            case "user/resetPassword": return resetPassword(r);
            case "user/detail": return userView(user(r.need("current_id")), r.get("login_id"));
            case "user/updateProfie": return updateProfile(r);
            case "meal/nearby": return nearby(r);
            case "meal/detail": return mealView(meal(r.need("id")), r.get("userid"), null, null);
            case "meal/add": return addMeal(r);
            case "meal/update": return updateMeal(r);
            case "meal/person": return personMeals(r);
            case "like/add": return like(r, true);
            case "like/cancel": return like(r, false);
            case "like/person": return likedMeals(r);
            case "specialty/list": return specialties(r);
            case "specialty/detail": return specialty(r.need("id")).clone();
            case "specialty/add": return addSpecialty(r);
            case "specialty/update": return updateSpecialty(r);
            case "relation/follow": return follow(r, true);
            case "relation/unfollow": return follow(r, false);
            case "relation/followlist": return fans(r, true);
            case "relation/followedlist": return fans(r, false);
            case "order": return placeOrder(r);
            case "order/user": return orderUsers(r);
            case "order/list": return orderList(r);
            case "order/detail": return orderView(order(r.need("id")));
            case "tips/list": return ownList(r, messages);
            case "credit/list": return ownList(r, credits);
            case "feedback/add": return addFeedback(r);
            case "pay/params": return payParams(r);
            case "pay/query": return payQuery(r);
            case "test/credit": return giveCredit(r);
            case "test/sms": return sms.get(lastSms.get(r.need("phone"))).getString("captcha");
            default: return null;
        }
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- users

    private Object smsSend(Req r) {
        String phone = r.need("phone");
        String type = r.need("type");
        boolean known = byPhone(phone) != null;
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Refusal("参数错误");
        }
        if ("1".equals(type) && known) {
            throw new Refusal("该手机号已注册");
        }
        if ("2".equals(type) && !known) {
            throw new Refusal("用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JSONObject s = new JSONObject();
        s.put("sms_id", next("sms"));
        s.put("captcha", code);
        s.put("phone", phone);
        s.put("type", type);
        s.put("time", System.currentTimeMillis());
        sms.put(s.getString("sms_id"), s);
        lastSms.put(phone, s.getString("sms_id"));
        // Prints the code to standard output instead of sending it to the phone as a text message,
        // as the app's server does.
        OUT.println("[sms] to " + phone + ": 验证码 " + code);
        JSONObject v = new JSONObject();
        v.put("sms_id", s.getString("sms_id"));
        return v;
    }

    private void checkCode(Req r, String phone, String type) {
        JSONObject s = sms.get(r.need("sms_id"));
        if (s == null || !s.getString("phone").equals(phone) || !s.getString("captcha").equals(r.need("captcha"))
                || !s.getString("type").equals(type)) {
            throw new Refusal("验证码错误");
        }
        if (s.getBooleanValue("used") || System.currentTimeMillis() - s.getLongValue("time") > 10 * 60 * 1000
                || !s.getString("sms_id").equals(lastSms.get(phone))) {
            throw new Refusal("验证码已过期");
        }
        s.put("used", true);
    }

    private Object login(Req r) {
        JSONObject u = byPhone(r.need("login_name"));
        if (u == null) {
            throw new Refusal("用户不存在");
        }
        if (!u.getString("password").equals(r.need("password"))) {
            throw new Refusal("密码错误");
        }
        return userView(u, null);
    }

    private Object regist(Req r) {
        String phone = r.need("login_name");
        String password = r.need("password");
        if (byPhone(phone) != null) {
            throw new Refusal("该手机号已注册");
        }
        checkCode(r, phone, "1");
        JSONObject u = new JSONObject();
        u.put("id", next("user"));
        u.put("phone", phone);
        u.put("username", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        for (String k : USER_TEXT) {
            u.put(k, "");
        }
        u.put("credittotal", 0);
        u.put("pointstotal", 0);
        u.put("password", password);
        users.put(u.getString("id"), u);
        return userView(u, null);
    }

    private Object resetPassword(Req r) {
        String phone = r.need("login_name");
        String password = r.need("password");
        JSONObject u = byPhone(phone);
        if (u == null) {
            throw new Refusal("用户不存在");
        }
        checkCode(r, phone, "2");
        u.put("password", password);
        return userView(u, null);
    }

    private Object updateProfile(Req r) {
        JSONObject u = user(r.need("id"));
        for (String k : PROFILE) {
            if (r.has(k)) {
                u.put(k, r.get(k));
            }
        }
        for (String k : new String[] {"avatar", "backgroundpic"}) {
            if (r.files.containsKey(k)) {
                u.put(k, saveFile(r, r.files.get(k)));
            }
        }
        return userView(u, null);
    }

    private Object giveCredit(Req r) {
        JSONObject u = user(r.need("userid"));
        int amount = r.num("amount");
        u.put("credittotal", u.getIntValue("credittotal") + amount);
        record(credits, u.getString("id"), "content", "充值", "inout", amount);
        return userView(u, null);
    }

    private JSONObject userView(JSONObject u, String loginId) {
        JSONObject v = u.clone();
        String id = u.getString("id");
        v.remove("password");
        v.put("follow_me", follows.contains(loginId + "/" + id));
        int follow = 0;
        int followed = 0;
        for (String f : follows) {
            follow += f.startsWith(id + "/") ? 1 : 0;
            followed += f.endsWith("/" + id) ? 1 : 0;
        }
        v.put("follownum", follow);
        v.put("follewednum", followed);
        v.put("newmessagenum", mine(messages, id).size());
        return v;
    }

    private Object follow(Req r, boolean on) {
        JSONObject u = user(r.need("userid"));
        JSONObject other = user(r.need("objectid"));
        String key = u.getString("id") + "/" + other.getString("id");
        if (!on) {
            follows.remove(key);
            return "已取消关注";
        }
        if (follows.add(key)) {
            record(messages, other.getString("id"), "type", 1, "content", u.getString("username") + " 关注了你");
        }
        return "关注成功";
    }

    private Object fans(Req r, boolean following) {
        String id = user(r.need("userid")).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (String f : follows) {
            String[] pair = f.split("/");
            if (pair[following ? 0 : 1].equals(id)) {
                JSONObject other = users.get(pair[following ? 1 : 0]);
                JSONObject fan = person(other);
                fan.put("userid", other.getString("id"));
                fan.put("follow_me", follows.contains(id + "/" + other.getString("id")));
                list.add(fan);
            }
        }
        Collections.reverse(list);
        return page(r, list);
    }

    /** username, avatar, gender, age and province of a user, as Fan and the guests of order/user show them. */
    private static JSONObject person(JSONObject u) {
        JSONObject v = new JSONObject();
        v.put("username", u.getString("username"));
        v.put("avatar", u.getString("avatar"));
        v.put("gender", u.getString("gender"));
        v.put("age", age(u.getString("birthday")));
        v.put("province", u.getString("address"));
        return v;
    }

    private static int age(String birthday) {
        try {
            String[] p = birthday.trim().split("-");
            LocalDate born = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return Math.max(0, Period.between(born, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- meals and menus

    private Object nearby(Req r) {
        Double lat = null;
        Double lng = null;
        if (r.has("latitude") && r.has("longitude") && !r.get("latitude").isEmpty() && !r.get("longitude").isEmpty()) {
            try {
                lat = Double.parseDouble(r.get("latitude"));
                lng = Double.parseDouble(r.get("longitude"));
            } catch (NumberFormatException e) {
                throw new Refusal("参数错误");
            }
        }
        List<JSONObject> list = newest(meals.values());
        final Double la = lat;
        final Double lo = lng;
        if (la != null) {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(km(a, la, lo), km(b, la, lo));
                }
            });
        }
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject m : list) {
            views.add(mealView(m, null, la, lo));
        }
        return page(r, views);
    }

    /** Haversine distance in km, or MAX_VALUE for a meal without coordinates. */
    private static double km(JSONObject m, double lat, double lng) {
        try {
            double mLat = Math.toRadians(Double.parseDouble(m.getString("latitude")));
            double mLng = Math.toRadians(Double.parseDouble(m.getString("longitude")));
            double dLat = mLat - Math.toRadians(lat);
            double dLng = mLng - Math.toRadians(lng);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(mLat) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private Object addMeal(Req r) {
        JSONObject u = user(r.need("userid"));
        r.need("subject");
        r.num("price");
        JSONObject m = new JSONObject();
        m.put("id", next("meal"));
        m.put("userid", u.getString("id"));
        for (String k : MEAL_TEXT) {
            m.put(k, "");
        }
        m.put("totalnum", 0);
        m.put("imgs", new JSONArray());
        m.put("specialties", new JSONArray());
        fillMeal(m, r);
        meals.put(m.getString("id"), m);
        return mealView(m, u.getString("id"), null, null);
    }

    private Object updateMeal(Req r) {
        JSONObject m = meal(r.need("id"));
        if (!m.getString("userid").equals(r.need("userid"))) {
            throw new Refusal("无权操作");
        }
        fillMeal(m, r);
        return mealView(m, m.getString("userid"), null, null);
    }

    private void fillMeal(JSONObject m, Req r) {
        for (String k : MEAL_TEXT) {
            if (r.has(k)) {
                m.put(k, r.get(k));
            }
        }
        for (String k : new String[] {"price", "totalnum"}) {
            if (r.has(k)) {
                m.put(k, r.num(k));
            }
        }
        if (r.has("specialties")) {
            JSONArray ids = new JSONArray();
            try {
                for (Object o : JSON.parseArray(r.get("specialties"))) {
                    String id = ((JSONObject) o).getString("id");
                    if (specs.containsKey(id)) {
                        ids.add(id);
                    }
                }
            } catch (RuntimeException e) {
                throw new Refusal("参数错误");
            }
            m.put("specialties", ids);
        }
        JSONArray pics = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            if (r.files.containsKey("src" + i)) {
                pics.add(saveFile(r, r.files.get("src" + i)));
            }
        }
        if (!pics.isEmpty()) {
            m.put("imgs", pics);
        }
    }

    private JSONObject mealView(JSONObject m, String viewer, Double lat, Double lng) {
        String id = m.getString("id");
        JSONObject v = new JSONObject();
        v.put("id", id);
        v.put("mealid", id);
        v.put("userid", m.getString("userid"));
        for (String k : new String[] {"subject", "discription", "address", "mealdate"}) {
            v.put(k, m.getString(k));
        }
        v.put("price", m.getIntValue("price"));
        v.put("totalnum", m.getIntValue("totalnum"));
        v.put("ordernum", booked(id));
        JSONArray pics = m.getJSONArray("imgs");
        v.put("src1", pics.isEmpty() ? "" : pics.getString(0));
        JSONArray imgs = new JSONArray();
        for (int i = 0; i < pics.size(); i++) {
            JSONObject img = new JSONObject();
            img.put("url", pics.getString(i));
            img.put("disc", "");
            imgs.add(img);
        }
        v.put("imgs", imgs);
        JSONArray menu = new JSONArray();
        for (int i = 0; i < m.getJSONArray("specialties").size(); i++) {
            menu.add(specs.get(m.getJSONArray("specialties").getString(i)).clone());
        }
        v.put("specialties", menu);
        double d = lat == null ? Double.MAX_VALUE : km(m, lat, lng);
        v.put("distance", d == Double.MAX_VALUE ? "" : String.format(Locale.ROOT, "%.1fkm", d));
        v.put("islike", likes.contains(viewer + "/" + id));
        v.put("profile", userView(users.get(m.getString("userid")), viewer));
        return v;
    }

    private Object personMeals(Req r) {
        String id = user(r.need("userid")).getString("id");
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject m : newest(meals.values())) {
            if (m.getString("userid").equals(id)) {
                views.add(mealView(m, id, null, null));
            }
        }
        return page(r, views);
    }

    private Object like(Req r, boolean on) {
        JSONObject m = meal(r.need("objectid"));
        String key = user(r.need("userid")).getString("id") + "/" + m.getString("id");
        if (on) {
            likes.add(key);
            return "收藏成功";
        }
        likes.remove(key);
        return "已取消收藏";
    }

    private Object likedMeals(Req r) {
        String id = user(r.need("userid")).getString("id");
        List<JSONObject> views = new ArrayList<>();
        for (String l : likes) {
            String[] pair = l.split("/");
            if (pair[0].equals(id)) {
                views.add(mealView(meals.get(pair[1]), id, null, null));
            }
        }
        Collections.reverse(views);
        return page(r, views);
    }

    private Object specialties(Req r) {
        String id = user(r.need("userid")).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : newest(specs.values())) {
            if (s.getString("userid").equals(id)) {
                list.add(s.clone());
            }
        }
        return page(r, list);
    }

    private Object addSpecialty(Req r) {
        JSONObject u = user(r.need("userid"));
        r.need("subject");
        JSONObject s = new JSONObject();
        s.put("id", next("specialty"));
        s.put("userid", u.getString("id"));
        s.put("ingredient", "");
        s.put("discription", "");
        s.put("src1", "");
        fillSpecialty(s, r);
        specs.put(s.getString("id"), s);
        return s.clone();
    }

    private Object updateSpecialty(Req r) {
        JSONObject s = specialty(r.need("id"));
        if (!s.getString("userid").equals(r.need("userid"))) {
            throw new Refusal("无权操作");
        }
        fillSpecialty(s, r);
        return s.clone();
    }

    private void fillSpecialty(JSONObject s, Req r) {
        for (String k : new String[] {"subject", "ingredient", "discription"}) {
            if (r.has(k)) {
                s.put(k, r.get(k));
            }
        }
        if (r.files.containsKey("src1")) {
            s.put("src1", saveFile(r, r.files.get("src1")));
        }
    }

    // ---- orders, messages, credit, payment, feedback

    private Object placeOrder(Req r) {
        JSONObject u = user(r.need("userid"));
        JSONObject m = meal(r.need("mealid"));
        if (booked(m.getString("id")) >= m.getIntValue("totalnum")) {
            throw new Refusal("饭局已满");
        }
        int cost = m.getIntValue("price") * 2;
        if (u.getIntValue("credittotal") < cost) {
            throw new Refusal("积分不足");
        }
        u.put("credittotal", u.getIntValue("credittotal") - cost);
        JSONObject o = new JSONObject();
        o.put("id", next("order"));
        o.put("mealid", m.getString("id"));
        o.put("guestid", u.getString("id"));
        o.put("createdate", now());
        orders.put(o.getString("id"), o);
        record(messages, m.getString("userid"), "type", 2, "content",
                u.getString("username") + " 预订了 " + m.getString("subject"));
        record(credits, u.getString("id"), "content", "预订 " + m.getString("subject"), "inout", -cost);
        return "预订成功";
    }

    private int booked(String mealId) {
        int n = 0;
        for (JSONObject o : orders.values()) {
            n += o.getString("mealid").equals(mealId) ? 1 : 0;
        }
        return n;
    }

    private Object orderUsers(Req r) {
        String mealId = meal(r.need("mealid")).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : newest(orders.values())) {
            if (o.getString("mealid").equals(mealId)) {
                JSONObject v = person(users.get(o.getString("guestid")));
                v.put("id", o.getString("id"));
                v.put("mealid", mealId);
                v.put("guestid", o.getString("guestid"));
                v.put("createdate", o.getString("createdate"));
                list.add(v);
            }
        }
        return page(r, list);
    }

    private Object orderList(Req r) {
        String type = r.need("type");
        String id = user(r.need("userid")).getString("id");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Refusal("参数错误");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : newest(orders.values())) {
            String who = "1".equals(type) ? o.getString("guestid") : meals.get(o.getString("mealid")).getString("userid");
            if (who.equals(id)) {
                list.add(orderView(o));
            }
        }
        return page(r, list);
    }

    private JSONObject orderView(JSONObject o) {
        JSONObject m = meals.get(o.getString("mealid"));
        JSONObject host = users.get(m.getString("userid"));
        JSONObject v = o.clone();
        for (String k : new String[] {"subject", "mealdate", "address"}) {
            v.put(k, m.getString(k));
        }
        v.put("img", m.getJSONArray("imgs").isEmpty() ? "" : m.getJSONArray("imgs").getString(0));
        v.put("price", m.getIntValue("price"));
        v.put("totalnum", m.getIntValue("totalnum"));
        v.put("ordernum", booked(m.getString("id")));
        v.put("stat", 1);
        v.put("username", host.getString("username"));
        v.put("phone", host.getString("phone"));
        v.put("avatar", host.getString("avatar"));
        return v;
    }

    /** A message or credit record of a user: id, the given fields and createdate. */
    private void record(List<JSONObject> to, String userid, String k1, Object v1, String k2, Object v2) {
        JSONObject e = new JSONObject();
        e.put("id", next(to == messages ? "message" : "credit"));
        e.put("userid", userid);
        e.put(k1, v1);
        e.put(k2, v2);
        e.put("createdate", now());
        to.add(e);
    }

    private Object ownList(Req r, List<JSONObject> all) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : newest(mine(all, user(r.need("userid")).getString("id")))) {
            JSONObject v = e.clone();
            v.remove("userid");
            list.add(v);
        }
        return page(r, list);
    }

    private static List<JSONObject> mine(List<JSONObject> all, String userid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : all) {
            if (e.getString("userid").equals(userid)) {
                list.add(e);
            }
        }
        return list;
    }

    private Object addFeedback(Req r) {
        JSONObject f = new JSONObject();
        f.put("content", r.need("content"));
        f.put("phone", r.get("phone"));
        f.put("device", r.get("device"));
        f.put("createdate", now());
        feedback.add(f);
        return "感谢您的反馈";
    }

    private Object payParams(Req r) {
        JSONObject u = user(r.need("buyerid"));
        int price = r.num("price");
        String id = "R" + next("pay");
        pays.add(id);
        return "out_trade_no=\"" + id + "\"&subject=\"积分充值\"&total_fee=\"" + price + "\"&buyer=\"" + u.getString("id") + "\"";
    }

    private Object payQuery(Req r) {
        if (!pays.contains(r.need("orderid"))) {
            throw new Refusal("订单不存在");
        }
        return "未支付";
    }

    // ---- helpers

    private JSONObject page(Req r, List<JSONObject> all) {
        int number = r.num("pageNumber");
        int size = r.num("pageSize");
        if (number < 1 || size < 1) {
            throw new Refusal("参数错误");
        }
        int from = (int) Math.min(all.size(), (long) (number - 1) * size);
        JSONObject v = new JSONObject();
        v.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        v.put("totalPage", (all.size() + size - 1) / size);
        return v;
    }

    private static List<JSONObject> newest(Collection<JSONObject> all) {
        List<JSONObject> list = new ArrayList<>(all);
        Collections.reverse(list);
        return list;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject user(String id) {
        return found(users.get(id), "用户不存在");
    }

    private JSONObject meal(String id) {
        return found(meals.get(id), "饭局不存在");
    }

    private JSONObject specialty(String id) {
        return found(specs.get(id), "菜单不存在");
    }

    private JSONObject order(String id) {
        return found(orders.get(id), "订单不存在");
    }

    private static JSONObject found(JSONObject o, String reason) {
        if (o == null) {
            throw new Refusal(reason);
        }
        return o;
    }

    private String saveFile(Req r, byte[] data) {
        String name = next("file") + ".jpg";
        files.put(name, data);
        return "http://" + r.host + "/files/" + name;
    }

    private String next(String kind) {
        int n = seq.getOrDefault(kind, 0) + 1;
        seq.put(kind, n);
        return String.valueOf(n);
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }
}
