package body;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

/**
 * Request body of string form fields, sent as multipart/form-data.
 */
public class FormBody extends MultipartFormDataBody
{
    public void addField(String name, String value)
    {
        addStringPart(name, value);
    }

    public void addPart(String name, String value)
    {
        addStringPart(name, value);
    }
}
