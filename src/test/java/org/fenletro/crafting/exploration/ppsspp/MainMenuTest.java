/*
 * These tests drive the main menu, Activity3: its store buttons and launch button, the consent
 * dialog that decides personalized ads, its three-item options menu, and the package check that
 * all three screens make at setup. Each test first runs the splash, which sets the static fields
 * the screens read. The consent choice is stored in preferences by ConsentInformation and read
 * back when a later Activity3 starts. Activity3.isPersonalized holds the outcome, and the number
 * of children in the content frame shows whether a banner was added. The static helpers are shared
 * with LaunchScreenTest.
 */
package org.fenletro.crafting.exploration.ppsspp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main menu, its ad consent and options, and the package guard. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void startSplash() {
        runSplash();
    }

    @Test
    public void storeButtonsAndLaunchOpenTheirScreens() {
        // setup() runs the lifecycle through resume, so the consent request and the first layout
        // are done before the clicks.
        Activity3 menu = Robolectric.buildActivity(Activity3.class).setup().get();

        assertEquals("https://play.google.com/store/apps/details?id=org.katana.ppsspp.kidsgames.downloader",
                clickAndGetStarted(menu, R.id.buttonPS1).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=org.ps2emulator.ppsspp.kidsgames.pspgames",
                clickAndGetStarted(menu, R.id.buttonPS2).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=org.ps2emulator.ppsspp.girlsgames.pspgames",
                clickAndGetStarted(menu, R.id.buttonPS3).getDataString());
        // The launch button leads to Activity4 at once, with no progress bar or delay.
        assertEquals(Activity4.class.getName(),
                clickAndGetStarted(menu, R.id.launchEmulatorButton).getComponent().getClassName());
    }

    @Test
    public void firstStartAsksConsentAndTheChoiceIsKept() {
        Activity3 menu = Robolectric.buildActivity(Activity3.class).setup().get();
        // On a first start no consent is stored, so the form opens during setup.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Only the layout is present, because the banner is added after a choice has been made.
        assertEquals(1, contentLayers(menu));

        // Item 0 is the personalized option, as the assertion below confirms, because the form
        // lists its options in the order the builder added them.
        shadowOf(form).clickOnItem(0);
        assertTrue(Activity3.isPersonalized);
        assertEquals(2, contentLayers(menu));

        // The second Activity3 shows no new dialog, because the stored status is no longer
        // unknown, and it adds its banner straight away.
        int shown = ShadowDialog.getShownDialogs().size();
        Activity3 again = Robolectric.buildActivity(Activity3.class).setup().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(Activity3.isPersonalized);
        assertEquals(2, contentLayers(again));
    }

    @Test
    public void nonPersonalizedChoiceAndDismissalLeaveAdsNonPersonalized() {
        Activity3 menu = Robolectric.buildActivity(Activity3.class).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Activity3.isPersonalized);

        assertTrue(shadowOf(menu).clickMenuItem(R.id.settings));
        // Cancelling reports UNKNOWN to the listener. The cancel callback arrives as a message on
        // the main looper, so the looper is idled before the check.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Activity3.isPersonalized);
        // The count stays at two after the dismissal, so closing the form again adds no second
        // banner.
        assertEquals(2, contentLayers(menu));

        shadowOf(menu).clickMenuItem(R.id.settings);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(menu).clickMenuItem(R.id.settings);
        // Item 1 is the non-personalized option. After two more choices there are still only two
        // layers, so each choice leaves one banner.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(Activity3.isPersonalized);
        assertEquals(2, contentLayers(menu));
    }

    @Test
    public void optionsOpenOwnStorePageAndPrivacyPolicy() {
        Activity3 menu = Robolectric.buildActivity(Activity3.class).setup().get();
        RoboMenu options = new RoboMenu(menu);
        assertTrue(menu.onCreateOptionsMenu(options));
        // The three items are settings, the own store page and the privacy page.
        assertEquals(3, options.size());

        assertTrue(shadowOf(menu).clickMenuItem(R.id.support_team));
        assertEquals("https://play.google.com/store/apps/details?id=" + menu.getPackageName(),
                shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(menu).clickMenuItem(R.id.privacy_policy));
        assertEquals("http://localhost:8754/privacy.html", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void screensRefuseToStartForAnotherPackage() {
        // Changing this static field makes the package check fail. The next test's @Before runs
        // the splash again, which sets the field back.
        Activity1.listDevices = "org.example.other";

        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(Activity3.class).setup());
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(Activity4.class).setup());
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(Activity2.class).setup());
    }

    /** Runs the app's own start: the splash, until it has started Activity3. */
    static void runSplash() {
        Activity1 splash = Robolectric.buildActivity(Activity1.class).setup().get();
        // The splash starts Activity3 after more than 4000 and at most 4111 ms (see StartTest), so
        // 4111 ms is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4111));
        // Taking the splash's intent out of the queue here means the tests' later queue reads see
        // only their own screens' intents.
        shadowOf(splash).getNextStartedActivity();
    }

    static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the oldest intent queued by startActivity and removes it from the queue, or null
        // when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The layout from setContentView, then one layer for each banner the screen added. */
    static int contentLayers(Activity activity) {
        // The children of the content frame, counted as the doc comment above describes.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }
}
