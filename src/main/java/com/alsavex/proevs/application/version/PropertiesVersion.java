package com.alsavex.proevs.application.version;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The running version, from the version.properties resource that the build fills with the pom's
 * version.
 */
public final class PropertiesVersion {
    private static final String VERSION = loadVersion();

    private PropertiesVersion() {
    }

    public static String getVersion() {
        return VERSION;
    }

    private static String loadVersion() {
        Properties properties = new Properties();
        try (InputStream input = PropertiesVersion.class.getResourceAsStream("/version.properties")) {
            properties.load(input);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties.getProperty("version");
    }
}
