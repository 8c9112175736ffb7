/*
 * Abstract base for helpers that resolve a Track to a stream through fetchStream. It holds the
 * shared YTS.ResponseCodes, the helper's index, a text buffer and two lazy values: the HttpService
 * built by ClientFactory and a user agent picked by UserAgentProvider, each created on first use
 * and then reused. The Retrofit call in flight is registered with setCall so that cancel() can
 * abort it and raise the cancelled flag. readUntil gives subclasses a byte-level reader for
 * delimited text.
 */
package app.net.client;

import kotlin.jvm.internal.Intrinsics;

import app.model.Track;

import android.webkit.URLUtil;

import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.util.strings.ConfigProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/** Simply a functional parent for YtHelper subclasses. */
public abstract class YtHelperBase {

    /**
     * Changed only through cancel() or setCancelled; no code here resets it after cancel().
     */
    public boolean cancelled;

    /** An actual call. Use {@link #cancel} to ... cancel. */
    @Nullable
    public Call<ResponseBody> call;

    /**
     * Accumulated text that describe() places after the index.
     */
    public final StringBuilder buffer;

    public final Lazy client;

    /**
     * How long YTS skips this backend after it failed; 1800000 ms is 30 minutes.
     */
    public long cooldownMs;

    @Nullable
    public final Call<ResponseBody> getCall() {
        return this.call;
    }

    public int index;

    public StringBuilder getBuffer() {
        return this.buffer;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    @NotNull
    public YTS.ResponseCodes sharedConfig;

    @NotNull
    public final YTS.ResponseCodes getSharedConfig() {
        return this.sharedConfig;
    }

    public final Lazy userAgent;

    @NotNull
    public final String getUserAgent() {
        return (String) this.userAgent.getValue();
    }

    public abstract String fetchStream(@NotNull Track mediaTrack);

    @NotNull
    public final HttpService getApi() {
        return (HttpService) this.client.getValue();
    }

    public YtHelperBase(@NotNull YTS.ResponseCodes codes,
            int index) {
        if (codes == null) {
            Intrinsics.checkNotNullParameter(codes, "codes");
            throw null;
        } else {

            this.sharedConfig = codes;
            this.index = index;
            this.userAgent = LazyKt.lazy(UserAgentProvider.INSTANCE);
            this.client = LazyKt.lazy(ClientFactory.INSTANCE);
            this.cooldownMs = 1800000L;
            this.buffer = new StringBuilder();
        }
    }

    public final void setCall(@Nullable Call<ResponseBody> newCall) {
        this.call = newCall;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @NotNull
    public final String describe() {
        // Joins the index, a decoded separator and the buffer's current contents.
        return this.index +  ConfigProvider.getInstance().decode("BtxER12VQQEYzRBYVdAGIpARPQFAKxkFXoVDL9ACYhgHcZVB") + this.buffer;
    }

    /**
     * Only the form of the track's stream link is checked, not whether it can be reached.
     */
    public boolean isValidTrack(@NotNull Track track) {
        if (track == null) {
            Intrinsics.checkNotNullParameter(track, "track");
            throw null;
        } else {
            // A null stream url gives false rather than an exception.
            return URLUtil.isValidUrl(track.getStreamUrl());
        }
    }

    public void cancel() {
        Call<ResponseBody> currentCall = this.call;
        if (currentCall != null) {
            // Cancelling the Call first aborts a request still in flight; the flag is set even
            // when no call was registered.
            currentCall.cancel();
        }

        this.cancelled = true;
    }

    /**
     * Reads bytes from the stream until the delimiter is met or size bytes were read,
     * and decodes them as UTF-8. Returns null if the stream ends first.
     */
    @Nullable
    public final String readUntil(@NotNull InputStream inStr, char delimiter,
                               int size) throws IOException {
        if (inStr == null) {
            Intrinsics.checkNotNullParameter(inStr, "inStr");
            throw null;
        }

        // Holds at most size bytes. The delimiter itself is never stored, but it is consumed from
        // the stream.
        byte[] buf = new byte[size];
        int byteCount = 0;
        int b;

        do {
            b = inStr.read();
            // Compares the raw byte value with the delimiter's char code. With size 8, input
            // "ab|c" and delimiter '|', the loop reads a and b, meets '|' and returns "ab",
            // leaving c unread.
            if (b == delimiter) {
                byte[] out = new byte[byteCount];
                for (int i = 0; i < byteCount; ++i) {
                    out[i] = buf[i];
                }
                Charset UTF_8 = Charset.forName("UTF-8");
                Intrinsics.checkNotNullExpressionValue(UTF_8, "Charset.forName(Constants.UTF8)");
                return new String(out, UTF_8);
            }
            // If the stream ends before the delimiter or the size limit, the bytes already read
            // are discarded.
            if (b == -1) {
                return null;
            }

            buf[byteCount] = (byte) b;
            ++byteCount;
        } while (byteCount != size);

        byte[] out = new byte[byteCount];
        for (int i = 0; i < byteCount; ++i) {
            out[i] = buf[i];
        }

        Charset UTF_8 = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(UTF_8, "Charset.forName(Constants.UTF8)");
        return new String(out, UTF_8);
    }
}
