package io.nivad.iab.Instagram;

import android.app.Activity;
import android.content.Context;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Client of Instagram's private API (/api/v1/...). Every call is synchronous and must run on a
 * worker thread; the ResAPI callback runs on the calling thread before the method returns.
 * The session token given at login is kept per account in Application.preferences under
 * "session_" + pk and sent for the current account (FuncDatabases.GetLastUser()).
 */
public class InstagramAPI
{
    public static String baseUrl = System.getProperty("instagram.baseUrl", "http://127.0.0.1:8081/");

    private static InstagramAPI instagramAPI;

    public static synchronized InstagramAPI getInstagramAPi()
    {
        if (instagramAPI == null)
        {
            instagramAPI = new InstagramAPI();
        }
        return instagramAPI;
    }

    public void login(Context context, String username, String password, ResAPI resAPI)
    {
        String[] token = new String[1];
        String body = Request("POST", "api/v1/accounts/login/", new String[]{"username", username, "password", password}, null, token, resAPI);
        if (body == null)
        {
            return;
        }
        try
        {
            String pk = new JSONObject(body).getJSONObject("logged_in_user").getString("pk");
            if (token[0] == null)
            {
                throw new IOException("no session token");
            }
            Application.preferences.edit().putString("session_" + pk, token[0]).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            resAPI.Error();
            return;
        }
        resAPI.Successful(body);
    }

    public void usernameinfo(Context context, String username, ResAPI resAPI)
    {
        Request("GET", "api/v1/users/" + Encode(username) + "/usernameinfo/", null, Session(), null, resAPI);
    }

    public void stories(Context context, String userId, ResAPI resAPI)
    {
        Request("GET", "api/v1/feed/user/" + Encode(userId) + "/reel_media/", null, Session(), null, resAPI);
    }

    public void mediaSearchFull(Activity activity, String shortcode, ResAPI resAPI)
    {
        Request("GET", "api/v1/media/shortcode/" + Encode(shortcode) + "/info/", null, Session(), null, resAPI);
    }

    public void followers(Context context, String userId, String maxId, ResAPI resAPI)
    {
        Request("GET", "api/v1/friendships/" + Encode(userId) + "/followers/" + MaxId(maxId), null, Session(), null, resAPI);
    }

    public void following(Context context, String userId, String maxId, ResAPI resAPI)
    {
        Request("GET", "api/v1/friendships/" + Encode(userId) + "/following/" + MaxId(maxId), null, Session(), null, resAPI);
    }

    public void posts(Context context, String userId, String maxId, ResAPI resAPI)
    {
        Request("GET", "api/v1/feed/user/" + Encode(userId) + "/" + MaxId(maxId), null, Session(), null, resAPI);
    }

    public void follow(Context context, String pk, ResAPI resAPI)
    {
        Request("POST", "api/v1/friendships/create/" + Encode(pk) + "/", new String[]{"user_id", pk}, Session(), null, resAPI);
    }

    public void unfollow(Context context, String pk, ResAPI resAPI)
    {
        Request("POST", "api/v1/friendships/destroy/" + Encode(pk) + "/", new String[]{"user_id", pk}, Session(), null, resAPI);
    }

    public void like(Context context, String mediaId, ResAPI resAPI)
    {
        Request("POST", "api/v1/media/" + Encode(mediaId) + "/like/", new String[]{"media_id", mediaId}, Session(), null, resAPI);
    }

    public void comment(Context context, String mediaId, String text, ResAPI resAPI)
    {
        Request("POST", "api/v1/media/" + Encode(mediaId) + "/comment/", new String[]{"comment_text", text}, Session(), null, resAPI);
    }

    /**
     * Sends one request and reports it: HTTP 200 with status "ok" → Successful, status "fail" →
     * Fail, a server error or an unreadable body → Error, a network failure → Exception.
     * With a token holder (login) an "ok" body is returned instead of reported, and the session
     * token of the reply is put in token[0].
     */
    private static String Request(String method, String path, String[] fields, String session, String[] token, ResAPI resAPI)
    {
        int code;
        String body;
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "Instagram 100.0.0.17.129 Android");
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (session != null && !session.equals(""))
            {
                connection.setRequestProperty("Authorization", session);
            }
            if (fields != null)
            {
                StringBuilder form = new StringBuilder();
                for (int i = 0; i + 1 < fields.length; i += 2)
                {
                    if (form.length() > 0)
                    {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
                }
                byte[] bytes = form.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            code = connection.getResponseCode();
            body = Read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (token != null)
            {
                token[0] = connection.getHeaderField("ig-set-authorization");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            resAPI.Exception();
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        if (code >= 500)
        {
            resAPI.Error();
            return null;
        }
        String status;
        try
        {
            status = new JSONObject(body).optString("status");
        }
        catch (Exception e)
        {
            resAPI.Error();
            return null;
        }
        if (code == 200 && status.equals("ok"))
        {
            if (token != null)
            {
                return body;
            }
            resAPI.Successful(body);
        }
        else if (status.equals("fail"))
        {
            resAPI.Fail(body);
        }
        else
        {
            resAPI.Error();
        }
        return null;
    }

    /**
     * Stored token of the current account, or null when it has none.
     */
    private static String Session()
    {
        try
        {
            return Application.preferences.getString("session_" + FuncDatabases.GetLastUser().getUSERID(), null);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static String MaxId(String maxId)
    {
        if (maxId == null || maxId.equals(""))
        {
            return "";
        }
        return "?max_id=" + Encode(maxId);
    }

    private static String Encode(String value)
    {
        try
        {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        }
        catch (IOException e)
        {
            return "";
        }
    }

    private static String Read(InputStream in) throws IOException
    {
        if (in == null)
        {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
