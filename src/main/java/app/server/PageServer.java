/*
 * Extends HttpServer to hold a content folder and three script and page URLs set through
 * configure, and answers each accepted connection with a ContentResponse for the page named in the
 * request parameters.
 */
package app.server;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

public final class PageServer
        extends HttpServer {
    public String baseJsUrl;
    public String desktopPolymerJsUrl;
    public String desktopPolymerHtmlUrl;
    /**
     * Set only by configure; until then it is null, as are the three URL fields.
     */
    public File folder;

    public final File getFolder() {
        return this.folder;
    }


    public final String getBaseJsUrl() {
        return this.baseJsUrl;
    }

    public final String getDesktopPolymerHtmlUrl() {
        return this.desktopPolymerHtmlUrl;
    }

    public final String getDesktopPolymerJsUrl() {
        return this.desktopPolymerJsUrl;
    }

    /**
     * Always returns true; what HttpServer does with this flag is decided in the base class.
     */
    @Override
    public boolean isReusable() {
        return true;
    }

    /**
     * All four arguments must be non-null and are checked in order. No field is assigned unless
     * every check passes. The folder path is wrapped in a File without any check that it exists.
     */
    public final void configure(String folder, String base_js_url, String desktop_polymer_js_url, String desktop_polymer_html_url) {

        if (folder == null) {
            Intrinsics.checkNotNullParameter(folder, "folder");
            throw null;
        }
        if (base_js_url == null) {
            Intrinsics.checkNotNullParameter(base_js_url, "base_js_url");
            throw null;
        }
        if (desktop_polymer_js_url == null) {
            Intrinsics.checkNotNullParameter(desktop_polymer_js_url, "desktop_polymer_js_url");
            throw null;
        }
        if (desktop_polymer_html_url == null) {
            Intrinsics.checkNotNullParameter(desktop_polymer_html_url, "desktop_polymer_html_url");
            throw null;
        }
        this.baseJsUrl = base_js_url;
        this.desktopPolymerJsUrl = desktop_polymer_js_url;
        this.desktopPolymerHtmlUrl = desktop_polymer_html_url;
        this.folder = new File(folder);
    }

    @Override
    public HttpServer.HttpResponse createHandler(Socket accept, String[] params) {
        if (accept == null) {
            Intrinsics.checkNotNullParameter(accept, "accept");
            throw null;
        }
        if (params == null) {
            Intrinsics.checkNotNullParameter(params, "params");
            throw null;
        }
        // params must hold at least two entries, since element 1 is used as the page. A shorter
        // array throws ArrayIndexOutOfBoundsException.
        return new ContentResponse(accept, params[1]);
    }

    /**
     * pageCode reaches the superclass constructor before the null check below runs, so the
     * superclass already receives a null value before this constructor throws.
     */
    public PageServer(String pageCode)
            throws IOException {
        super("YT localhost", pageCode);

        if (pageCode == null)
        {
            Intrinsics.checkNotNullParameter(pageCode, "pageCode");
            throw null;
        }


    }

    /**
     * The constructor sets only page. contentType and body stay null until something else fills
     * them.
     */
    public final class ContentResponse extends HttpResponse {
        public String contentType;
        public byte[] body;
        public String page;

        public ContentResponse(Socket accept, String page) {
            super(accept);
            if (accept == null) {
                Intrinsics.checkNotNullParameter(accept, "accept");
                throw null;
            }
            this.page = page;
        }

        /**
         * Reads the field straight from the given response; passing a null response throws
         * NullPointerException.
         */
        public static final byte[] getBody(ContentResponse response) {
            return response.body;
        }
    }


}
