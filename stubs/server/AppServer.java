// Stand-in for the app's PHP server (Application.baseUrl + "<name>.php"). It keeps real state in
// memory, seeded from the "app" part of stubs/data.json: users, orders, gift codes, shop packages,
// messages, coin history rows ("actions") and settings. Replies are plain text: a token without a
// trailing newline, or JSON without a byte-order mark.
//
// Checks, in this order: malformed request (missing field, bad number) -> "no"; unknown user ->
// "no_user" where the app names it (trans_coin recipient, get_profile, get_sefaresh,
// done_sefaresh, sell_coin, pay), else "no"; wrong Hash or blocked user -> "block" ("wrong Hash"
// on the JSON endpoints get_profile/get_sefaresh); AndroidID other than the one stored at login
// -> "wrong_androidid" (trans_coin, add_sefaresh); minimums from settings -> "min,N",
// "FOLLOW_TO_OTHER_MIN,N", "OTHER_TO_FOLLOW_MIN,N"; balance -> "no_coin"/"no_seke".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer
{
    private static final int TRANS_FEE = 10;
    // History titles: the fa phrases Actions.java maps to English where one exists.
    private static final String[] ORDER_TITLES = {"ثبت سفارش فالوئر", "ثبت سفارش لایک", "ثبت سفارش کامنت", "ثبت سفارش ویو"};
    private static final String[] EARN_TITLES = {"دریافت سکه بابت فالو", "دریافت سکه بابت لایک", "دریافت سکه بابت کامنت", "دریافت سکه بابت ویو"};
    private static final String[] ORDER_KEYS = {"id_user", "username_user", "pic_user", "id_post", "code_post", "link_post", "text_post", "comments", "name_user", "start_counter"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final JSONObject settings;
    private final JSONArray users, orders, codes, packages, messages, actions;
    private final SecureRandom random = new SecureRandom();
    private int lastOrderId, lastActionId;

    private AppServer(int port, JSONObject data) throws IOException, JSONException
    {
        JSONObject app = new JSONObject(data.toString());
        if (app.has("app"))
            app = app.getJSONObject("app");
        settings = app.has("settings") ? app.getJSONObject("settings") : new JSONObject();
        users = list(app, "users");
        orders = list(app, "orders");
        codes = list(app, "codes");
        packages = list(app, "packages");
        messages = list(app, "messages");
        actions = list(app, "actions");
        for (int i = 0; i < users.length(); i++)
        {
            JSONObject u = users.getJSONObject(i);
            u.put("COIN_FOLLOW", u.optInt("COIN_FOLLOW")).put("COIN_OTHER", u.optInt("COIN_OTHER")).put("blocked", u.optBoolean("blocked"));
            u.put("username", u.optString("username")).put("Hash", u.optString("Hash")).put("AndroidID", u.optString("AndroidID"));
        }
        for (int i = 0; i < orders.length(); i++)
        {
            JSONObject o = orders.getJSONObject(i);
            lastOrderId = Math.max(lastOrderId, o.getInt("ID"));
            o.put("done_by", list(o, "done_by")).put("skipped_by", list(o, "skipped_by"));
        }
        for (int i = 0; i < codes.length(); i++)
            list(codes.getJSONObject(i), "used_by");
        // Seeded messages and history rows give their age in minutes ("Date"); the server keeps the time.
        long now = System.currentTimeMillis();
        for (JSONArray rows : new JSONArray[]{messages, actions})
        {
            for (int i = 0; i < rows.length(); i++)
            {
                JSONObject r = rows.getJSONObject(i);
                r.put("time", now - r.optLong("Date") * 60000L).remove("Date");
                if (rows == actions)
                    lastActionId = Math.max(lastActionId, r.getInt("ID"));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "AppServer"); t.setDaemon(true); return t; });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port). data: the "app" object or the whole data file (copied). */
    public static AppServer start(int port, JSONObject data)
    {
        try
        {
            return new AppServer(port, data);
        }
        catch (IOException | JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live state object of a user, or null; changing it changes the server state. */
    public synchronized JSONObject user(String id)
    {
        for (int i = 0; i < users.length(); i++)
            if (users.optJSONObject(i).optString("id").equals(id))
                return users.optJSONObject(i);
        return null;
    }

    /** The live list of orders, oldest first. */
    public synchronized JSONArray orders()
    {
        return orders;
    }

    /** The live settings (ORDER_MIN, RUNNING_MAX, ...); changing them changes the server's rules. */
    public synchronized JSONObject settings()
    {
        return settings;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        String reply;
        try
        {
            reply = dispatch(name, Form.parse(exchange));
            if (reply == null)
            {
                code = 404;
                reply = name.equals("pay_start.php") ? page("Unknown package", "") : "not found";
            }
        }
        catch (NumberFormatException | JSONException e)
        {
            reply = "no";
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            code = 500;
            reply = "error";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (name.equals("pay_start.php") ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private synchronized String dispatch(String name, Map<String, String> f) throws JSONException
    {
        switch (name)
        {
            case "login.php": return login(f);
            case "get_profile.php": return getProfile(f);
            case "trans_coin.php": return transCoin(f);
            case "gift_get.php": return giftGet(f);
            case "convert_coin.php": return convertCoin(f);
            case "sell_coin.php": return sellCoin(f);
            case "add_sefaresh.php": return addSefaresh(f);
            case "my_sefaresh.php": return mySefaresh(f);
            case "get_sefaresh.php": return getSefaresh(f);
            case "done_sefaresh.php": return doneSefaresh(f);
            case "get_shop.php": return getShop();
            case "pay.php": return pay(f);
            case "pay_start.php": return payStart(f);
            case "actions_get.php": return actionsGet(f);
            case "messages_get.php": return messagesGet(f);
            default: return null;
        }
    }

    // ---- account ----

    private String login(Map<String, String> f) throws JSONException
    {
        String id = f.get("id");
        if (empty(id))
            return "no";
        JSONObject u = user(id);
        if (u == null)
        {
            u = new JSONObject().put("id", id).put("username", "").put("pic", "").put("blocked", false).put("AndroidID", "")
                    .put("COIN_FOLLOW", settings.optInt("START_COIN_FOLLOW")).put("COIN_OTHER", settings.optInt("START_COIN_OTHER"));
            users.put(u);
        }
        for (String key : new String[]{"username", "pic", "AndroidID"})
            if (!empty(f.get(key)))
                u.put(key, f.get(key));
        StringBuilder hash = new StringBuilder();
        for (int i = 0; i < 16; i++)
            hash.append(String.format("%02x", random.nextInt(256)));
        u.put("Hash", hash.toString());
        return new JSONObject().put("Hash", u.getString("Hash"))
                .put("COIN_FOLLOW", u.optString("COIN_FOLLOW")).put("COIN_OTHER", u.optString("COIN_OTHER")).toString();
    }

    private String getProfile(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "id"));
        String denied = u == null ? "no_user" : deny(u, f, true);
        if (denied != null)
            return denied;
        int[] count = new int[2]; // history rows earned, deducted
        for (int i = 0; i < actions.length(); i++)
            if (actions.getJSONObject(i).getString("id_user").equals(u.getString("id")))
                count[actions.getJSONObject(i).getString("Model").equals("1") ? 0 : 1]++;
        return new JSONObject().put("COIN_FOLLOW", u.optString("COIN_FOLLOW")).put("COIN_OTHER", u.optString("COIN_OTHER"))
                .put("Message_Count", String.valueOf(messages.length()))
                .put("ActionPlus", String.valueOf(count[0])).put("ActionManfi", String.valueOf(count[1])).toString();
    }

    // ---- coins ----

    private String transCoin(Map<String, String> f) throws JSONException
    {
        JSONObject me = user(need(f, "me"));
        int coin = positive(need(f, "coin"));
        String key = coinKey(need(f, "model"));
        String he = need(f, "he").trim();
        if (me == null || key == null)
            return "no";
        String denied = deny(me, f, false);
        if (denied == null)
            denied = androidId(me, f);
        if (denied != null)
            return denied;
        JSONObject to = null;
        for (int i = 0; i < users.length(); i++)
            if (!he.isEmpty() && users.getJSONObject(i).getString("username").equalsIgnoreCase(he))
                to = users.getJSONObject(i);
        if (to == null)
            return "no_user";
        if (to == me)
            return "no";
        if (me.getInt(key) < coin + TRANS_FEE)
            return "no_seke";
        move(me, key, -(coin + TRANS_FEE), "انتقال سکه به " + to.getString("username"));
        move(to, key, coin, "دریافت سکه از " + me.getString("username"));
        return "ok";
    }

    private String giftGet(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "id"));
        String key = need(f, "key").trim();
        String denied = u == null ? "no" : deny(u, f, false);
        if (denied != null)
            return denied;
        for (int i = 0; i < codes.length(); i++)
        {
            JSONObject c = codes.getJSONObject(i);
            if (key.isEmpty() || !c.getString("code").equalsIgnoreCase(key))
                continue;
            JSONArray used = c.getJSONArray("used_by");
            if (contains(used, u.getString("id")))
                return "masraf";
            used.put(u.getString("id"));
            boolean follow = c.optString("model").equals("0");
            // the gift code titles that Actions.java translates
            move(u, follow ? "COIN_FOLLOW" : "COIN_OTHER", c.getInt("coin"), follow ? "استفاده از کد هدیه فالوئر" : "استفاده از کد هدیه مشترک");
            return "+" + c.getInt("coin") + (follow ? " follow coins" : " other coins");
        }
        return "null";
    }

    private String convertCoin(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "me"));
        int coin = positive(need(f, "coin"));
        String model = need(f, "model");
        boolean toOther = model.equals("FOLLOW_TO_OTHER");
        if (u == null || (!toOther && !model.equals("OTHER_TO_FOLLOW")))
            return "no";
        String denied = deny(u, f, false);
        if (denied != null)
            return denied;
        int min = settings.optInt(model + "_MIN");
        if (coin < min)
            return model + "_MIN," + min;
        String from = toOther ? "COIN_FOLLOW" : "COIN_OTHER";
        if (u.getInt(from) < coin)
            return "no_seke";
        move(u, from, -coin, "تبدیل سکه");
        move(u, toOther ? "COIN_OTHER" : "COIN_FOLLOW", toOther ? coin * 2 : coin / 4, "تبدیل سکه");
        return "ok";
    }

    private String sellCoin(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "me"));
        int coin = positive(need(f, "coin"));
        String key = coinKey(need(f, "model"));
        String account = need(f, "account").trim();
        if (key == null || account.isEmpty())
            return "no";
        String denied = u == null ? "no_user" : deny(u, f, false);
        if (denied != null)
            return denied;
        int min = settings.optInt("SELL_MIN");
        if (coin < min)
            return "min," + min;
        if (u.getInt(key) < coin)
            return "no_seke";
        move(u, key, -coin, "فروش سکه (" + account + ")");
        return "ok";
    }

    private String getShop() throws JSONException
    {
        JSONArray out = new JSONArray();
        for (int i = 0; i < packages.length(); i++)
            out.put(pick(packages.getJSONObject(i), "ID", "Name", "KeyMarket", "Price", "USD", "Number_Buy", "Number_Get", "Model"));
        return out.toString();
    }

    private String pay(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "id"));
        JSONObject p = shopPackage(need(f, "sku"));
        if (u == null)
            return "no_user";
        String key = p == null ? null : coinKey(p.optString("Model"));
        if (key == null)
            return "no";
        move(u, key, p.getInt("Number_Get"), "خرید بسته سکه " + p.optString("Name"));
        return "ok";
    }

    /** The web payment page: names the package only, nothing is credited. */
    private String payStart(Map<String, String> f) throws JSONException
    {
        JSONObject p = shopPackage(f.get("Key"));
        if (p == null)
            return null;
        return page(p.optString("Name"), p.optString("Number_Get") + " coins, price " + p.optString("Price")
                + ", account " + (f.get("ID") == null ? "" : f.get("ID")));
    }

    // ---- orders ----

    private String addSefaresh(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "id_user_req"));
        String part = need(f, "part");
        int darkhasti = positive(need(f, "darkhasti"));
        int p = part.length() == 1 ? "0123".indexOf(part) : -1;
        String target = p == 0 ? need(f, "id_user") : need(f, "id_post");
        if (u == null || p < 0 || target.isEmpty() || (p > 0 && empty(f.get("link_post"))))
            return "no";
        // add_sefaresh sends no Hash
        String denied = u.getBoolean("blocked") ? "block" : androidId(u, f);
        if (denied != null)
            return denied;
        int min = settings.optInt("ORDER_MIN");
        if (darkhasti < min)
            return "min," + min;
        // "exist": this user has a running order (status "0") of this part for the same target user
        // (part 0) or post (parts 1-3). "old": this user already has RUNNING_MAX (default 3)
        // running orders of this part.
        int running = 0;
        for (int i = 0; i < orders.length(); i++)
        {
            JSONObject o = orders.getJSONObject(i);
            if (!o.getString("id_user_req").equals(u.getString("id")) || !o.getString("part").equals(part) || !o.getString("status").equals("0"))
                continue;
            if (o.optString(p == 0 ? "id_user" : "id_post").equals(target))
                return "exist";
            running++;
        }
        if (running >= settings.optInt("RUNNING_MAX", 3))
            return "old";
        String key = p == 0 ? "COIN_FOLLOW" : "COIN_OTHER";
        if (u.getInt(key) < 2 * darkhasti)
            return "no_coin";
        JSONObject o = new JSONObject().put("ID", String.valueOf(++lastOrderId)).put("id_user_req", u.getString("id"))
                .put("part", part).put("darkhasti", String.valueOf(darkhasti)).put("daryafti", "0").put("status", "0");
        for (String k : ORDER_KEYS)
            o.put(k, f.get(k) == null ? "" : f.get(k));
        orders.put(o.put("done_by", new JSONArray()).put("skipped_by", new JSONArray()));
        move(u, key, -2 * darkhasti, ORDER_TITLES[p]);
        return "ok";
    }

    private String mySefaresh(Map<String, String> f) throws JSONException
    {
        String id = need(f, "id_user_req");
        JSONArray out = new JSONArray();
        for (int i = orders.length() - 1; i >= 0; i--)
            if (orders.getJSONObject(i).getString("id_user_req").equals(id))
                out.put(pick(orders.getJSONObject(i), "ID", "part", "darkhasti", "daryafti", "status", "pic_user", "username_user", "link_post", "text_post", "code_post", "id_post"));
        return out.toString();
    }

    /** The oldest running order of the part that this user neither placed, is the target of, did nor skipped. */
    private String getSefaresh(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "id"));
        String part = need(f, "part");
        String denied = u == null ? "no_user" : deny(u, f, true);
        if (denied != null)
            return denied;
        if (part.length() != 1 || "0123".indexOf(part) < 0)
            return "no";
        String id = u.getString("id");
        for (int i = 0; i < orders.length(); i++)
        {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("status").equals("0") && o.getString("part").equals(part) && !o.getString("id_user_req").equals(id)
                    && !o.optString("id_user").equals(id) && !contains(o.getJSONArray("done_by"), id) && !contains(o.getJSONArray("skipped_by"), id))
            {
                JSONObject out = pick(o, "ID", "part", "id_user", "username_user", "pic_user", "id_post", "code_post", "link_post", "text_post", "comments");
                return (out.getString("comments").isEmpty() ? out.put("comments", "[]") : out).toString();
            }
        }
        return "[]";
    }

    private String doneSefaresh(Map<String, String> f) throws JSONException
    {
        JSONObject u = user(need(f, "id"));
        String orderId = need(f, "ID");
        String skip = need(f, "skip");
        String denied = u == null ? "no_user" : deny(u, f, false);
        if (denied != null)
            return denied;
        JSONObject o = null;
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getString("ID").equals(orderId))
                o = orders.getJSONObject(i);
        String id = u.getString("id");
        if (o == null || !o.getString("status").equals("0") || o.getString("id_user_req").equals(id) || !(skip.equals("0") || skip.equals("1")))
            return "no";
        if (contains(o.getJSONArray("done_by"), id))
            return "old";
        if (skip.equals("1"))
        {
            if (!contains(o.getJSONArray("skipped_by"), id))
                o.getJSONArray("skipped_by").put(id);
            return "ok";
        }
        o.getJSONArray("done_by").put(id);
        int daryafti = o.getInt("daryafti") + 1;
        o.put("daryafti", String.valueOf(daryafti));
        if (daryafti >= o.getInt("darkhasti"))
            o.put("status", "1");
        int p = Integer.parseInt(o.getString("part"));
        move(u, p == 0 ? "COIN_FOLLOW" : "COIN_OTHER", 1, EARN_TITLES[p]);
        return "ok";
    }

    // ---- lists ----

    /** The user's history rows of one model ("1" earned, other values deducted), newest first. */
    private String actionsGet(Map<String, String> f) throws JSONException
    {
        String id = need(f, "id");
        String model = "1".equals(f.get("model")) ? "1" : "0";
        JSONArray out = new JSONArray();
        for (int i = actions.length() - 1; i >= 0; i--)
        {
            JSONObject a = actions.getJSONObject(i);
            if (a.getString("id_user").equals(id) && a.getString("Model").equals(model))
                out.put(pick(a, "ID", "Model", "Count", "Title").put("Date", minutes(a)));
        }
        return out.toString();
    }

    /** System messages (the same for every user), newest first, 10 a page. */
    private String messagesGet(Map<String, String> f) throws JSONException
    {
        int page = empty(f.get("page")) ? 0 : Integer.parseInt(f.get("page").trim());
        if (page < 0)
            return "no";
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++)
            sorted.add(messages.getJSONObject(i));
        sorted.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray out = new JSONArray();
        for (int i = page * 10; i < Math.min(sorted.size(), page * 10 + 10); i++)
            out.put(pick(sorted.get(i), "ID", "Text").put("Date", minutes(sorted.get(i))));
        return out.toString();
    }

    // ---- helpers ----

    /** Wrong Hash or blocked user: "block" ("wrong Hash" for a wrong Hash on a JSON endpoint); else null. */
    private static String deny(JSONObject u, Map<String, String> f, boolean json)
    {
        String hash = f.get("Hash");
        boolean hashOk = !empty(hash) && hash.equals(u.optString("Hash"));
        if (!hashOk && json)
            return "wrong Hash";
        return !hashOk || u.optBoolean("blocked") ? "block" : null;
    }

    /** "wrong_androidid" when the request comes from another device than the last login (unchecked before a login). */
    private static String androidId(JSONObject u, Map<String, String> f)
    {
        String stored = u.optString("AndroidID");
        return stored.isEmpty() || stored.equals(f.get("AndroidID")) ? null : "wrong_androidid";
    }

    /** Changes a balance and writes the history row (Model "1" earned, "0" deducted). */
    private void move(JSONObject u, String key, int amount, String title) throws JSONException
    {
        u.put(key, u.getInt(key) + amount);
        actions.put(new JSONObject().put("ID", String.valueOf(++lastActionId)).put("id_user", u.getString("id"))
                .put("Model", amount >= 0 ? "1" : "0").put("Count", String.valueOf(Math.abs(amount)))
                .put("Title", title).put("time", System.currentTimeMillis()));
    }

    private JSONObject shopPackage(String sku) throws JSONException
    {
        for (int i = 0; sku != null && i < packages.length(); i++)
            if (packages.getJSONObject(i).getString("KeyMarket").equals(sku))
                return packages.getJSONObject(i);
        return null;
    }

    private static String coinKey(String model)
    {
        return model.equals("0") ? "COIN_FOLLOW" : model.equals("1") ? "COIN_OTHER" : null;
    }

    /** A required field; a missing one makes the request malformed ("no"). */
    private static String need(Map<String, String> f, String key) throws JSONException
    {
        if (f.get(key) == null)
            throw new JSONException("missing " + key);
        return f.get(key);
    }

    private static int positive(String s)
    {
        int n = Integer.parseInt(s.trim());
        if (n <= 0)
            throw new NumberFormatException("not positive: " + s);
        return n;
    }

    private static boolean empty(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    private static boolean contains(JSONArray array, String value)
    {
        for (int i = 0; i < array.length(); i++)
            if (array.optString(i).equals(value))
                return true;
        return false;
    }

    private static JSONObject pick(JSONObject source, String... keys) throws JSONException
    {
        JSONObject out = new JSONObject();
        for (String key : keys)
            out.put(key, source.optString(key));
        return out;
    }

    private static String minutes(JSONObject row)
    {
        return String.valueOf(Math.max(0, (System.currentTimeMillis() - row.optLong("time")) / 60000L));
    }

    /** The array under key, created empty when missing. */
    private static JSONArray list(JSONObject o, String key) throws JSONException
    {
        if (o.optJSONArray(key) == null)
            o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    private static String page(String title, String text)
    {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
