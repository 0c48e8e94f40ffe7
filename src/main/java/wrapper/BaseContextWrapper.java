package wrapper;

import android.content.Context;
import android.content.res.Configuration;

import ir.ixnotix.instasmartfull.Application;

import java.util.Locale;

/**
 * Gives an activity a context in the app's language: English when Application.isEnglish(),
 * otherwise Persian.
 */
public class BaseContextWrapper
{
    public static Context wrap(Context context)
    {
        Locale locale;
        if (Application.isEnglish())
        {
            locale = new Locale("en");
        }
        else
        {
            locale = new Locale("fa");
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
