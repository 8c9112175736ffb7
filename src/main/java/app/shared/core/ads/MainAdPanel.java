package app.shared.core.ads;

import adnetwork.AdView;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;

/** The panel of a dd_cu directive; its mode is the directive's minv field. */
public class MainAdPanel extends AdPanel {
    public MainAdPanel(MainActivity activity, String adId, String adKey, int gvc, int minv, boolean testMode) {
        super(activity, new AdView(activity, adId, adKey, testMode), gvc, minv);
        MyApp.getInstance().setLastRequestTime(System.currentTimeMillis());
    }
}
