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

    // Other names the callers use for the same two members.
    public static ConfigProvider instance() {
        return INSTANCE;
    }

    public String lookup(String token) {
        return decode(token);
    }

    public String getString(String token) {
        return decode(token);
    }

    public String resolve(String token) {
        return decode(token);
    }
}
