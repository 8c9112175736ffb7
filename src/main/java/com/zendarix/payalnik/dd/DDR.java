/*
 * Builds the shared config and starts a background thread that posts an empty form to the
 * configured URL, with language, package, platform, version and user headers, then reads the reply
 * line by line. The first five characters of each line pick a handler. "dd_cu" may schedule an ad
 * panel launch on the UI thread after a computed delay. "dd_ad" stores advertiser preferences and
 * refreshes the ad views, "dd_sl" hands its payload to the activity's slot update, and "dd_sd"
 * saves web preferences. The fetch thread, its launch runnable and FabLayoutRunnable all reach the
 * same enclosing activity, and the constructor assigns config before starting the thread that
 * reads it.
 */
package com.zendarix.payalnik.dd;

import app.shared.core.Settings;
import app.AppConstants;
import app.service.WebPreferences;

import android.os.Build;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.ads.AdPreferences;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class DDR
{
    public MyApp app;

    public MainActivity activity;

    public AppConstants config;

    /**
     * Only a non-null activity sets config and starts the fetch thread; with a null activity the
     * object does nothing and config stays null.
     */
    public DDR(MainActivity activity)
    {
        this.activity = activity;
        if (this.activity != null && this.activity instanceof MainActivity)
        {
            config = AppConstants.AppConfig.getInstance();
            new AdFetchThread("ZZTR").start();
        }
    }

    /**
     * Does one request-and-parse pass and then ends; as an inner class it reads the enclosing
     * DDR's activity, app and config fields directly.
     */
    public class AdFetchThread extends Thread
    {
        // receiver that started this thread, read by the panels it launches
        final DDR ddr = DDR.this;

        /**
         * Stores the MyApp singleton in the enclosing app field before the thread starts, so run
         * can read it. The handler prints uncaught exceptions, so they do not reach the default
         * handler.
         */
        public AdFetchThread(String name)
        {
            super(name);
            app = MyApp.getInstance();
            this.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            });
        }

        @Override
        public void run()
        {
            Settings stats = Settings.INSTANCE;
            // When the app is not ready, the thread ends before any network work.
            if (!app.isReady()) return;
            // The client follows redirects and allows 60 seconds each for connecting and for
            // reading.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.followRedirects(true);
            clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            String adUrl = config.adUrl;
            // HttpUrl.get throws on a malformed adUrl; since this sits outside any try, the
            // thread's own handler prints that exception and the thread ends.
            String httpUrl = HttpUrl.get(adUrl).newBuilder().build().toString();
            ArrayList<String> formBodyNames = new ArrayList<>();
            ArrayList<String> formBodyValues = new ArrayList<>();
            // The form has no fields, so the POST carries only the headers added below.
            FormBody formBody = new FormBody.Builder().build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.method("POST", formBody);
            requestBuilder.url(httpUrl);
            String header = config.langKey;
            // The language header gets the default locale's language code, for example "en".
            String lang = Locale.getDefault().getLanguage();
            requestBuilder.addHeader(header, lang);
            header = config.pkgKey;
            String pkg = app.getPackageName();
            requestBuilder.addHeader(header, pkg);
            header = config.platKey;
            // The platform header uses its own configured name as its value.
            requestBuilder.addHeader(header, header);
            header = config.verKey;
            // The version header is always "8".
            String ver = String.valueOf(8);
            requestBuilder.addHeader(header, ver);
            header = config.userKey;
            String uid = config.userValue;
            requestBuilder.addHeader(header, uid);
            Request req = requestBuilder.build();
            Call adCall = null;
            Response adResponse;
            try
            {
                adCall = client.newCall(req);
                // execute blocks this background thread until a reply arrives or a timeout fires.
                adResponse = adCall.execute();
            } catch (Exception ex)
            {
                ex.printStackTrace();
                adCall.cancel();
                adResponse = null;
            }
            // A null response, or one that is not successful, ends the thread without changing
            // anything.
            if (adResponse != null && !adResponse.isSuccessful()) adResponse.close();
            if (adResponse == null || !adResponse.isSuccessful()) return;
            BufferedReader reader = null;
            try
            {
                // The reader decodes the body bytes with the platform's default charset.
                reader = new BufferedReader(new InputStreamReader(adResponse.body().byteStream()));
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            AdPreferences adPreferences = new AdPreferences();
            if (reader == null) return;
            String data;
            try
            {
                // Each line is handled on its own, but an exception escaping a handler ends the
                // loop and skips the remaining lines; the finally block still runs.
                while ((data = reader.readLine()) != null)
                {
                    // a line is a five-character prefix, one separator and the payload
                    if (data.length() < 6) continue;
                    String prefix = data.substring(0, 5);
                    // substring(6) drops the sixth character, whatever it is; "dd_sl:abc" gives
                    // prefix "dd_sl" and payload "abc".
                    String payload = data.substring(6);
                    if (prefix.equals("dd_cu"))
                    {
                        // Below API level 21, "dd_cu" lines are ignored.
                        if (Build.VERSION.SDK_INT < 21) continue;
                        int minv = 0;
                        int gvc = -1;
                        long tmsi = -1;
                        long delay = -1;
                        String urpl = null;
                        // StringTokenizer skips empty fields, so "a##b" yields two tokens and
                        // shifts later positions; fields that are absent at the end become null.
                        StringTokenizer st = new StringTokenizer(payload, "#");
                        String[] tokens =
                                {
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                };
                        // A first field containing "update" is consumed here and never leads to a
                        // panel.
                        if (tokens.length > 0 && tokens[0] != null && tokens[0].contains("update"))
                        {
                            if (activity != null && !activity.isUpdateAllowed()) urpl = tokens[0];
                            continue;
                        }
                        if (activity == null) continue;
                        if (tokens.length < 3) continue;
                        try
                        {
                            // The third field must parse to a positive integer or the line is
                            // skipped; "id#key#7" gives gvc 7.
                            gvc = Integer.valueOf(tokens[2]);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        if (gvc <= 0) continue;

                        try
                        {
                            // The fourth, fifth and sixth fields are optional; a missing or
                            // unparsable one keeps its default of -1, -1 or 0.
                            if (tokens.length >= 4) tmsi = Long.valueOf(tokens[3]);
                        } catch (Exception ex)
                        {
                        }

                        try
                        {
                            if (tokens.length >= 5) delay = Long.valueOf(tokens[4]);
                        } catch (Exception ex)
                        {
                        }

                        try
                        {
                            if (tokens.length >= 6) minv = Integer.valueOf(tokens[5]);
                        } catch (Exception ex)
                        {
                        }

                        long now = System.currentTimeMillis();
                        // Skips when no more than tmsi milliseconds have passed since the last
                        // request; with tmsi 60000 and a request 30000 ms ago the line is skipped.
                        if (now - app.getLastRequestTime() <= tmsi) continue;
                        // The delay counts from the last shown time: delay 10000 with the last
                        // display 4000 ms ago waits 6000 ms, a delay already used up becomes 0,
                        // and a non-positive delay is 0.
                        if (delay > 0)
                        {
                            delay = delay - (now - app.getLastShownTime());
                            if (delay < 0) delay = 0;
                        } else delay = 0;

                        String adKey = tokens[1];
                        String adId = tokens[0];

                        // entries separated by "---", each "key___tag"; take the first whose tag is not blocked
                        try
                        {
                            // A key without "___" is used as is, with the whole first field as the
                            // id. Example: key "k1___a---k2___b", id "id1---id2", tag "a" blocked
                            // gives key "k2", id "id2". The index advances for every entry, so ids
                            // match entries by position. If every tag is blocked, the key stays
                            // null.
                            if (adKey != null && adKey.contains("___"))
                            {
                                int index = 0;
                                adKey = null;
                                String[] entries = tokens[1].split("---");
                                for (String p : entries)
                                {
                                    if (p.contains("___"))
                                    {
                                        String[] keyAndTag = p.split("___");
                                        if (keyAndTag.length == 2)
                                        {
                                            if (!app.isBlocked(keyAndTag[1]))
                                            {
                                                adKey = keyAndTag[0];
                                                adId = tokens[0];
                                                adId = adId.split("---")[index];
                                                break;
                                            }
                                        }
                                    }
                                    index++;
                                }
                            }
                        } catch (Exception ex)
                        {
                            // Any failure while splitting, such as fewer ids than entries, clears
                            // the key so nothing launches.
                            adKey = null;
                        }

                        if (adKey != null)
                        {
                            // A separate thread does the waiting and then posts to the UI thread,
                            // so this reading loop is never held up by the delay.
                            Runnable r = new AdLaunchRunnable(this, gvc, stats, adId, adKey, minv);
                            long time = delay;
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (time > 0)
                                    {
                                        // Waits on the anonymous Runnable's own monitor, which
                                        // nothing notifies, so this is a timed pause of the given
                                        // length.
                                        synchronized (this)
                                        {
                                            try
                                            {
                                                wait(time);
                                            } catch (Exception ex)
                                            {
                                            }
                                        }
                                    }
                                    activity.runOnUiThread(r);
                                }
                            }).start();
                        }
                    } else if (prefix.equals("dd_ad"))
                    {
                        // advertiser preferences
                        StringTokenizer st = new StringTokenizer(payload, "#");
                        // Takes nine fields: a missing first field becomes null, and the others
                        // become the literal string "null". Every "Z" is removed from the eighth
                        // field.
                        String[] tokens =
                                new String[]
                                        {
                                                st.hasMoreTokens() ? st.nextToken() : null,
                                                st.hasMoreTokens() ? st.nextToken() : "null",
                                                st.hasMoreTokens() ? st.nextToken() : "null",
                                                st.hasMoreTokens() ? st.nextToken() : "null",
                                                st.hasMoreTokens() ? st.nextToken() : "null",
                                                st.hasMoreTokens() ? st.nextToken() : "null",
                                                st.hasMoreTokens() ? st.nextToken() : "null",
                                                st.hasMoreTokens() ? st.nextToken().replaceAll("Z", "") : "null",
                                                st.hasMoreTokens() ? st.nextToken() : "null"
                                        };

                        try
                        {
                            if (tokens[5] != null && tokens[5].length() > 0)
                            {
                            }
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            // The tag is saved only if it still has five or more characters after
                            // the "Z" removal, otherwise it is cleared; "ABZCDE" saves "ABCDE".
                            if (tokens[7] != null && tokens[7].length() >= 5)
                                stats.setTag(tokens[7]);
                            else stats.setTag(null);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        String[] pairs = null;
                        try
                        {
                            pairs = tokens[6].split(">>");
                            for (String p : pairs)
                            {
                                if (!p.contains("=")) continue;
                                String[] pair = p.split("=");
                            }
                        } catch (Exception ex)
                        {
                        }
                        // Stores the whole token array, then refreshes the ad views on the UI
                        // thread, because view changes must happen there.
                        adPreferences.putAdvertiserPreferences(tokens);
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.refreshAdViews();
                            }
                        });
                    } else if (prefix.equals("dd_sl"))
                    {
                        // remote slots
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The payload goes to the activity unchanged.
                                activity.applySlotUpdate(payload);
                            }
                        });
                    } else if (prefix.equals("dd_sd"))
                    {
                        // web preferences
                        StringTokenizer st = new StringTokenizer(payload, "#");
                        // Takes three "#"-separated fields; missing ones are null.
                        String[] tokens =
                                {
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                        st.hasMoreTokens() ? st.nextToken() : null,
                                };

                        WebPreferences.Companion.getInstance().saveSettings(tokens);
                    } else if (prefix.equals("dd_ai"))
                    {
                        // nothing is done for this prefix
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Closing the response closes its body and the reader on it.
                adResponse.close();
            }
        }

        /**
         * Carries one parsed "dd_cu" result from the reading thread to the UI thread; run hands
         * itself to FabLayoutRunnable, which reads these fields directly.
         */
        class AdLaunchRunnable implements Runnable
        {
            AdFetchThread fetchThread;
            int gvc;
            String adKey;
            String adId;
            int minv;
            Settings stats;

            public AdLaunchRunnable(AdFetchThread fetchThread, int gvc, Settings stats, String adId, String adKey, int minv)
            {
                this.gvc = gvc;
                this.fetchThread = fetchThread;
                this.adId = adId;
                this.adKey = adKey;
                this.minv = minv;
                this.stats = stats;
            }

            @Override
            public void run()
            {
                new FabLayoutRunnable(this).run();
            }
        }
    }
}
