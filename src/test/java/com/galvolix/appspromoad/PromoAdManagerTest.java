/*
 * Runs the promo ad manager against a local HTTP server that serves a JSON file the tests can
 * rewrite. It checks loading, caching in the default shared preferences, failure handling and
 * delivery to listeners. Before each test, preferences are cleared, the server starts on a free
 * port and a system property points the manager at it. newManager resets the singleton so that a
 * new manager reads the stored state afresh. load starts a request, registers the recording
 * listener and waits until something has been heard.
 */
package com.galvolix.appspromoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.TestSupport.waitFor;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promo.PromoAdServer;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PromoAdManagerTest {
    /**
     * Type 2 carries an image size, and the tests expect it back as SizedPromoAd with width 1200
     * and height 628.
     */
    static final String SIZED_AD = "{\"ad_id\": 7, \"ad_type\": 2, \"url\": \"https://apps.example/a\","
            + " \"promo_url\": \"https://apps.example/a.png\", \"width\": 1200, \"height\": 628,"
            + " \"app_title\": {\"en\": \"Notes\"}, \"app_description\": {\"en\": \"Write\"}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Records each ad as its object and each missing ad as the string "no ad", in the order heard.
     */
    private final List<Object> heard = new ArrayList<>();
    private final PromoAdManager.Listener listener = new PromoAdManager.Listener() {
        public void onAd(PromoAd ad) {
            heard.add(ad);
        }

        public void onNoAd() {
            heard.add("no ad");
        }
    };
    private HttpServer server;
    private Path adFile;

    /**
     * The reset comes first, so that getInstance builds a manager that reads what is stored in
     * preferences.
     */
    static PromoAdManager newManager(Application context) throws Exception {
        TestSupport.resetPromoAdManager();
        return PromoAdManager.getInstance(context);
    }

    @Before
    public void startServer() throws Exception {
        // commit clears synchronously, so no cached ad or load time left by another test affects
        // this one.
        prefs.edit().clear().commit();
        adFile = folder.newFile("ad.json").toPath();
        Files.writeString(adFile, SIZED_AD);
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // on the next line.
        server = PromoAdServer.start(adFile, 0);
        System.setProperty("promo.ad.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/other/getjson.php");
    }

    @After
    public void stopServer() {
        // Cleared so that the address override does not outlast this test.
        System.clearProperty("promo.ad.url");
        server.stop(0);
    }

    private PromoAdManager load() throws Exception {
        PromoAdManager manager = newManager(context);
        manager.loadFromServer(context);
        // The listener is added after the request has started, and the wait below relies on it
        // hearing the result either way.
        manager.addListener(listener);
        waitFor(() -> !heard.isEmpty());
        return manager;
    }

    @Test
    public void loadedAdIsKeptAndHeard() throws Exception {
        load();
        // The cast checks that a type 2 answer arrives as SizedPromoAd.
        SizedPromoAd ad = (SizedPromoAd) heard.get(0);
        assertEquals(7, ad.getAdId());
        assertEquals(1200, ad.getWidth());
        assertEquals(628, ad.getHeight());
        assertTrue(prefs.contains("AppPromoAdLoadingManage_promo_ad"));
        // A manager built afresh reads the same ad back from preferences, size included.
        SizedPromoAd restored = (SizedPromoAd) newManager(context).getCachedAd();
        assertEquals(7, restored.getAdId());
        assertEquals(628, restored.getHeight());
    }

    @Test
    public void malformedJsonKeepsTheAdHeldBefore() throws Exception {
        PromoAdManager manager = load();
        PromoAd before = manager.getCachedAd();
        // Truncated JSON makes the next answer unparsable.
        Files.writeString(adFile, "{\"ad_id\": ");
        // A last load time of 0 makes the cache look stale, so loadFromServer asks the server
        // again instead of answering from the cache.
        prefs.edit().putLong("AppPromoAdLoadingManage_last_load_time", 0).commit();
        heard.clear();
        manager.loadFromServer(context);
        waitFor(() -> !heard.isEmpty());
        // assertSame shows that the very object held before is delivered, not a copy read again.
        assertSame(before, heard.get(0));
        assertSame(before, manager.getCachedAd());
        // The stored entry is also untouched: a new manager still reads ad 7.
        assertEquals(7, newManager(context).getCachedAd().getAdId());
    }

    @Test
    public void unparsableAnswerWithNoAdHeldTellsNoAdToAListenerThatLeaves() throws Exception {
        // With no ad held and an unparsable answer, the listener can only be told that there is no
        // ad.
        Files.writeString(adFile, "{\"ad_id\": ");
        PromoAdManager manager = newManager(context);
        manager.loadFromServer(context);
        // This listener removes itself from inside its own callback, while the manager is
        // delivering to it.
        manager.addListener(new PromoAdManager.Listener() {
            public void onAd(PromoAd ad) {
                heard.add(ad);
                manager.removeListener(this);
            }

            public void onNoAd() {
                heard.add("no ad");
                manager.removeListener(this);
            }
        });
        waitFor(() -> !heard.isEmpty());
        // Loading has ended, so a new listener is answered at once.
        manager.addListener(listener);
        // There are two entries: one from the listener that removed itself, and one from the
        // listener added after loading had ended.
        assertEquals(List.of("no ad", "no ad"), heard);
    }

    @Test
    public void failedRequestTellsNoAdAndSavesNoLoadTime() throws Exception {
        // Points at a path other than the one served, so the request fails.
        System.setProperty("promo.ad.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.php");
        load();
        assertEquals(List.of("no ad"), heard);
        // No load time is stored after the failure, unlike after the successful loads in the other
        // tests.
        assertFalse(prefs.contains("AppPromoAdLoadingManage_last_load_time"));
    }

    @Test
    public void freshCacheSendsNoRequestAndListenersAreAnsweredAtOnce() throws Exception {
        PromoAdManager manager = load();
        // With the server stopped, the ad can only come from the cache, and the load time saved by
        // load() marks that cache as fresh.
        server.stop(0);
        manager.loadFromServer(context);
        // Nothing is loading, so a new listener hears the cached ad at once.
        List<PromoAd> ads = new ArrayList<>();
        manager.addListener(new PromoAdManager.Listener() {
            public void onAd(PromoAd ad) {
                ads.add(ad);
            }

            public void onNoAd() {
            }
        });
        // Checked straight after addListener with no wait, so the delivery happened inside that
        // call.
        assertEquals(1, ads.size());
        assertEquals(7, ads.get(0).getAdId());
    }

    @Test
    public void markSavedAdShownEndsTheCachedAd() throws Exception {
        PromoAdManager manager = load();
        // Marking the ad shown drops it from memory and from preferences, as the rebuilt manager
        // shows.
        manager.markSavedAdShown();
        assertNull(manager.getCachedAd());
        assertNull(newManager(context).getCachedAd());
    }
}
