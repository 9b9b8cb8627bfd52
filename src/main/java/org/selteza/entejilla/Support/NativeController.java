/*
 * Reads a properties resource once, when the class is first used, and answers numbered lookups
 * from it. Getvalue(n) reads key "Getvalue.n" and UserData(n) reads "UserData.n". Every instance
 * shares the same static Properties.
 */
package org.selteza.entejilla.Support;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A stand-in for the app's native library, which is missing. The values come from a settings
 * file, native.properties next to this class (keys Getvalue.N and UserData.N).
 */
public class NativeController {
    private static final Properties settings = loadSettings();

    private static Properties loadSettings() {
        Properties properties = new Properties();
        // The name is resolved in this class's package. An absent resource gives null here, and
        // load then throws, which fails class initialisation.
        try (InputStream in = NativeController.class.getResourceAsStream("native.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // Rethrown unchecked because a static initialiser cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    public String Getvalue(int n) {
        // A number with no key returns null. The cipher classes call getBytes on the result, so
        // they would throw there.
        return settings.getProperty("Getvalue." + n);
    }

    public String UserData(int n) {
        return settings.getProperty("UserData." + n);
    }
}
