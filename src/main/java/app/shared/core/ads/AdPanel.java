/*
 * Holds one ad's parts for the panel's lifetime: the activity, the ad view a subclass supplies, a
 * new ConstraintLayout container with a generated view id, and the display metrics read at
 * construction.
 */
package app.shared.core.ads;

import android.util.DisplayMetrics;

import androidx.constraintlayout.widget.ConstraintLayout;

import adnetwork.AdView;

import com.zendarix.payalnik.MainActivity;

/** One ad shown over the activity: the ad view inside its container, sized by mode. */
public abstract class AdPanel {
    public final MainActivity activity;
    public final AdView adView;
    public final ConstraintLayout container;
    public final DisplayMetrics metrics;
    public final int mode;
    public final int gvc;

    protected AdPanel(MainActivity activity, AdView adView, int gvc, int mode) {
        this.activity = activity;
        this.adView = adView;
        this.gvc = gvc;
        this.mode = mode;
        this.metrics = activity.getResources().getDisplayMetrics();
        this.container = new ConstraintLayout(activity);
        this.container.setId(android.view.View.generateViewId());
    }
}
