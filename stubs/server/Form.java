// Stand-in helper for the web servers the app talks to (the app's PHP server and Instagram):
// reads the fields of a request the way PHP fills $_GET/$_POST, from the query string and from a
// url-encoded or multipart/form-data body. Shared by AppServer and InstagramServer.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Form
{
    private Form()
    {
    }

    /** Query string fields, then body fields (a body field wins over a query field of the same name). */
    public static Map<String, String> parse(HttpExchange exchange) throws IOException
    {
        Map<String, String> fields = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0)
        {
            return fields;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? null : param(type, "boundary");
        if (type != null && type.toLowerCase().startsWith("multipart/") && boundary != null)
        {
            parseMultipart(body, boundary, fields);
        }
        else
        {
            // Any body that is not multipart is read as url-encoded, whatever its Content-Type.
            // PHP fills $_POST only for url-encoded and multipart/form-data bodies.
            parseQuery(new String(body, StandardCharsets.UTF_8), fields);
        }
        return fields;
    }

    /** Adds the fields of "a=1&b=2" (url-encoded, UTF-8) to the map. */
    public static void parseQuery(String query, Map<String, String> fields)
    {
        if (query == null || query.isEmpty())
        {
            return;
        }
        for (String pair : query.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Names are kept as sent. PHP turns dots and spaces in names into underscores and
            // "a[]" into an array.
            fields.put(decode(name), decode(value));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields)
    {
        // ISO-8859-1 maps every byte to one char, so the text can be cut and turned back into bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0)
        {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start))
            {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0)
            {
                break;
            }
            String part = text.substring(start, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0)
            {
                String name = null;
                for (String header : part.substring(0, headersEnd).split("\r\n"))
                {
                    if (header.toLowerCase().startsWith("content-disposition:"))
                    {
                        name = param(header, "name");
                    }
                }
                // A part with a filename also becomes a plain field here. PHP puts such parts in
                // $_FILES, not $_POST.
                if (name != null)
                {
                    byte[] value = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                    fields.put(utf8(name), new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    /** Value of `key=value` or `key="value"` inside a header such as Content-Type. */
    private static String param(String header, String key)
    {
        for (String piece : header.split(";"))
        {
            String p = piece.trim();
            if (p.toLowerCase().startsWith(key + "="))
            {
                String v = p.substring(key.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static String utf8(String latin1)
    {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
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

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
