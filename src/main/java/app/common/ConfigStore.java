package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import app.files.AppPaths;

/**
 * The client's settings (address, appId, token, keySize), kept as a plain properties file,
 * settings.properties in AppPaths.dir, so that a run can set the server address and the appId.
 */
public class ConfigStore {
    public static synchronized String get(String key) {
        return load().getProperty(key);
    }

    public static synchronized void put(String key, Object value) {
        Properties settings = load();
        settings.setProperty(key, String.valueOf(value));
        try (OutputStream out = new FileOutputStream(file())) {
            settings.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File file() {
        return new File(AppPaths.dir, "settings.properties");
    }

    private static Properties load() {
        Properties settings = new Properties();
        if (file().exists()) {
            try (InputStream in = new FileInputStream(file())) {
                settings.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return settings;
    }
}
