package app.util2;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies a locale to a context, for the language the user chose.
 */
public class LocaleUtils {

    /**
     * Makes the locale the default and returns a context whose resources use it. The given
     * context's resources are updated too, so views built from it follow the new language.
     */
    public static Context applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        return context.createConfigurationContext(configuration);
    }
}
