package app.net.client;

import app.model.Track;
import app.util.LazyFactory;

import android.content.ContextWrapper;
import android.webkit.URLUtil;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.util.strings.ConfigProvider;
import com.zendarix.payalnik.z.R;

import f.k.c.l;

import g.h0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/** Simply a functional parent for YtHelper subclasses. */
public abstract class YtHelperBase {

    /**
     * cancel() sets this to true even when no call is in flight.
     */
    public boolean cancelled;

    /** An actual call. Use {@link #cancel} to ... cancel. */
    @Nullable
    public i.b_2<h0> call;

    /**
     * describe() appends the whole content of this builder after the index.
     */
    public final StringBuilder buffer;

    public final f.c_2 client;

    /**
     * 1800000 ms is 30 minutes.
     */
    public long timeoutMs;

    @Nullable
    public final i.b_2<h0> getCall() {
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

    /**
     * Lazy holder created by UserAgentProvider, read through getUserAgent.
     */
    public final f.c_2 userAgent;

    @NotNull
    public final String getUserAgent() {
        f.c_2 userAgentLazy = this.userAgent;
        f.m.f_2 property = $$delegatedProperties[0];
        return (String) ((f.e_2) userAgentLazy).a();
    }

    public abstract String buildQuery(@NotNull Track mediaTrack);

    @NotNull
    public final HttpService getApi() {
        f.c_2 clientLazy = this.client;
        f.m.f_2 property = $$delegatedProperties[1];
        return (HttpService) ((f.e_2) clientLazy).a();
    }

    /**
     * Index 0 is userAgent and index 1 is client; the getters read these fixed positions.
     */
    public static final f.m.f_2[] $$delegatedProperties;

    static {
        f.m.f_2[] properties = new f.m.f_2[2];
        f.k.c.j userAgentProperty = new f.k.c.j(l.a(YtHelperBase.class), "userAgent", "getUserAgent()Ljava/lang/String;");
        l.a.a(userAgentProperty);
        properties[0] = userAgentProperty;
        f.k.c.j clientProperty = new f.k.c.j(l.a(YtHelperBase.class), "client", "getClient()Lcom/zendarix/payalnik/api/servers/youtu/YTApiInterface;");
        l.a.a(clientProperty);
        properties[1] = clientProperty;
        $$delegatedProperties = properties;
    }

    /**
     * index is the prefix of describe() output.
     */
    public YtHelperBase(@NotNull YTS.ResponseCodes sharedZalupy,
            int index) {
        if (sharedZalupy == null) {
            f.k.c.g_2.a("sharedZalupy");
            throw null;
        } else {

            this.sharedConfig = sharedZalupy;
            this.index = index;
            this.userAgent = LazyFactory.create(UserAgentProvider.INSTANCE);
            this.client = LazyFactory.create(ClientFactory.INSTANCE);
            // Set to 30 minutes for every helper and changeable afterwards through the public
            // field.
            this.timeoutMs = 1800000L;
            this.buffer = new StringBuilder();
            MyApp application = MyApp.Companion.getInstance();
            MainActivity activity = application.getMainActivity();
            ContextWrapper ctx = activity != null ? activity : application;
            String message = this.index +  ConfigProvider.getInstance().decode("RohFMM2XORxY1NhZVd1QcIFRX51UKxEFXgAWLpwVE4wGc1FV") + ctx.getResources().getString( R.string.error);
            f.k.c.g_2.a((Object) this.getClass().getSimpleName(), "javaClass.simpleName");
        }
    }

    public final void setCall(@Nullable i.b_2<h0> newCall) {
        this.call = newCall;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @NotNull
    public final String describe() {
        return this.index +  ConfigProvider.getInstance().decode("BtxER12VQQEYzRBYVdAGIpARPQFAKxkFXoVDL9ACYhgHcZVB") + this.buffer;
    }

    /**
     * Only the form of the track URL is checked, not whether it can be reached.
     */
    public boolean isValidTrack(@NotNull Track track) {
        if (track == null) {
            f.k.c.g_2.a("track");
            throw null;
        } else {
            return URLUtil.isValidUrl(track.getUrl());
        }
    }

    /**
     * The call is cancelled before the flag is set; with no call, only the flag changes.
     */
    public void cancel() {
        i.b_2<h0> currentCall = this.call;
        if (currentCall != null) {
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
            f.k.c.g_2.a("inStr");
            throw null;
        }

        // size must be at least 1. With 0, the first non-delimiter byte is written past the end of
        // buf.
        byte[] buf = new byte[size];
        int byteCount = 0;
        int b;

        do {
            b = inStr.read();
            // The byte value is compared with the delimiter, so only delimiters 0 to 255 can
            // match. The delimiter is consumed and left out of the result.
            if (Integer.valueOf(b).intValue() == delimiter) {
                byte[] out = new byte[byteCount];
                for (int i = 0; i < byteCount; ++i) {
                    out[i] = buf[i];
                }
                Charset UTF_8 = Charset.forName("UTF-8");
                f.k.c.g_2.a(UTF_8, "Charset.forName(Constants.UTF8)");
                return new String(out, UTF_8);
            }
            // End of stream discards bytes already read. For example, "ab" followed by end returns
            // null, not "ab".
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
        f.k.c.g_2.a(UTF_8, "Charset.forName(Constants.UTF8)");
        return new String(out, UTF_8);
    }
}
