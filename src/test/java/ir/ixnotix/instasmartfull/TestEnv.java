package ir.ixnotix.instasmartfull;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import server.AppServer;
import server.InstagramServer;

/**
 * Test setup shared by the tests: the two stand-in servers on free ports with the app pointed at
 * them, Picasso (whose provider no manifest merger registers here), a signed-in account, and
 * waiting for work that the app finishes on other threads.
 */
public final class TestEnv
{
    /**
     * Static, so tests reach the running servers directly; a test may swap app for another server.
     */
    public static AppServer app;
    public static InstagramServer instagram;

    private TestEnv()
    {
    }

    /** Starts both stand-ins from stubs/data.json and points the app at them; call in @Before. */
    public static void start() throws Exception
    {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        // Port 0 takes a free port; port() gives the real one.
        app = AppServer.start(0, data.getJSONObject("app"));
        instagram = InstagramServer.start(0, data.getJSONObject("instagram"));
        Application.baseUrl = "http://127.0.0.1:" + app.port() + "/";
        Application.payUrl = Application.baseUrl + "pay.php";
        Application.payStartUrl = Application.baseUrl + "pay_start.php";
        InstagramAPI.baseUrl = "http://127.0.0.1:" + instagram.port() + "/";
        try
        {
            // setSingletonInstance throws once a singleton exists, so only the first test in a
            // sandbox sets it.
            Picasso.setSingletonInstance(new Picasso.Builder(Application.context).build());
        }
        catch (IllegalStateException alreadySet)
        {
            // One Picasso per test JVM sandbox.
        }
    }

    /** Stops both stand-ins; call in @After. */
    public static void stop()
    {
        app.stop();
        instagram.stop();
    }

    /** Sets the language chosen in Start: "en" or "fa". */
    public static void language(String language)
    {
        // commit() saves the value at once, before any activity reads it.
        Application.preferences.edit().putString("Language", language).commit();
    }

    /**
     * Signs an Instagram account of the stand-in in the way Start does (Instagram login, then
     * login.php) and stores it as the current account.
     */
    public static ACCOUNTS signIn(String username, String password) throws Exception
    {
        // An array lets the anonymous callback hand the reply out.
        final String[] body = new String[1];
        InstagramAPI.getInstagramAPi().login(Application.context, username, password, new ResAPI()
        {
            @Override
            public void Successful(String response)
            {
                body[0] = response;
            }

            @Override
            public void Fail(String response)
            {
            }

            @Override
            public void Error()
            {
            }

            @Override
            public void Exception()
            {
            }
        });
        // Read right after login returns; if Successful has not run by then, body[0] is still null
        // and parsing fails.
        JSONObject user = new JSONObject(body[0]).getJSONObject("logged_in_user");
        String id = user.getString("pk");
        JSONObject reply = new JSONObject(post(Application.baseUrl + "login.php", "id", id, "username", username,
                "pic", user.getString("profile_pic_url"), "AndroidID", Application.getAndroidId(), "Version", "66"));
        JSONObject info = instagram.user(username);
        FuncDatabases.AddAccount(new ACCOUNTS(0, id, username, user.getString("full_name"), user.getString("profile_pic_url"),
                info.getString("follower_count"), info.getString("following_count"), info.getString("media_count"), "",
                reply.getString("COIN_FOLLOW"), reply.getString("COIN_OTHER"), "0"));
        // The hash is kept in Application and also in preferences under "Hash_" plus the id, e.g.
        // "Hash_1001".
        Application.userHash = reply.getString("Hash");
        SharedPreferences.Editor editor = Application.preferences.edit();
        editor.putString("Hash_" + id, Application.userHash).commit();
        Application.hasProfilePicture = true;
        return FuncDatabases.GetLastUser();
    }

    /** A url-encoded POST of name/value pairs; the reply as text. */
    public static String post(String url, String... fields) throws Exception
    {
        StringBuilder form = new StringBuilder();
        // Arguments come in name/value pairs, and only values are encoded: ("id", "1001", "name",
        // "a b") gives "id=1001&name=a+b". An odd count throws at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2)
        {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8"))
        {
            // The "\\A" delimiter reads the whole reply as one token; an empty reply gives "".
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            // Runs tasks posted to the main thread before every check, so callbacks from other
            // threads are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            try
            {
                // A short sleep lets background threads make progress between checks.
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }
}
