/*
 * Resets the subject's WebHolder on the thread that runs it, if that holder exists and has loaded
 * a page. Action codes 0, 1 and 2 do the same work. fetchStream posts code 0 to the main looper
 * after every wait.
 */
package app.net.client;

public final class ResolverAction implements Runnable {
    @Override
    public void run() {
        WebTrackResolver.WebHolder holder;
        switch (this.action) {
            case 0:
                holder = ((WebTrackResolver) this.subject).webHolder;
                if (holder != null && holder.loaded) holder.reset();
                break;
            case 1:
                holder = ((WebTrackResolver) this.subject).webHolder;
                if (holder != null && holder.loaded) holder.reset();
                break;
            case 2:
                holder = ((WebTrackResolver) this.subject).webHolder;
                if (holder != null && holder.loaded) holder.reset();
                break;
            default:
                // Throwing null raises a NullPointerException, so any code outside 0 to 2 fails
                // when the action runs, not when it is built.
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
