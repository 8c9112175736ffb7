package app.common.util.log;

import com.zendarix.payalnik.util.strings.ConfigProvider;

/** Step logs of the stream resolvers. */
public final class LogHelper {
    private LogHelper() {
    }

    /** Appends the step named by token to log, a null log counting as empty. */
    public static String addToSb(String token, String log) {
        return (log == null ? "" : log) + ConfigProvider.getInstance().decode(token);
    }
}
