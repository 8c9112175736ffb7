package app.net.client;

import app.AppConfig;
import app.service.MusicService;

/**
 * Here is a factory for the HttpService client.
 */
public final class ClientFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    /**
     * Shared instance passed to LazyKt.lazy as the initializer of YtHelperBase.client.
     */
    public static final ClientFactory INSTANCE = new ClientFactory();

    public ClientFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        MusicService service = MusicService.INSTANCE;
        String baseUrl = AppConfig.Companion.getInstance().baseUrl;
        // The call and write timeouts go in as the connect and read timeouts.
        return service.createService(HttpService.class,
                baseUrl,
                MusicService.CALL_TIMEOUT,
                MusicService.WRITE_TIMEOUT);
    }
}
