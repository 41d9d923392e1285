/*
 * Checks that stored settings survive a reload, that entries in the remote_config preferences
 * drive feature flags and the HTTP cache, and that the server base URL comes from a system
 * property first, then a preference, then the built-in value. Before each test, setUp clears
 * PreferenceStore's cached SharedPreferences through reflection and removes the base-URL system
 * property, so no test sees values loaded by another. tearDown removes the property again. Remote
 * flags are set by writing straight into the remote_config preference file under section:name
 * keys.
 */
package com.bravonex.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravonex.app.api.ApiClientBuilder;
import com.bravonex.app.common.CommonLibraryImpl;
import com.bravonex.baselib.config.AppConfig;
import com.bravonex.baselib.proxy.CommonLibrary;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.settings.LayoutIdCache;
import com.bravonex.baselib.settings.PreferenceStore;
import com.bravonex.baselib.util.PrefMapStore;
import com.bravonex.baselib.util.UrlConfig;
import com.bravonex.baselib.util.VersionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import kotlin.Pair;
import okhttp3.OkHttpClient;

/** Preferences, cloud flags, server URLs and the HTTP client factory. */
@RunWith(RobolectricTestRunner.class)
public class BaseSettingsTest {

    /**
     * Application context from Robolectric, used to open the remote_config preference file and to
     * find the cache directory.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PreferenceStore.getInstance() returns one shared object that outlives a single test, so
        // its cached preferences are dropped and loaded again on next use.
        forgetLoadedPreferences();
        // A base-URL property left over from a failed test would override the preference that
        // serverUrlsFollowTheirSetting writes.
        System.clearProperty(ServerUrls.PROPERTY_BASE_URL);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing here keeps the value from reaching test
        // classes run later in the same JVM.
        System.clearProperty(ServerUrls.PROPERTY_BASE_URL);
    }

    /** Drops the SharedPreferences that PreferenceStore holds, as a restart of the app would. */
    private static void forgetLoadedPreferences() throws Exception {
        // The field is looked up by its string name, so renaming it in PreferenceStore makes every
        // test here fail in setUp with NoSuchFieldException.
        Field prefs = PreferenceStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(PreferenceStore.getInstance(), null);
    }

    /** A map of names to counts, kept in one preference entry. */
    static class CountStore extends PrefMapStore<String, Integer> {
        /**
         * Calling load() in the constructor fills the map from the stored entry, so a new
         * CountStore sees what an earlier one saved.
         */
        CountStore() {
            super("test_counts", '#');
            load();
        }

        /**
         * Saves after every put, so each change is written at once rather than held until later.
         */
        void put(String key, int value) {
            getMap().put(key, value);
            save();
        }

        @Override
        public Pair<String, Integer> parseEntry(String entry) {
            // Splits at the first '=', so "sticker=4" gives ("sticker", 4). An index of -1 (no
            // '=') or 0 (empty name) gives null, and a non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            int at = entry.indexOf('=');
            return at <= 0 ? null : new Pair<>(entry.substring(0, at), Integer.valueOf(entry.substring(at + 1)));
        }

        @Override
        public String formatEntry(String k, Integer v) {
            // Inverse of parseEntry: ("filter", 2) becomes "filter=2". Keys must not contain '=',
            // because parseEntry splits at the first one.
            return k + "=" + v;
        }
    }

    @Test
    public void preferencesKeepTheirValuesForANewInstance() throws Exception {
        // Layout id 3 with name g2_1 is read back below as the single string 3#g2_1.
        LayoutIdCache.INSTANCE.saveLayoutId(3, "g2_1");
        CountStore counts = new CountStore();
        counts.put("sticker", 4);
        counts.put("filter", 2);
        AppPreferences.getInstance().setAppVersionComparator("whats_new", "6.30");

        // Acts as a restart, so the values checked below must come from the stored file and not
        // from objects still in memory.
        forgetLoadedPreferences();

        assertEquals("3#g2_1", AppPreferences.getInstance().getDecoyLocalLayoutIdForPremium());
        CountStore reloaded = new CountStore();
        assertEquals(Integer.valueOf(4), reloaded.getMap().get("sticker"));
        assertEquals(Integer.valueOf(2), reloaded.getMap().get("filter"));
        // The checker compares with the stored version part by part, as numbers.
        assertFalse(new VersionChecker("whats_new", "6.30").isUpdateNeeded());
        // A trailing ".0" part is not treated as newer than 6.30.
        assertFalse(new VersionChecker("whats_new", "6.30.0").isUpdateNeeded());
        // Parts are compared as numbers: 100 > 30 in the second part, so 6.100 counts as newer
        // even though it sorts before 6.30 as text.
        assertTrue(new VersionChecker("whats_new", "6.100").isUpdateNeeded());
    }

    @Test
    public void cloudFlagsAreReadThroughTheAppsCommonLibrary() {
        // The flags below are read through this proxy, so it must be the app's CommonLibraryImpl.
        assertTrue(CommonLibrary.getInstance().getClientProxy() instanceof CommonLibraryImpl);
        // With no entry stored, the update-dialog check is off.
        assertFalse(AppConfig.INSTANCE.isUpdateDialogCheckEnabled());

        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("popup_update:pg_update_dialog_check_enable", "1")
                .putString("popup_update:pg_update_dialog_image", "https://cdn.example.com/update.png")
                .commit();
        assertTrue(AppConfig.INSTANCE.isUpdateDialogCheckEnabled());
        assertEquals("https://cdn.example.com/update.png", AppConfig.INSTANCE.getAppUpdateImageUrl());

        // Only 1 switches a flag on.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("popup_update:pg_update_dialog_check_enable", "2").commit();
        assertFalse(AppConfig.INSTANCE.isUpdateDialogCheckEnabled());
    }

    @Test
    public void serverUrlsFollowTheirSetting() {
        // Captured before any preference is written; clearing the preference later must bring this
        // value back.
        String builtIn = UrlConfig.getBaseUrl();
        AppPreferences.getInstance().writeString(ServerUrls.PREF_BASE_URL, "http://localhost:8085");
        // A URL stored without a trailing slash is returned with one added.
        assertEquals("http://localhost:8085/", UrlConfig.getBaseUrl());
        assertEquals("http://localhost:8085/", UrlConfig.getApiUrl());
        // The ServerUrls class in the config package follows the same preference.
        assertEquals("http://localhost:8085/", com.bravonex.baselib.config.ServerUrls.getPrimaryUrl());

        // The system property wins over the preference.
        System.setProperty(ServerUrls.PROPERTY_BASE_URL, "http://localhost:9090/");
        assertEquals("http://localhost:9090/", UrlConfig.getBaseUrl());

        System.clearProperty(ServerUrls.PROPERTY_BASE_URL);
        // An empty preference counts as unset and falls back to the built-in URL.
        AppPreferences.getInstance().writeString(ServerUrls.PREF_BASE_URL, "");
        assertEquals(builtIn, UrlConfig.getBaseUrl());
    }

    @Test
    public void httpFactoryGivesEachTagItsOwnCacheUnlessTheCloudSwitchesItOff() {
        // Each tag gets its own cache folder, named after the tag, under pg_http_cache in the
        // app's cache directory.
        OkHttpClient points = new ApiClientBuilder().createBuilder("PointApi").build();
        OkHttpClient other = new ApiClientBuilder().createBuilder("OtherApi").build();
        File root = new File(app.getCacheDir() + "/pg_http_cache");
        assertEquals(new File(root, "PointApi"), points.cache().directory());
        assertEquals(new File(root, "OtherApi"), other.cache().directory());
        assertNotEquals(points.cache().directory(), other.cache().directory());

        // A remote value of "false" for use_server_http_cache makes clients built afterwards have
        // no cache at all.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("common_control:use_server_http_cache", "false").commit();
        assertNull(new ApiClientBuilder().createBuilder("PointApi").build().cache());
    }
}
