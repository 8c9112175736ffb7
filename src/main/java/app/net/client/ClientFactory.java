package app.net.client;

import app.AppConfig;
import app.service.MusicService;

/**
 * Here is a factory for the HttpService client.
 */
public final class ClientFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    /**
     * Shared instance passed to LazyFactory as the initializer of YtHelperBase.client.
     */
    public static final ClientFactory INSTANCE = new ClientFactory();

    public ClientFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        MusicService service = MusicService.INSTANCE;
        String baseUrl = AppConfig.Companion.getInstance().baseUrl;
        MusicService.INSTANCE.getCallTimeout();
        MusicService.INSTANCE.getWriteTimeout();
        // The timeouts passed are the fixed values 100000 and 80000, not values read from
        // MusicService.
        return (HttpService) service.createService(HttpService.class,
                baseUrl,
                100000L,
                80000L);
    }
}
