/*
 * Loads the bundled properties lazily, once, and answers lookups; a system property named with the
 * prefix mitetia. overrides each key. getList splits a value on commas.
 */
package com.mitetia.mobile.config;

import android.util.Log;

import com.mitetia.mobile.MobileApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 读取随应用发布的 assets/config.properties。
 * 系统属性 mitetia.配置项 优先于文件中的值（测试和本机运行用它指向本机）。
 */
public class ConfigUtil {
    private static Properties properties;

    /**
     * Synchronized so that concurrent first calls load only once; after a read failure the empty
     * Properties is kept and later calls do not retry. It needs the Application context to exist
     * already.
     */
    private static synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            try (Reader reader = new InputStreamReader(MobileApplication.getContext().getAssets().open("config.properties"), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                Log.e("ConfigUtil", "config.properties not readable", e);
            }
        }
        return properties;
    }

    public static String get(String key) {
        // A key missing in both places gives null.
        return System.getProperty("mitetia." + key, properties().getProperty(key));
    }

    /**
     * 逗号分隔的值；未配置时为空列表
     */
    public static List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String value = get(key);
        if (value != null) {
            for (String item : value.split(",")) {
                // Blank items are dropped and the rest trimmed, so " a, ,b " gives [a, b].
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
