package dev.ttx.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads .properties files from the app's assets.
 */
public class PropertiesUtils {

    /** An unreadable file gives empty Properties. */
    public static Properties readPropertiesFile(Context context, String fileName) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return properties;
    }

    /** Null when the key is absent. */
    public static String getProperty(Properties properties, String key) {
        return properties == null ? null : properties.getProperty(key);
    }
}
