/*
 * Runs on the UI thread with one parsed launch and checks the saved "UMID" value against it to
 * decide whether to show a panel. When it shows one, it builds a MainAdPanel on the activity,
 * sizes the ad view from the screen metrics and the panel mode, and passes both layout params to
 * AdLayoutTask. It then hides the search button inside the ad view if one exists.
 */
package com.zendarix.payalnik.dd;

import app.shared.core.Settings;
import app.shared.core.ads.AdLayoutTask;
import app.shared.core.ads.AdPanel;
import app.shared.core.ads.MainAdPanel;

import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendarix.payalnik.dd.DDR.AdFetchThread.AdLaunchRunnable;
import com.zendarix.payalnik.R;

public class FabLayoutRunnable implements Runnable
{
    private final AdLaunchRunnable launcher;

    public FabLayoutRunnable(AdLaunchRunnable launcher)
    {
        this.launcher = launcher;
    }

    @Override
    public void run()
    {
        boolean shouldShow = true;
        // A gvc of 555 or 666 is always shown; any other is hidden only when the stored UMID
        // equals it, so UMID 7 with gvc 7 hides the panel and UMID 0 shows it.
        if ((launcher.gvc != 555 && launcher.gvc != 666))
        {
            Settings stats = launcher.stats;
            // The settings are loaded before reading so the value comes from storage.
            stats.load();
            int umid = stats.getInt("UMID", 0);
            if (!(umid == 0 || umid != launcher.gvc))
            {
                shouldShow = false;
            }
        } else shouldShow = true;
        if (shouldShow)
        {
            AdPanel panel = new MainAdPanel(launcher.fetchThread.ddr.activity, launcher.adId, launcher.adKey, launcher.gvc, launcher.minv, false);
            // Layout is done only when the ad view is not already loaded.
            if (!panel.adView.getIsLoaded())
            {
                panel.adView.display(true, panel);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                int h, w;
                // Equal width and height count as landscape.
                boolean isPort = panel.metrics.widthPixels < panel.metrics.heightPixels;
                // The casts truncate. In portrait at 1080×2340, mode 2 gives w 993 (from 993.6)
                // and h 1684 (from 1684.8). Mode 0 and unknown modes size the same way as mode 2.
                switch (panel.mode)
                {
                    case 1:
                        w = (int) (panel.metrics.widthPixels * 0.98);
                        h = (int) (panel.metrics.heightPixels * 0.95);
                        break;
                    case 2:
                        w = (int) (panel.metrics.widthPixels * (isPort ? 0.92 : 0.7));
                        h = (int) (panel.metrics.heightPixels * (isPort ? 0.72 : 0.94));
                        break;
                    case 3:
                        w = (int) (panel.metrics.widthPixels * (isPort ? 0.92 : 0.7));
                        h = (int) (panel.metrics.heightPixels * 0.5);
                        break;
                    case -2:
                        w = (int) (panel.metrics.widthPixels * (isPort ? 0.92 : 0.66));
                        h = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                        break;
                    case 0:

                    default:
                        w = (int) (panel.metrics.widthPixels * (isPort ? 0.92 : 0.7));
                        h = (int) (panel.metrics.heightPixels * (isPort ? 0.72 : 0.94));
                        break;
                }
                ConstraintLayout.LayoutParams adParams = new ConstraintLayout.LayoutParams(w, h);
                // With all four edges tied to the container, the ad view is centred in it.
                adParams.endToEnd = panel.container.getId();
                adParams.startToStart = panel.container.getId();
                adParams.bottomToBottom = panel.container.getId();
                adParams.topToTop = panel.container.getId();
                // The duration is compared with a fixed threshold, and the result is passed to the
                // layout task.
                boolean loadedLongAgo = (panel.adView.getDuration() > 840000000);
                new AdLayoutTask(panel, containerParams, adParams, loadedLongAgo).run();
                // The ad layout may have no such button, hence the null check.
                FloatingActionButton fab = panel.adView.findViewById(R.id.fab_search);
                if (fab != null) fab.hide();
            }
        }
    }
}
