// Stand-in launcher for the app's two servers: the app's PHP server (AppServer) and Instagram
// (InstagramServer), both seeded from stubs/data.json.
// Usage: java server.Servers [data.json] [appPort [instagramPort]]  (defaults: stubs/data.json 8080 8081)
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Servers
{
    private Servers()
    {
    }

    public static void main(String[] args) throws Exception
    {
        String path = "stubs/data.json";
        int[] ports = {8080, 8081};
        int n = 0;
        for (String arg : args)
        {
            if (arg.matches("\\d+") && n < 2)
                ports[n++] = Integer.parseInt(arg);
            else
                path = arg;
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        AppServer app = AppServer.start(ports[0], data.optJSONObject("app") == null ? new JSONObject() : data.getJSONObject("app"));
        InstagramServer instagram;
        try
        {
            instagram = InstagramServer.start(ports[1], data.optJSONObject("instagram") == null ? new JSONObject() : data.getJSONObject("instagram"));
        }
        catch (RuntimeException e)
        {
            app.stop();
            throw e;
        }
        System.out.println("app server:       http://127.0.0.1:" + app.port() + "/");
        System.out.println("instagram server: http://127.0.0.1:" + instagram.port() + "/");
        Thread.currentThread().join();
    }
}
