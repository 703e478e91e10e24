/*
 * Tracks per-data-set version numbers and a few server flags reported by a hello call. It persists
 * them in default SharedPreferences and triggers reloads when they change. The lazily created
 * singleton restores the saved values, then starts a VersionFetcher request. applyHello compares
 * each reported value with the held one, refreshes the matching loader, and, if anything differed,
 * saves and notifies the single ChangeListener. The updating flag keeps one request in flight, and
 * failures are retried a bounded number of times before the versions are set to -1. Every static
 * getter creates the singleton, so the first read also starts a fetch.
 */
package app.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quataren.poker.model.rpc.RpcHello;

import app.data.remote.BillingLoader;
import app.data.remote.Callbacks;
import app.data.remote.VersionFetcher;
import app.support.ThreadUtils;

public final class SyncState implements Callbacks.ProductsCallback {
    private boolean loaded;
    private boolean updating;
    private int retryCount;
    /**
     * Set only by a successful hello. It starts at 0, so the first refreshIfStale fetches unless a
     * fetch is already running.
     */
    private long lastFetch;
    private static SyncState instance;
    private Context context;
    private int ccVersion;
    private int avatarsVersion;
    private int xpVersion;
    private int shopVersion;
    private int duelsVersion;
    private int flagsVersion;
    private boolean bomEnabled;
    private String surveyUrl;
    private ChangeListener listener;

    private SyncState(Context context) {
        this.context = context.getApplicationContext();
        loadPrefs();
        fetch();
    }

    private static SyncState getInstance(Context context) {
        if (instance == null) {
            instance = new SyncState(context);
        }

        return instance;
    }

    public static int getCcVersion(Context context) {
        return getInstance(context).ccVersion;
    }

    public static int getShopVersion(Context context) {
        return getInstance(context).shopVersion;
    }

    public static int getDuelsVersion(Context context) {
        return getInstance(context).duelsVersion;
    }

    public static int getXpVersion(Context context) {
        return getInstance(context).xpVersion;
    }

    public static String getSurveyUrl(Context context) {
        return getInstance(context).surveyUrl;
    }

    public static boolean hasSurveyUrl(Context context) {
        // A null URL and an empty one both count as no survey URL.
        return !TextUtils.isEmpty(getInstance(context).surveyUrl);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static boolean isLoaded(Context context) {
        SyncState state = getInstance(context);

        // loaded turns false while a fetch runs, and true after a success or after the retries run
        // out.
        return state.loaded;
    }

    public static boolean isBomEnabled(Context context) {
        return getInstance(context).bomEnabled;
    }

    private void refreshIfStale() {
        // refetch when the last fetch is older than one hour
        if (System.currentTimeMillis() - lastFetch > 3600000L) {
            fetch();
        }
    }

    public static void refresh(Context context) {
        getInstance(context).refreshIfStale();
    }

    private void loadPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ccVersion = prefs.getInt("v_cc", 0);
        avatarsVersion = prefs.getInt("v_avatars", 0);
        xpVersion = prefs.getInt("v_xp", 0);
        shopVersion = prefs.getInt("v_shop", 0);
        flagsVersion = prefs.getInt("v_flags", 0);
        duelsVersion = prefs.getInt("v_duels", 0);
        bomEnabled = prefs.getBoolean("bom_enabled", false);
        surveyUrl = prefs.getString("survey_url", null);
    }

    private void savePrefs() {
        // commit writes synchronously on the calling thread before returning.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("v_cc", ccVersion)
                .putInt("v_avatars", avatarsVersion)
                .putInt("v_xp", xpVersion)
                .putInt("v_shop", shopVersion)
                .putInt("v_flags", flagsVersion)
                .putInt("v_duels", duelsVersion)
                .putBoolean("bom_enabled", bomEnabled)
                .putString("survey_url", surveyUrl)
                .commit();
    }

    public static void setListener(Context context, ChangeListener callback) {
        getInstance(context).listener = callback;
    }

    private void fetch() {
        if (updating) {
            return;
        }

        updating = true;
        loaded = false;

        VersionFetcher.fetchHello(this);
    }

    public static void forceFetch(Context context) {
        getInstance(context).fetch();
    }

    public void applyHello(RpcHello hello) {
        boolean changed = false;

        lastFetch = System.currentTimeMillis();

        // Each changed version triggers its own refresh: products go to BillingLoader, and xp,
        // shop and duels go to their loaders. Avatar and flag versions are only stored.
        if (ccVersion != hello.modified.products) {
            ccVersion = hello.modified.products;
            BillingLoader.refresh(context);
            changed = true;
        }

        if (avatarsVersion != hello.modified.avatar) {
            avatarsVersion = hello.modified.avatar;
            changed = true;
        }

        if (xpVersion != hello.modified.xp) {
            xpVersion = hello.modified.xp;
            XpLoader.refresh(context);
            changed = true;
        }

        if (shopVersion != hello.modified.shop) {
            shopVersion = hello.modified.shop;
            ShopLoader.refresh(context);
            changed = true;
        }

        if (flagsVersion != hello.modified.flag) {
            flagsVersion = hello.modified.flag;
            changed = true;
        }

        if (duelsVersion != hello.modified.duels) {
            duelsVersion = hello.modified.duels;
            DuelsLoader.refresh(context);
            changed = true;
        }

        if (bomEnabled != hello.bom) {
            bomEnabled = hello.bom;
            changed = true;
        }

        if (!TextUtils.equals(surveyUrl, hello.surveyUrl)) {
            surveyUrl = hello.surveyUrl;
            changed = true;
        }

        // Prefs are written and the listener told only when some value differed, so a hello that
        // repeats the stored values costs no write.
        if (changed) {
            savePrefs();

            if (listener != null) {
                listener.onChanged();
            }
        }

        // These resets come last. While the listener runs, updating is still true, so a fetch
        // requested from it returns early.
        loaded = true;
        updating = false;
        retryCount = 0;
    }

    @Override
    public void onResult(Object o) {
        applyHello((RpcHello) o);
    }

    @Override
    public void onFailure() {
        updating = false;

        // updating was cleared above so the fetch guard admits the retry. Failures at counts 0
        // through 4 each call ThreadUtils.sleep(2000L) and refetch, so one initial request plus
        // five retries, six in all, are made before giving up.
        if (retryCount < 5) {
            ThreadUtils.sleep(2000L);
            retryCount++;
            fetch();
            return;
        }

        retryCount = 0;
        loaded = true;
        // The -1 values live only in memory and are not saved. A later successful hello reporting
        // any other number counts as a change and refreshes each affected loader.
        ccVersion = -1;
        avatarsVersion = -1;
        xpVersion = -1;
        shopVersion = -1;
        flagsVersion = -1;
        duelsVersion = -1;
    }

    /**
     * Called from applyHello when a hello changed at least one stored value.
     */
    public interface ChangeListener {
        void onChanged();
    }
}
