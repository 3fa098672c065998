/*
 * Holds one resource bundle per message category. Each is loaded for the JVM default locale when
 * the enum initialises, and lookups are served from it.
 */
package com.alsavex.proevs.application.localization;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum Localization {
    ERROR_MESSAGE("com/alsavex/proevs/application/localization/bundles/errors/ErrorMsgBundle"),

    GUI("com/alsavex/proevs/application/localization/bundles/gui/guiMsgBundle");

    private ResourceBundle resourceBundle;

    private final String bundleFile;

    Localization(final String bundleFile) {
        this.bundleFile = bundleFile;
        this.resourceBundle = loadBundle();
    }

    /**
     * Call after changing the default locale; until then, lookups keep using the bundle loaded
     * earlier.
     */
    public void updateLocale() {
        // reload bundle for new locale
        this.resourceBundle = loadBundle();
    }

    private ResourceBundle loadBundle() {
        try {
            return ResourceBundle.getBundle(this.bundleFile);
        } catch (MissingResourceException e) {
            return ResourceBundle.getBundle(this.bundleFile, Locale.ENGLISH);
        }
    }

    public ResourceBundle getBundle() {
        return this.resourceBundle;
    }

    public String get(String key) {
        try {
            return this.resourceBundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the ERR# marker instead of throwing, so callers never see
            // MissingResourceException from a lookup.
            return "ERR#";
        }
    }

}
