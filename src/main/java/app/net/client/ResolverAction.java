package app.net.client;

/**
 * Resets the holder of the WebTrackResolver passed as subject. Must run on the main thread because
 * it touches the WebView.
 */
public final class ResolverAction implements Runnable {
    @Override
    public void run() {
        WebTrackResolver.WebHolder ho;
        switch (this.action) {
            case 0:
                ho = ((WebTrackResolver) this.subject).webHolder;
                if (ho != null && ho.loaded == true) ho.reset();
                break;
            case 1:
                ho = ((WebTrackResolver) this.subject).webHolder;
                if (ho != null && ho.loaded == true) ho.reset();
                break;
            case 2:
                ho = ((WebTrackResolver) this.subject).webHolder;
                if (ho != null && ho.loaded == true) ho.reset();
                break;
            // Only actions 0 to 2 are accepted, and all three do the same reset. Any other value
            // throws NullPointerException.
            default:
                throw null;
        }
    }

    public ResolverAction(int i, Object obj) {
        this.action = i;
        this.subject = obj;
    }

    public final int action;
    public final Object subject;

}
