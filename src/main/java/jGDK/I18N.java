package jGDK;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives every user-visible string from the message bundles jGDK/messages*.properties; the
 * language chosen by the last constructor call holds for the whole program.
 */
public class I18N {

    static final String BUNDLE = "jGDK.messages";
    /**
     * Loaded once with the root locale when the class initialises, so getMessage works before any
     * constructor has run.
     */
    static ResourceBundle messages = load(Locale.ROOT);

    /**
     * Chooses the language; an empty or null language keeps English. Throws
     * MissingResourceException when no bundle is written for the language.
     */
    public I18N(String language, String country) {
        Locale locale = new Locale(language == null ? "" : language, country == null ? "" : country);
        ResourceBundle bundle = load(locale);
        // Without a bundle for the language, getBundle returns the base bundle instead; comparing
        // languages detects that. Empty and en are both served by the base bundle.
        if (!locale.getLanguage().equals("") && !locale.getLanguage().equals("en")
                && !bundle.getLocale().getLanguage().equals(locale.getLanguage()))
            throw new MissingResourceException("No messages for " + locale, BUNDLE, "");
        // Replaced only after the check passes, so a failed call keeps the language already in
        // use.
        messages = bundle;
    }

    private static ResourceBundle load(Locale locale) {
        // The no-fallback control keeps the JVM default locale out of the search, so only the
        // given locale decides.
        return ResourceBundle.getBundle(BUNDLE, locale,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public static String getMessage(String key) {
        return messages.getString(key);
    }

    /**
     * args fill {0}, {1} and so on in order; MessageFormat treats single quotes in the message as
     * quoting.
     */
    public static String getFormated(String key, Object[] args) {
        return MessageFormat.format(getMessage(key), args);
    }
}
