// Stand-in for Instagram's private API (i.instagram.com/api/v1/...) that the app reaches through
// io.nivad.iab.Instagram.InstagramAPI: login with a session token, user info, followers/following,
// user feed, media by shortcode, stories, follow/unfollow, like and comment, with private pages,
// action blocks ("feedback_required") and live state. It also serves the pictures (tiny PNGs) and
// videos (a few fake MP4 bytes) its replies point at. Seeded from the "instagram" object of
// stubs/data.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data ("instagram" object): {@code page_size}, {@code action_limit}, {@code action_window_seconds}
 * and {@code users}: [{pk, username, password, full_name, biography, profile_pic_url,
 * has_anonymous_profile_picture, is_private, followers:[pk], following:[pk], posts:[post],
 * stories:[story]}]. A post: {pk, code, media_type 1|2|8, image, video (type 2), view_count
 * (type 2), carousel:[{image, video?}] (type 8), caption, likers:[pk], comments:[{user_id, text}]}.
 * A story: {pk, media_type 1|2, image, video}. Picture/video paths are relative ("/img/x.png",
 * "/vid/x.mp4") and made absolute with this server's address in replies. Counts
 * (follower_count, following_count, media_count, like_count, comment_count) are kept in the live
 * state from the lists.
 */
public class InstagramServer
{
    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Map<String, JSONObject> byPk = new HashMap<>();
    private final Map<String, JSONObject> byUsername = new HashMap<>();
    /** token → pk of the logged-in user */
    private final Map<String, String> sessions = new HashMap<>();
    /** pk → times (ms) of the follow/like/comment actions taken */
    private final Map<String, List<Long>> actions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextPk = 9000000;

    private InstagramServer(int port, JSONObject seed) throws IOException, JSONException
    {
        data = new JSONObject(seed == null ? "{}" : seed.toString());
        JSONArray users = data.optJSONArray("users");
        if (users == null)
        {
            users = new JSONArray();
            data.put("users", users);
        }
        for (int i = 0; i < users.length(); i++)
        {
            JSONObject u = users.getJSONObject(i);
            byPk.put(u.getString("pk"), u);
            byUsername.put(u.getString("username").toLowerCase(), u);
            for (String key : new String[]{"followers", "following", "posts", "stories"})
            {
                if (u.optJSONArray(key) == null)
                {
                    u.put(key, new JSONArray());
                }
            }
            for (int j = 0; j < u.getJSONArray("posts").length(); j++)
            {
                JSONObject post = u.getJSONArray("posts").getJSONObject(j);
                if (post.optJSONArray("likers") == null)
                {
                    post.put("likers", new JSONArray());
                }
                if (post.optJSONArray("comments") == null)
                {
                    post.put("comments", new JSONArray());
                }
            }
        }
        // Each follow is listed on both sides, whichever side the seed names it on.
        for (JSONObject u : byPk.values())
        {
            for (String other : strings(u.getJSONArray("following")))
            {
                if (byPk.containsKey(other))
                {
                    add(byPk.get(other).getJSONArray("followers"), u.getString("pk"), false);
                }
            }
            for (String other : strings(u.getJSONArray("followers")))
            {
                if (byPk.containsKey(other))
                {
                    add(byPk.get(other).getJSONArray("following"), u.getString("pk"), false);
                }
            }
        }
        for (JSONObject u : byPk.values())
        {
            counts(u);
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r ->
        {
            Thread t = new Thread(r, "InstagramServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static InstagramServer start(int port, JSONObject data)
    {
        try
        {
            return new InstagramServer(port, data);
        }
        catch (IOException | JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Live state of a user (null if unknown); changes show in later replies. */
    public synchronized JSONObject user(String username)
    {
        return byUsername.get(username.toLowerCase());
    }

    // ---------------------------------------------------------------- routing

    private static final Pattern LOGIN = Pattern.compile("/api/v1/accounts/login/?");
    private static final Pattern USERNAMEINFO = Pattern.compile("/api/v1/users/([^/]+)/usernameinfo/?");
    private static final Pattern FRIENDS = Pattern.compile("/api/v1/friendships/(\\d+)/(followers|following)/?");
    private static final Pattern FEED = Pattern.compile("/api/v1/feed/user/(\\d+)/?");
    private static final Pattern REEL = Pattern.compile("/api/v1/feed/user/(\\d+)/(?:reel_media|story)/?");
    private static final Pattern SHORTCODE = Pattern.compile("/api/v1/media/shortcode/([^/]+)/info/?");
    private static final Pattern FRIENDSHIP = Pattern.compile("/api/v1/friendships/(create|destroy)/(\\d+)/?");
    private static final Pattern MEDIA_ACTION = Pattern.compile("/api/v1/media/([^/]+)/(like|comment)/?");
    private static final Pattern FILE = Pattern.compile("/(img|vid)/([^/]+)");

    private static class Reply
    {
        final int code;
        final JSONObject body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, JSONObject body)
        {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Matcher m = FILE.matcher(path);
            if (m.matches() && method.equals("GET"))
            {
                String name = decode(m.group(2));
                if (m.group(1).equals("img"))
                {
                    send(ex, 200, "image/png", png(name));
                }
                else
                {
                    send(ex, 200, "video/mp4", mp4());
                }
                return;
            }
            Map<String, String> form = Form.parse(ex);
            Reply reply;
            synchronized (this)
            {
                reply = route(ex, method, path, form);
            }
            for (Map.Entry<String, String> h : reply.headers.entrySet())
            {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            absolute(reply.body, base(ex));
            send(ex, reply.code, "application/json; charset=utf-8", reply.body.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String method, String path, Map<String, String> form) throws JSONException
    {
        Matcher m;
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (post && LOGIN.matcher(path).matches())
        {
            return login(form.get("username"), form.get("password"));
        }
        String viewer = sessions.get(token(ex.getRequestHeaders().getFirst("Authorization")));
        if (viewer == null || !byPk.containsKey(viewer))
        {
            return fail("login_required").put("error_title", "You've been logged out.").put("logout_reason", 2);
        }
        JSONObject me = byPk.get(viewer);
        if (get && (m = USERNAMEINFO.matcher(path)).matches())
        {
            JSONObject u = byUsername.get(decode(m.group(1)).toLowerCase());
            if (u == null)
            {
                return notFound("User not found");
            }
            return ok(new JSONObject().put("user", userInfo(u)));
        }
        if (get && (m = FRIENDS.matcher(path)).matches())
        {
            JSONObject u = byPk.get(m.group(1));
            if (u == null)
            {
                return notFound("User not found");
            }
            if (!canView(me, u))
            {
                return fail("Not authorized to view user");
            }
            JSONArray list = u.getJSONArray(m.group(2));
            int from = offset(form.get("max_id"));
            int size = pageSize();
            JSONArray users = new JSONArray();
            for (int i = from; i < Math.min(list.length(), from + size); i++)
            {
                JSONObject f = byPk.get(list.getString(i));
                if (f != null)
                {
                    users.put(userShort(f));
                }
            }
            JSONObject body = new JSONObject().put("users", users).put("big_list", list.length() > size).put("page_size", size);
            if (from + size < list.length())
            {
                body.put("next_max_id", String.valueOf(from + size));
            }
            return ok(body);
        }
        if (get && (m = REEL.matcher(path)).matches())
        {
            JSONObject u = byPk.get(m.group(1));
            if (u == null)
            {
                return notFound("User not found");
            }
            if (!canView(me, u))
            {
                return fail("Not authorized to view user");
            }
            JSONArray items = new JSONArray();
            JSONArray stories = u.getJSONArray("stories");
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < stories.length(); i++)
            {
                JSONObject s = stories.getJSONObject(i);
                // taken_at and expiring_at are built from the current time and the story's index.
                // For n stories, each one therefore lasts 20 + n hours. Instagram stories last 24
                // hours from posting.
                JSONObject item = new JSONObject()
                        .put("pk", Long.parseLong(s.getString("pk")))
                        .put("id", s.getString("pk") + "_" + u.getString("pk"))
                        .put("media_type", s.getInt("media_type"))
                        .put("taken_at", now - 3600 * (stories.length() - i))
                        .put("expiring_at", now + 3600 * (20 + i))
                        .put("image_versions2", images(s.getString("image")));
                if (s.getInt("media_type") == 2)
                {
                    item.put("video_versions", videos(s.getString("video")));
                    // Every story video reports 5 seconds here, whatever the file holds. Instagram
                    // gives the clip's real length.
                    item.put("video_duration", 5.0);
                }
                items.put(item);
            }
            return ok(new JSONObject().put("id", Long.parseLong(u.getString("pk"))).put("user", userShort(u)).put("items", items));
        }
        if (get && (m = FEED.matcher(path)).matches())
        {
            JSONObject u = byPk.get(m.group(1));
            if (u == null)
            {
                return notFound("User not found");
            }
            if (!canView(me, u))
            {
                return fail("Not authorized to view user");
            }
            JSONArray posts = u.getJSONArray("posts");
            int from = offset(form.get("max_id"));
            int size = pageSize();
            JSONArray items = new JSONArray();
            for (int i = from; i < Math.min(posts.length(), from + size); i++)
            {
                items.put(item(posts.getJSONObject(i), u, me));
            }
            boolean more = from + size < posts.length();
            JSONObject body = new JSONObject().put("items", items).put("num_results", items.length()).put("more_available", more);
            if (more)
            {
                body.put("next_max_id", String.valueOf(from + size));
            }
            return ok(body);
        }
        if (get && (m = SHORTCODE.matcher(path)).matches())
        {
            JSONObject[] found = media(decode(m.group(1)));
            if (found == null)
            {
                return notFound("Media not found or unavailable");
            }
            if (!canView(me, found[1]))
            {
                return fail("Not authorized to view user");
            }
            return ok(new JSONObject().put("items", new JSONArray().put(item(found[0], found[1], me))).put("num_results", 1).put("more_available", false));
        }
        if (post && (m = FRIENDSHIP.matcher(path)).matches())
        {
            JSONObject u = byPk.get(m.group(2));
            if (u == null)
            {
                return notFound("User not found");
            }
            if (m.group(1).equals("create"))
            {
                if (u == me)
                {
                    return fail("You can't follow yourself.");
                }
                Reply blocked = limit(me);
                if (blocked != null)
                {
                    return blocked;
                }
                // Following a private account takes effect at once in this stub. On Instagram,
                // following a private account first becomes a pending request that the owner must
                // approve.
                add(me.getJSONArray("following"), u.getString("pk"), true);
                add(u.getJSONArray("followers"), me.getString("pk"), true);
            }
            else
            {
                remove(me.getJSONArray("following"), u.getString("pk"));
                remove(u.getJSONArray("followers"), me.getString("pk"));
            }
            counts(me);
            counts(u);
            return ok(new JSONObject().put("friendship_status", friendship(me, u)));
        }
        if (post && (m = MEDIA_ACTION.matcher(path)).matches())
        {
            JSONObject[] found = media(decode(m.group(1)));
            if (found == null)
            {
                return notFound("Sorry, this media has been deleted");
            }
            if (!canView(me, found[1]))
            {
                return fail("Not authorized to view user");
            }
            JSONObject p = found[0];
            String text = form.get("comment_text");
            if (m.group(2).equals("comment") && (text == null || text.trim().isEmpty()))
            {
                return fail("Please enter a comment.");
            }
            Reply blocked = limit(me);
            if (blocked != null)
            {
                return blocked;
            }
            if (m.group(2).equals("like"))
            {
                add(p.getJSONArray("likers"), me.getString("pk"), false);
                counts(found[1]);
                return ok(new JSONObject());
            }
            JSONObject c = new JSONObject().put("pk", String.valueOf(nextPk++)).put("user_id", me.getString("pk")).put("text", text)
                    .put("created_at", System.currentTimeMillis() / 1000);
            p.getJSONArray("comments").put(c);
            counts(found[1]);
            return ok(new JSONObject().put("comment", new JSONObject()
                    .put("pk", Long.parseLong(c.getString("pk")))
                    .put("text", text)
                    .put("user_id", Long.parseLong(me.getString("pk")))
                    .put("media_id", p.getString("pk") + "_" + found[1].getString("pk"))
                    .put("created_at", c.getLong("created_at"))
                    .put("user", userShort(me))));
        }
        return new Reply(404, new JSONObject().put("message", "Page not found").put("status", "fail"));
    }

    // ---------------------------------------------------------------- actions

    private Reply login(String username, String password) throws JSONException
    {
        if (username == null || username.isEmpty() || password == null || password.isEmpty())
        {
            return fail("Please fill in all fields.");
        }
        JSONObject u = byUsername.get(username.trim().toLowerCase());
        if (u == null)
        {
            return fail("The username you entered doesn't appear to belong to an account. Please check your username and try again.")
                    .put("invalid_credentials", true).put("error_type", "invalid_user");
        }
        if (!password.equals(u.optString("password")))
        {
            return fail("The password you entered is incorrect.")
                    .put("invalid_credentials", true).put("error_type", "bad_password");
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String sessionId = u.getString("pk") + "%3A" + Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        String token = "Bearer IGT:2:" + Base64.getEncoder().encodeToString(
                new JSONObject().put("ds_user_id", u.getString("pk")).put("sessionid", sessionId).toString().getBytes(StandardCharsets.UTF_8));
        sessions.put(token(token), u.getString("pk"));
        // is_verified is always false in this stub, even if the seed sets it; Instagram reports
        // the account's actual verified state.
        JSONObject logged = userShort(u)
                .put("has_anonymous_profile_picture", u.optBoolean("has_anonymous_profile_picture"))
                .put("is_verified", false);
        Reply r = ok(new JSONObject().put("logged_in_user", logged));
        r.headers.put("ig-set-authorization", token);
        r.headers.put("ig-set-ig-u-ds-user-id", u.getString("pk"));
        return r;
    }

    /** A block reply when the user took more than action_limit actions within the window, else null (and the action is counted). */
    private Reply limit(JSONObject me) throws JSONException
    {
        long now = System.currentTimeMillis();
        long window = data.optLong("action_window_seconds", 60) * 1000;
        List<Long> times = actions.computeIfAbsent(me.getString("pk"), k -> new ArrayList<>());
        Iterator<Long> it = times.iterator();
        while (it.hasNext())
        {
            if (it.next() <= now - window)
            {
                it.remove();
            }
        }
        if (times.size() >= data.optInt("action_limit", 10))
        {
            return fail("feedback_required").put("spam", true)
                    .put("feedback_title", "Action Blocked")
                    .put("feedback_message", "This action was blocked. Please try again later. We restrict certain activity to protect our community.")
                    .put("feedback_url", "repute/report_problem/instagram_feedback/")
                    .put("feedback_appeal_label", "Tell us")
                    .put("feedback_ignore_label", "OK")
                    .put("feedback_action", "report_problem");
        }
        times.add(now);
        return null;
    }

    // ---------------------------------------------------------------- shapes

    private JSONObject userShort(JSONObject u) throws JSONException
    {
        return new JSONObject()
                .put("pk", Long.parseLong(u.getString("pk")))
                .put("username", u.getString("username"))
                .put("full_name", u.opt("full_name"))
                .put("profile_pic_url", u.optString("profile_pic_url"))
                .put("is_private", u.optBoolean("is_private"));
    }

    private JSONObject userInfo(JSONObject u) throws JSONException
    {
        // As in the login reply, is_verified is fixed at false here, unlike Instagram.
        return userShort(u)
                .put("follower_count", u.getInt("follower_count"))
                .put("following_count", u.getInt("following_count"))
                .put("media_count", u.getInt("media_count"))
                .put("biography", u.optString("biography"))
                .put("has_anonymous_profile_picture", u.optBoolean("has_anonymous_profile_picture"))
                .put("is_verified", false);
    }

    private JSONObject item(JSONObject p, JSONObject owner, JSONObject me) throws JSONException
    {
        int type = p.getInt("media_type");
        String pk = p.getString("pk");
        // A post seeded without taken_at gets one fixed time that all such posts share. Instagram
        // gives each post its own upload time.
        JSONObject item = new JSONObject()
                .put("pk", Long.parseLong(pk))
                .put("id", pk + "_" + owner.getString("pk"))
                .put("code", p.getString("code"))
                .put("media_type", type)
                .put("taken_at", p.optLong("taken_at", 1700000000L))
                .put("user", userShort(owner))
                .put("like_count", p.getInt("like_count"))
                .put("comment_count", p.getInt("comment_count"))
                .put("has_liked", contains(p.getJSONArray("likers"), me.getString("pk")));
        String caption = p.optString("caption", "");
        item.put("caption", caption.isEmpty() ? JSONObject.NULL : new JSONObject()
                .put("pk", Long.parseLong(pk) * 10 + 1)
                .put("user_id", Long.parseLong(owner.getString("pk")))
                .put("text", caption));
        if (type == 8)
        {
            JSONArray slides = p.getJSONArray("carousel");
            JSONArray carousel = new JSONArray();
            for (int i = 0; i < slides.length(); i++)
            {
                JSONObject s = slides.getJSONObject(i);
                boolean video = s.has("video");
                JSONObject slide = new JSONObject()
                        .put("id", pk + (i + 1) + "_" + owner.getString("pk"))
                        .put("media_type", video ? 2 : 1)
                        .put("image_versions2", images(s.getString("image")));
                if (video)
                {
                    slide.put("video_versions", videos(s.getString("video")));
                }
                carousel.put(slide);
            }
            item.put("carousel_media_count", carousel.length()).put("carousel_media", carousel);
        }
        else
        {
            item.put("image_versions2", images(p.getString("image")));
            if (type == 2)
            {
                item.put("video_versions", videos(p.getString("video")));
                item.put("view_count", p.optInt("view_count"));
            }
        }
        return item;
    }

    private static JSONObject images(String url) throws JSONException
    {
        // Both candidates point at the same 8×8 picture, though they claim 1080 and 320 pixels.
        // Instagram's candidates are separate renditions at the stated sizes.
        return new JSONObject().put("candidates", new JSONArray()
                .put(new JSONObject().put("url", url).put("width", 1080).put("height", 1080))
                .put(new JSONObject().put("url", url).put("width", 320).put("height", 320)));
    }

    private static JSONArray videos(String url) throws JSONException
    {
        // Both versions share one URL, and that URL serves bytes that are not a playable video.
        // Instagram's versions are real encodings at the stated sizes.
        return new JSONArray()
                .put(new JSONObject().put("type", 101).put("url", url).put("width", 720).put("height", 720))
                .put(new JSONObject().put("type", 102).put("url", url).put("width", 480).put("height", 480));
    }

    private JSONObject friendship(JSONObject me, JSONObject u) throws JSONException
    {
        // blocking, incoming_request and outgoing_request are always false here because this stub
        // keeps no blocks or follow requests. On Instagram they reflect the actual relationship.
        return new JSONObject()
                .put("following", contains(me.getJSONArray("following"), u.getString("pk")))
                .put("followed_by", contains(u.getJSONArray("following"), me.getString("pk")))
                .put("blocking", false)
                .put("is_private", u.optBoolean("is_private"))
                .put("incoming_request", false)
                .put("outgoing_request", false);
    }

    // ---------------------------------------------------------------- state helpers

    private boolean canView(JSONObject me, JSONObject u) throws JSONException
    {
        return !u.optBoolean("is_private") || me == u || contains(u.getJSONArray("followers"), me.getString("pk"));
    }

    /** [post, owner] by shortcode, media id ("pk_ownerpk") or media pk; null if none. */
    private JSONObject[] media(String key) throws JSONException
    {
        String pk = key.contains("_") ? key.substring(0, key.indexOf('_')) : key;
        for (JSONObject u : byPk.values())
        {
            JSONArray posts = u.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++)
            {
                JSONObject p = posts.getJSONObject(i);
                if (p.getString("code").equals(key) || p.getString("pk").equals(pk))
                {
                    return new JSONObject[]{p, u};
                }
            }
        }
        return null;
    }

    /** Writes the counts of the user and of the user's posts from their lists. */
    private static void counts(JSONObject u) throws JSONException
    {
        u.put("follower_count", u.getJSONArray("followers").length());
        u.put("following_count", u.getJSONArray("following").length());
        u.put("media_count", u.getJSONArray("posts").length());
        JSONArray posts = u.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++)
        {
            JSONObject p = posts.getJSONObject(i);
            p.put("like_count", p.getJSONArray("likers").length());
            p.put("comment_count", p.getJSONArray("comments").length());
        }
    }

    private int pageSize()
    {
        return Math.max(1, data.optInt("page_size", 2));
    }

    private static int offset(String maxId)
    {
        try
        {
            return Math.max(0, Integer.parseInt(maxId));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    private static List<String> strings(JSONArray a) throws JSONException
    {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
        {
            list.add(a.getString(i));
        }
        return list;
    }

    private static boolean contains(JSONArray a, String value) throws JSONException
    {
        return strings(a).contains(value);
    }

    /** Adds value unless present; first = newest first, as Instagram lists them. */
    private static void add(JSONArray a, String value, boolean first) throws JSONException
    {
        if (contains(a, value))
        {
            return;
        }
        if (!first)
        {
            a.put(value);
            return;
        }
        List<String> list = strings(a);
        list.add(0, value);
        for (int i = 0; i < list.size(); i++)
        {
            a.put(i, list.get(i));
        }
    }

    private static void remove(JSONArray a, String value) throws JSONException
    {
        for (int i = a.length() - 1; i >= 0; i--)
        {
            if (a.getString(i).equals(value))
            {
                a.remove(i);
            }
        }
    }

    private static String token(String authorization)
    {
        return authorization == null ? "" : authorization.trim();
    }

    private static Reply ok(JSONObject body) throws JSONException
    {
        return new Reply(200, body.put("status", "ok"));
    }

    /** A fail reply (HTTP 400) whose body the caller may extend. */
    private static FailBody fail(String message) throws JSONException
    {
        return new FailBody(message);
    }

    private static Reply notFound(String message) throws JSONException
    {
        return fail(message);
    }

    private static class FailBody extends Reply
    {
        FailBody(String message) throws JSONException
        {
            super(400, new JSONObject().put("message", message).put("status", "fail"));
        }

        FailBody put(String key, Object value) throws JSONException
        {
            body.put(key, value);
            return this;
        }
    }

    // ---------------------------------------------------------------- output

    private String base(HttpExchange ex)
    {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    /** Makes every "/img/…" or "/vid/…" string in the reply absolute. */
    private static void absolute(Object node, String base) throws JSONException
    {
        if (node instanceof JSONObject)
        {
            JSONObject o = (JSONObject) node;
            Iterator<String> keys = o.keys();
            List<String> names = new ArrayList<>();
            while (keys.hasNext())
            {
                names.add(keys.next());
            }
            for (String k : names)
            {
                Object v = o.get(k);
                if (v instanceof String && isFile((String) v))
                {
                    o.put(k, base + v);
                }
                else
                {
                    absolute(v, base);
                }
            }
        }
        else if (node instanceof JSONArray)
        {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++)
            {
                Object v = a.get(i);
                if (v instanceof String && isFile((String) v))
                {
                    a.put(i, base + v);
                }
                else
                {
                    absolute(v, base);
                }
            }
        }
    }

    private static boolean isFile(String s)
    {
        return s.startsWith("/img/") || s.startsWith("/vid/");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (Exception e)
        {
            return s;
        }
    }

    /** An 8×8 PNG in one colour picked from the name. */
    static byte[] png(String name)
    {
        int w = 8;
        int h = 8;
        int rgb = name.hashCode() | 0x404040;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++)
        {
            int row = y * (1 + 3 * w);
            raw[row] = 0;
            for (int x = 0; x < w; x++)
            {
                raw[row + 1 + 3 * x] = (byte) (rgb >> 16);
                raw[row + 2 + 3 * x] = (byte) (rgb >> 8);
                raw[row + 3 + 3 * x] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished())
        {
            z.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body)
    {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int32(out, body.length);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v)
    {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A few bytes shaped like the start of an MP4 file (ftyp box, empty mdat); not playable. */
    static byte[] mp4()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, 28);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, 8);
        int32(out, 0x200);
        out.write("isomiso2mp41".getBytes(StandardCharsets.US_ASCII), 0, 12);
        int32(out, 8);
        out.write("mdat".getBytes(StandardCharsets.US_ASCII), 0, 4);
        return out.toByteArray();
    }
}
