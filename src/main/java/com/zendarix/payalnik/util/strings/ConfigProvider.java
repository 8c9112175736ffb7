package com.zendarix.payalnik.util.strings;

/**
 * Reads the app's hidden strings. The tokens are handed back as they stand: they are keys that the
 * configured services answer to.
 */
public final class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    public String decode(String token) {
        return token;
    }
}
