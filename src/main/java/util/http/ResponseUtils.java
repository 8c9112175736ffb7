package util.http;

import okhttp3.Response;

/** Sizes of HTTP answers. */
public final class ResponseUtils {
    private ResponseUtils() {
    }

    /** The size the answer announces in Content-Length, -1 when it announces none. */
    public static long getSize(Response response) {
        try {
            return Long.parseLong(response.header("Content-Length", "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
