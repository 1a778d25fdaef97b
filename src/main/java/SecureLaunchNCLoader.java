import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the localized strings of Network Connect from the UTF-8 properties
 * bundle "networkconnect" for the default locale.
 */
public class SecureLaunchNCLoader {

    private ResourceBundle bundle = null;

    /**
     * Looks the bundle up through loader, or through NC's class loader when it is null.
     */
    public SecureLaunchNCLoader(ClassLoader loader) {
        try {
            // getBundle falls back through less specific locales to the base bundle before it
            // throws.
            bundle = ResourceBundle.getBundle("networkconnect", Locale.getDefault(),
                (loader == null) ? SecureLaunchNCLoader.class.getClassLoader() : loader);
        } catch (MissingResourceException e) {
            // No localized strings: the defaults are used.
        }
    }

    /**
     * Returns the localized string for key, else def.
     */
    public String getUTF8Property(String key, String def) {
        // This check avoids the MissingResourceException that getString throws for an unknown key.
        // Keys of parent bundles count too.
        if (bundle == null || !bundle.containsKey(key)) {
            return def;
        }
        return bundle.getString(key);
    }
}
