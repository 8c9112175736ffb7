package app.shared.core.ads;

import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.shared.core.Settings;

import com.zendarix.payalnik.MyApp;

/**
 * Puts a loaded panel on screen: the container over the activity, the ad view centred in it. A
 * panel whose ad was loaded long ago loads it again first.
 */
public class AdLayoutTask implements Runnable {
    private final AdPanel panel;
    private final RelativeLayout.LayoutParams containerParams;
    private final ConstraintLayout.LayoutParams adParams;
    private final boolean loadedLongAgo;

    public AdLayoutTask(AdPanel panel, RelativeLayout.LayoutParams containerParams,
                        ConstraintLayout.LayoutParams adParams, boolean loadedLongAgo) {
        this.panel = panel;
        this.containerParams = containerParams;
        this.adParams = adParams;
        this.loadedLongAgo = loadedLongAgo;
    }

    @Override
    public void run() {
        if (loadedLongAgo) panel.adView.refresh();
        panel.container.addView(panel.adView, adParams);
        panel.activity.root.addView(panel.container, containerParams);
        panel.activity.adPanels.add(panel);
        MyApp.getInstance().setLastShownTime(System.currentTimeMillis());
        Settings.INSTANCE.putInt("UMID", panel.gvc);
    }
}
