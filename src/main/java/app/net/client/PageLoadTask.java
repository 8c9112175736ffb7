package app.net.client;

import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.AppConfig;
import app.model.Track;
import app.server.HttpServer;
import app.server.PageServer;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.util.strings.ConfigProvider;

public final class PageLoadTask implements Runnable {
    public final YtStreamResolver owner;
    public final String siteUrl;
    public final Track track;

    @Override
    public final void run() {
        // The player lives on the owner, so later tasks reuse the same WebPlayer and its WebView.
        if (this.owner.player == null) {
            this.owner.player = this.owner.new WebPlayer();
        }
        YtStreamResolver.WebPlayer player = this.owner.player;
        player.track = this.track;
        try {
            // Settings and clients are applied only when the view is first built and persist for
            // later loads.
            if (player.webView == null) {
                MyApp app = MyApp.Companion.getInstance();
                player.webView = new WebView(app);
                WebView webView = player.webView;
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setBlockNetworkImage(true);
                settings.setGeolocationEnabled(false);
                webView.setWebChromeClient(player.consoleClient);
                webView.setWebViewClient(player.pageListener);
            }
            this.owner.logText = this.owner.logText + (ConfigProvider.getInstance().decode("D1xQQt2BONRYwB0YV1FSYoARblAWKx0QXglCLxlCRlAHdpQB") + YtStreamResolver.isEnabled(this.owner) + ConfigProvider.getInstance().decode("ToBQb5zXFRhY2V0YVdwGPNFRe1wVKxUFP9lCLt1DW9wHaxlW"));
            // isEnabled is checked again after logging to choose the load path.
            if (!YtStreamResolver.isEnabled(this.owner)) {
                StringBuilder builder = new StringBuilder();
                builder.append("file://");
                builder.append(YtStreamResolver.getCacheDirPath(this.owner));
                builder.append(this.owner.patterns.pagePath);
                // The base URL lets relative references in the injected source resolve against
                // files in the cache directory.
                player.webView.loadDataWithBaseURL(builder.toString(), this.owner.pageSource, this.owner.requestConfig.mimeType, "UTF-8", null);
                player.loading = true;
                return;
            }
            // An earlier server is stopped before the new one replaces it, so the owner never
            // keeps a running session it no longer references.
            if (this.owner.session != null) {
                this.owner.session.stop();
            }
            this.owner.session = new PageServer(this.owner.pageSource);
            HttpServer server = this.owner.session;
            StringBuilder builder2 = new StringBuilder();
            builder2.append(YtStreamResolver.getCacheDirPath(this.owner));
            builder2.append(this.owner.patterns.pagePath);
            ((PageServer) server).configure(builder2.toString(), this.owner.patterns.basePattern, this.owner.patterns.getDesktopPolymerPattern(), this.owner.patterns.desktopPolymerHtmlName);
            StringBuilder builder3 = new StringBuilder();
            builder3.append(AppConfig.getInstance().localServerUrl);
            // The bound port is appended with no separator, so localServerUrl must carry
            // everything before the port.
            builder3.append(server.getServerSocket().getLocalPort());
            Uri uri = Uri.parse(builder3.toString());
            player.webView.loadUrl(uri.toString());
            player.loading = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public PageLoadTask(YtStreamResolver ytStreamResolver, Track track, String siteUrl) {
        this.owner = ytStreamResolver;
        this.track = track;
        this.siteUrl = siteUrl;
    }
}
