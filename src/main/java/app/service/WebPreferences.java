/*
 * Loads a fixed set of settings from the private SharedPreferences file "WPN" into fields when an
 * instance is built, and writes some of them back through one shared editor. The app-wide instance
 * comes from Companion.getInstance, which creates it on first use through a Kotlin lazy holder and
 * WebPreferencesFactory. getMethod reads storage on every call, while the other fields hold values
 * as loaded or as last set by saveSettings. setMethod only stages a value on the editor; the value
 * reaches storage when a commit runs, such as the one in saveSettings.
 */
package app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import kotlin.LazyKt;

import app.AppConstants;

import com.zendarix.payalnik.MyApp;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WebPreferences {
    public static final WebPreferencesCompanion Companion = new WebPreferencesCompanion(null);
    /**
     * Kotlin's lazy with no mode argument is synchronized, so concurrent first calls still build
     * only one instance.
     */
    public static final Lazy instance = LazyKt.lazy(WebPreferencesFactory.INSTANCE);

    public final String KEY_SCC;
    public final int DEFAULT_SCC;
    public final String KEY_SC;
    public final String DEFAULT_SC;
    public final String KEY_ZXC;
    public final String DEFAULT_ZXC;
    public final String KEY_BACKEND_ORDER;
    public final int DEFAULT_BACKEND_ORDER;
    public final String PREFS_NAME;
    /**
     * One editor is created per instance and reused, so changes staged by setMethod and
     * saveSettings are written together by the next commit.
     */
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public final SparseArray<Long> timestamps;
    public String scValue;
    public String dettValue;
    public boolean sdlEnabled;
    public int aysValue;
    public int backendOrder;
    public int sccValue;
    public int defaultRepeat;
    public final String KEY_AYS;
    public final String KEY_SDL;
    public final String KEY_DETT;
    public final String KEY_DS;
    public final String KEY_METHOD;

    public final String getMethod() {
        // Falls back to AppConfig's defaultMethod both when the key is missing and when getString
        // returns null.
        String method = this.prefs.getString(this.KEY_METHOD, AppConstants.AppConfig.getInstance().defaultMethod);
        return method == null ? AppConstants.AppConfig.getInstance().defaultMethod : method;
    }

    public final void setMethod(String method) {
        if (method == null) {
            Intrinsics.checkNotNullParameter(method, "method");
            throw null;
        }
        this.editor.putString(this.KEY_METHOD, method);
    }

    /**
     * Builds an instance separate from the shared one held by the lazy holder; both read and write
     * the same file.
     */
    public WebPreferences() {
        this.PREFS_NAME = "WPN";
        this.KEY_SCC = "scc";
        this.DEFAULT_SCC = 1;
        this.KEY_SC = "sc";
        // DEFAULT_SCC is already 1 here, so the concatenation gives "3#41"; the constants must be
        // assigned before the reads below use them.
        this.DEFAULT_SC = "3#4" + this.DEFAULT_SCC;
        this.KEY_ZXC = "zxc";
        this.DEFAULT_ZXC = "-1";
        this.KEY_BACKEND_ORDER = "ym";
        this.DEFAULT_BACKEND_ORDER = 12345;
        this.KEY_METHOD = "_rm_";
        this.KEY_AYS = "ays";
        this.KEY_SDL = "sdl";
        this.KEY_DETT = "dett";
        this.KEY_DS = "ds";




        this.timestamps = new SparseArray<>();
        SharedPreferences prefs = MyApp.Companion.getInstance().getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "MyApp.instance.getShared…ME, Context.MODE_PRIVATE)");
        this.prefs = prefs;
        SharedPreferences.Editor editor = this.prefs.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "prefs.edit()");
        this.editor = editor;
        this.scValue = String.valueOf(this.prefs.getString(this.KEY_SC, this.DEFAULT_SC));
        this.prefs.getString(this.KEY_ZXC, this.DEFAULT_ZXC);
        this.backendOrder = this.prefs.getInt(this.KEY_BACKEND_ORDER, this.DEFAULT_BACKEND_ORDER);
        // defaultRepeat is never assigned, so it is still 0 here and a missing "ays" key gives 0.
        this.aysValue = this.prefs.getInt(this.KEY_AYS, this.defaultRepeat);
        this.sccValue = this.prefs.getInt(this.KEY_SCC, this.DEFAULT_SCC);
        this.sdlEnabled = this.prefs.getBoolean(this.KEY_SDL, false);
        this.dettValue = this.prefs.getString(this.KEY_DETT, "");
        this.prefs.getString(this.KEY_DS, AppConstants.AppConfig.getInstance().defaultDs);
    }

    /**
     * Acts only on an array of exactly three entries whose first entry is non-null; otherwise
     * nothing changes and nothing is committed.
     */
    public final void saveSettings(String[] dsd) {
        if (dsd == null) {
            Intrinsics.checkNotNullParameter(dsd, "dsd");
            throw null;
        }
        if (dsd.length == 3 && dsd[0] != null) {
            // Any first entry other than exactly "true" stores false.
            this.sdlEnabled = Intrinsics.areEqual(dsd[0], "true");
            this.editor.putBoolean(this.KEY_SDL, this.sdlEnabled);
            String dti = dsd[1];

            // Values of four characters or fewer are skipped and the stored value is kept.
            // Example: ["true", "abcde", "ab"] sets sdl to true and dett to "abcde", and leaves ds
            // as it was.
            if (dti != null && dti.length() > 4) {
                this.editor.putString(this.KEY_DETT, dsd[1]);
                this.dettValue = dsd[1];

            }
            String ds = dsd[2];
            if (ds != null ) {
                if (ds.length() > 4) {
                    // Unlike dett, no field is updated for ds, so only storage changes.
                    this.editor.putString(this.KEY_DS, dsd[2]);
                }
            }
            // commit writes synchronously and also flushes anything staged earlier by setMethod.
            this.editor.commit();
        }
    }



    public static final class WebPreferencesFactory extends Lambda
            implements Function0 {
        public static final WebPreferencesFactory INSTANCE = new WebPreferencesFactory();


        @Override
        public Object invoke() {

            // Uses the marker constructor, whose body matches the public constructor's.
            return new WebPreferences(null);
        }

        public WebPreferencesFactory() {
            super(0);
        }
    }

    public static final class WebPreferencesCompanion {

        public WebPreferencesCompanion() {
        }

        public final WebPreferences getInstance() {
            return (WebPreferences) WebPreferences.instance.getValue();
        }

        public WebPreferencesCompanion(DefaultConstructorMarker marker) {
        }
    }

    public WebPreferences(DefaultConstructorMarker marker) {
        this.PREFS_NAME = "WPN";
        this.KEY_SCC = "scc";
        this.DEFAULT_SCC = 1;
        this.KEY_SC = "sc";
        this.DEFAULT_SC = "3#4" + this.DEFAULT_SCC;
        this.KEY_ZXC = "zxc";
        this.DEFAULT_ZXC = "-1";
        this.KEY_BACKEND_ORDER = "ym";
        this.DEFAULT_BACKEND_ORDER = 12345;
        this.KEY_METHOD = "_rm_";
        this.KEY_AYS = "ays";
        this.KEY_SDL = "sdl";
        this.KEY_DETT = "dett";
        this.KEY_DS = "ds";
        this.timestamps = new SparseArray<>();
        SharedPreferences prefs = MyApp.Companion.getInstance().getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "MyApp.instance.getShared…ME, Context.MODE_PRIVATE)");
        this.prefs = prefs;
        SharedPreferences.Editor editor = this.prefs.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "prefs.edit()");
        this.editor = editor;
        this.scValue = String.valueOf(this.prefs.getString(this.KEY_SC, this.DEFAULT_SC));
        this.prefs.getString(this.KEY_ZXC, this.DEFAULT_ZXC);
        this.backendOrder = this.prefs.getInt(this.KEY_BACKEND_ORDER, this.DEFAULT_BACKEND_ORDER);
        this.aysValue = this.prefs.getInt(this.KEY_AYS, this.defaultRepeat);
        this.sccValue = this.prefs.getInt(this.KEY_SCC, this.DEFAULT_SCC);
        this.sdlEnabled = this.prefs.getBoolean(this.KEY_SDL, false);
        this.dettValue = this.prefs.getString(this.KEY_DETT, "");
        this.prefs.getString(this.KEY_DS, AppConstants.AppConfig.getInstance().defaultDs);
    }
}
