/*
 * These tests run the app's start in Robolectric. They launch the splash, Activity1, from the
 * launcher intent, check the values it puts in its static fields, and check that it starts
 * Activity3. They also check the ad-unit refresh: Activity1 asks a server on port 8754 for unit
 * ids and stores what it gets in the default preferences, and a later start prefers the stored ids
 * over the string resources. The answers come through Volley on the main looper, so the helper at
 * the end idles that looper until a result is stored or a deadline passes.
 */
package org.fenletro.crafting.exploration.ppsspp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash, started from the launcher, and the ad-unit refresh. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Activity1 writes ResOK, BannerJson and InterstitialJson here; the refresh tests read these
     * same keys.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /** The app's start: README's start command runs this test. */
    @Test
    public void launcherStartsSplashThenMainMenu() {
        // The manifest's launcher entry makes this intent resolve to Activity1, as a tap on the
        // app icon would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity1 splash = Robolectric.buildActivity(Activity1.class, launch).setup().get();

        // The package name and the two resource unit ids are stored in Activity1's static fields
        // for the later screens.
        assertEquals(context.getPackageName(), Activity1.listDevices);
        assertEquals(context.getString(R.string.bannerID), Activity1.myBannerJson);
        assertEquals(context.getString(R.string.interID), Activity1.myInterstitialJson);

        // 4000 ms and then 111 ms puts the splash delay above 4000 and at most 4111 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(111));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back does not return to it.
        assertTrue(splash.isFinishing());

        // Activity3 set up with the splash's own intent passes the package check without throwing.
        Robolectric.buildActivity(Activity3.class, next).setup();
    }

    @Test
    public void refreshStoresServedUnitsForNextLaunch() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8754), 0);
        server.createContext("/", exchange -> {
            // Each request path is read as a file below stubs/hosting, so the served reply is
            // whatever file sits at that path.
            byte[] body = Files.readAllBytes(Paths.get("stubs/hosting", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Robolectric.buildActivity(Activity1.class).setup();
            // The wait is up to 10 s, but it ends as soon as ResOK has been stored.
            idleUntilStoredOr(10000);
        } finally {
            // The server is stopped even if a step fails, so the port is free for other tests.
            server.stop(0);
        }
        assertTrue(preferences.getBoolean("ResOK", false));
        assertEquals("ca-app-pub-0000000000000000/2000000001", preferences.getString("BannerJson", null));
        assertEquals("ca-app-pub-0000000000000000/2000000002", preferences.getString("InterstitialJson", null));

        // A second start reads the stored ids, which take the place of the string resources.
        Robolectric.buildActivity(Activity1.class).setup();
        assertEquals("ca-app-pub-0000000000000000/2000000001", Activity1.myBannerJson);
        assertEquals("ca-app-pub-0000000000000000/2000000002", Activity1.myInterstitialJson);
    }

    @Test
    public void refreshWithNothingServingStoresNothing() throws Exception {
        // With no server on the port the request fails, so nothing should be written.
        Robolectric.buildActivity(Activity1.class).setup();
        // Because ResOK never appears, this always waits the full 2000 ms before checking that
        // nothing changed.
        idleUntilStoredOr(2000);

        assertFalse(preferences.contains("ResOK"));
        assertFalse(preferences.contains("BannerJson"));
        Robolectric.buildActivity(Activity1.class).setup();
        // With nothing stored, Activity1 falls back to the resource ids.
        assertEquals(context.getString(R.string.bannerID), Activity1.myBannerJson);

        // Activity8 uses the same fallback to the resource ids.
        Robolectric.buildActivity(Activity8.class).setup();
        assertEquals(context.getString(R.string.bannerID), Activity8.myBannerJson);
        assertEquals(context.getString(R.string.interID), Activity8.myInterstitialJson);
    }

    /** Volley answers on the main looper: idles it until a reply is stored or the time is up. */
    private void idleUntilStoredOr(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass runs any reply Volley has posted to the main looper. The 20 ms sleep gives the
        // network thread time to finish, since the posted reply only runs when the looper is idled
        // here.
        while (!preferences.contains("ResOK") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
