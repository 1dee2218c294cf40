/*
 * These Robolectric tests cover the two launch screens, Activity4 and Activity2, which Activity3's
 * launch button leads to. Each screen's three store buttons start a view intent for another app's
 * store page, and its launch button shows the progress bar and starts Activity2 after a fixed
 * delay. Activity4 also has a two-item options menu with the privacy page and its own store page.
 * Every test first runs the splash through MainMenuTest.runSplash, and the shared helpers there
 * click a view and take the intent it started.
 */
package org.fenletro.crafting.exploration.ppsspp;

import static org.fenletro.crafting.exploration.ppsspp.MainMenuTest.clickAndGetStarted;
import static org.fenletro.crafting.exploration.ppsspp.MainMenuTest.contentLayers;
import static org.fenletro.crafting.exploration.ppsspp.MainMenuTest.runSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The launch screen and the second launch screen that it opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

    /**
     * Every store button's intent is this prefix followed by a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Activity1 sets Activity1.listDevices to the app's package, and MainMenuTest shows that the
     * screens throw at setup with any other value, so each test starts the splash first.
     */
    @Before
    public void startSplash() {
        runSplash();
    }

    @Test
    public void launchScreenOpensStoresAndSecondScreenLater() {
        Activity4 screen = Robolectric.buildActivity(Activity4.class).setup().get();
        // Two layers are the layout plus one banner, so Activity4 adds its banner at once without
        // asking for consent.
        assertEquals(2, contentLayers(screen));

        assertEquals(STORE + "org.pspemulator.ppsspp.ps2emulator.ps4", clickAndGetStarted(screen, R.id.buttonGB4).getDataString());
        assertEquals(STORE + "org.katana.ppsspp.ps2emulator.ps4", clickAndGetStarted(screen, R.id.buttonGB5).getDataString());
        assertEquals(STORE + "org.katana.ppsspp.ps4emulator.ps2", clickAndGetStarted(screen, R.id.buttonGB6).getDataString());

        // The intent Activity4 started is passed to the new Activity2, so the second screen is
        // built as the app itself would start it.
        Intent next = launchAndGetStarted(screen);
        Activity2 second = Robolectric.buildActivity(Activity2.class, next).setup().get();
        // A fresh Activity2 starts with the progress bar hidden, even though the first screen has
        // just shown its own.
        assertEquals(View.GONE, second.findViewById(R.id.myProgressBar).getVisibility());
    }

    @Test
    public void launchScreenOptionsOpenPrivacyPolicyAndOwnStorePage() {
        Activity4 screen = Robolectric.buildActivity(Activity4.class).setup().get();
        RoboMenu options = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(options));
        // Activity4's menu has two items, one fewer than Activity3's.
        assertEquals(2, options.size());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.privacy_policy));
        // The privacy page is on the local port that StartTest serves files from.
        assertEquals("http://localhost:8754/privacy.html", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_team));
        // The support item opens the store page of the app's own package.
        assertEquals(STORE + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondLaunchScreenOpensItsOwnStoresAndItself() {
        Activity2 screen = Robolectric.buildActivity(Activity2.class).setup().get();

        assertEquals(STORE + "org.thebestpspemulator.freeppssppemulator.ppsspp.pspemulatorxxxx",
                clickAndGetStarted(screen, R.id.buttonGB4).getDataString());
        assertEquals(STORE + "gameboyemulator2018.gbemulatorforgbgames2018", clickAndGetStarted(screen, R.id.buttonGB5).getDataString());
        assertEquals(STORE + "gameboyemulator2018.gbemulatorforgbgames2018x", clickAndGetStarted(screen, R.id.buttonGB6).getDataString());

        // Activity2's launch button starts another Activity2, with the same delay and the same
        // single start.
        launchAndGetStarted(screen);
    }

    /** Taps launch twice: the progress bar shows at once, and one Activity2 starts 4512 ms later. */
    private static Intent launchAndGetStarted(Activity screen) {
        View progressBar = screen.findViewById(R.id.myProgressBar);
        assertEquals(View.GONE, progressBar.getVisibility());
        // Two quick taps check that the second tap starts no second Activity2.
        screen.findViewById(R.id.launchEmulatorButton).performClick();
        screen.findViewById(R.id.launchEmulatorButton).performClick();
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        // Idling 4400 ms and then 112 ms pins the delay to more than 4400 and at most 4512 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4400));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(112));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity2.class.getName(), next.getComponent().getClassName());
        // Nothing is left in the queue, so the double tap started exactly one activity.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        return next;
    }
}
