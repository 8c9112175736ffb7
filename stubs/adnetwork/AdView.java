/*
 * Stand-in for the ad network's view, which is not rebuilt: a placeholder that shows one solid
 * panel with readable text and the search button, reports itself loaded and how long ago it was
 * loaded.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendarix.payalnik.R;

import app.shared.core.ads.AdPanel;

public class AdView extends FrameLayout {
    public final String adId;
    public final String adKey;
    public final boolean testMode;
    private long loadedAt;
    public int loads;

    public AdView(Context context, String adId, String adKey, boolean testMode) {
        super(context);
        this.adId = adId;
        this.adKey = adKey;
        this.testMode = testMode;
        setBackgroundColor(Color.rgb(0xff, 0xd5, 0x4f));
        TextView text = new TextView(context);
        text.setText(context.getString(R.string.ad) + " " + adKey);
        text.setTextColor(Color.BLACK);
        text.setTextSize(24);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setId(R.id.fab_search);
        fab.setText(R.string.search);
        addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public boolean getIsLoaded() {
        return loadedAt != 0;
    }

    /** Loads the placeholder for the panel; show makes it visible. */
    public void display(boolean show, AdPanel panel) {
        refresh();
        setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void refresh() {
        loadedAt = System.currentTimeMillis();
        loads++;
    }

    /** Milliseconds since the ad was loaded, 0 before. */
    public long getDuration() {
        return loadedAt == 0 ? 0 : System.currentTimeMillis() - loadedAt;
    }
}
