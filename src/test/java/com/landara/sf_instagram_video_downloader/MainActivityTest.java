/*
 * Robolectric tests of the home screen. The field initializer builds a created, started and
 * resumed MainActivity for each test. The tests then click its cards, drawer items and Back, and
 * check the activity, toast, banner visibility or service start that follows. Started intents come
 * off the shadow's queue one at a time in the order they were started.
 */
package com.landara.sf_instagram_video_downloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.landara.sf_instagram_video_downloader.ui.ActivityAutoD;
import com.landara.sf_instagram_video_downloader.ui.ActivityDownloads;
import com.landara.sf_instagram_video_downloader.ui.DownloadLinkActivity;
import com.landara.sf_instagram_video_downloader.ui.PrivacyOpenActivity;
import com.landara.sf_instagram_video_downloader.util.Auto_downloader_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Store link that both the rate card and the rate drawer item must open.
     */
    private static final String MARKET = "market://details?id=com.landara.sf_instagram_video_downloader";

    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * For an explicit intent this returns the started class name. For the store link, which has no
     * component, it returns the data URI. It throws a NullPointerException if nothing was started.
     */
    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void cardsOpenTheirScreensAndTheStore() {
        activity.findViewById(R.id.downLinkCard).performClick();
        assertEquals(DownloadLinkActivity.class.getName(), opened());
        activity.findViewById(R.id.cardAutop).performClick();
        assertEquals(ActivityAutoD.class.getName(), opened());
        activity.findViewById(R.id.cardDownloads).performClick();
        assertEquals(ActivityDownloads.class.getName(), opened());
        activity.findViewById(R.id.cardRatee).performClick();
        assertEquals(MARKET, opened());
    }

    @Test
    public void drawerSharesRatesAndShowsThePrivacyPolicy() {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Share goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.landara.sf_instagram_video_downloader"));
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(MARKET, opened());
        menu.performIdentifierAction(R.id.nav_privacy, 0);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyOpenActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyOpenActivity screen = Robolectric.buildActivity(PrivacyOpenActivity.class, privacy).setup().get();
        // The privacy screen is built from the exact intent the drawer started. Its text is read
        // through the content view because the TextView it adds has no id.
        assertTrue(ShadowView.innerText(screen.findViewById(android.R.id.content)).contains("shows ads"));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        activity.onBackPressed();
        assertEquals("Press Back again to exit app", ShadowToast.getTextOfLatestToast());
        // At 2000 ms the two-second window has ended, so the next press counts as a new first
        // press and does not exit.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes 1900 ms after the previous one, inside the window, so it finishes the
        // activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerContainerHidesWhenTheAdFails() {
        // Running the queued main-thread work lets the ad load report its failure, which hides the
        // banner container.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adViewLinear).getVisibility());
    }

    @Test
    public void autoDownloadServiceStartsUnlessSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The activity from the field asked for the service before any preference was stored, so
        // an unset preference counts as on.
        assertEquals(Auto_downloader_Service.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.getSharedPreferences("Auto_d_servce", Context.MODE_PRIVATE).edit().putBoolean("auto_insta", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Auto_downloader_Service.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.getSharedPreferences("Auto_d_servce", Context.MODE_PRIVATE).edit().putBoolean("auto_insta", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the preference off, building the activity starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
