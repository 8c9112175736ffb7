package com.zendarix.payalnik;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.network.Notifier;
import app.network.ServiceProviderImpl;
import app.servers.ServerRegistry;
import app.service.MusicService;
import app.shared.core.ads.AdPanel;

import com.zendarix.payalnik.dd.DDR;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The launcher activity. It joins the parts that nothing else starts: the UI handler of
 * MusicService, Notifier's activity holder and the remote directives.
 */
public class MainActivity extends Activity {

    public RelativeLayout root;
    public DDR ddr;
    /** Statuses (PLAY, STOP, ERROR) the search worker reported, in order. */
    public final ArrayList<Integer> statuses = new ArrayList<>();
    public int trackCount;
    public final ArrayList<AdPanel> adPanels = new ArrayList<>();

    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            statuses.add(msg.arg1);
            if (msg.arg1 == MusicService.MSG_STOP) {
                trackCount = msg.arg2;
            } else if (msg.arg1 == MusicService.MSG_ERROR && msg.obj != null) {
                Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new RelativeLayout(this);
        setContentView(root);
        MyApp app = MyApp.getInstance();
        app.setMainActivity(this);
        app.setCurrentActivity(this);
        ((ServiceProviderImpl) Notifier.impl).activityHolder = app;
        MusicService.INSTANCE.setHandler(uiHandler);
        ddr = new DDR(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        if (MyApp.getInstance().getCurrentActivity() == this) MyApp.getInstance().setCurrentActivity(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (MyApp.getInstance().getMainActivity() == this) MyApp.getInstance().setMainActivity(null);
        super.onDestroy();
    }

    /** True when the app may write to storage; when it may not and ask is set, asks the user. */
    public boolean checkWritePermission(boolean ask) {
        if (Build.VERSION.SDK_INT < 23
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ask) requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /** True when the app may install the update a directive offers. */
    public boolean isUpdateAllowed() {
        return Build.VERSION.SDK_INT >= 26 && getPackageManager().canRequestPackageInstalls();
    }

    /** Loads the shown ad views again with the stored advertiser preferences. */
    public void refreshAdViews() {
        for (AdPanel panel : adPanels) panel.adView.refresh();
    }

    /** Takes the search servers of a remote slot directive: their ids separated by '#'. */
    public void applySlotUpdate(String payload) {
        StringTokenizer st = new StringTokenizer(payload, "#");
        int[] ids = new int[st.countTokens()];
        try {
            for (int i = 0; i < ids.length; i++) ids[i] = Integer.parseInt(st.nextToken().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (ids.length > 0) {
            ServerRegistry.INSTANCE.setCurrentIndex(0);
            ServerRegistry.INSTANCE.setServerIds(ids);
        }
    }
}
