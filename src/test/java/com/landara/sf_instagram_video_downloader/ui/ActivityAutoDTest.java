/*
 * Robolectric tests of the auto-download screen. Its switch is stored under "auto_insta" in the
 * "Auto_d_servce" preferences, the same key the home screen reads when deciding whether to start
 * the clipboard service. start() writes the preference before building the activity so the screen
 * opens in a known state. The tests cover the switch, the help dialog, and the protected-apps
 * prompt shown on Huawei devices.
 */
package com.landara.sf_instagram_video_downloader.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.landara.sf_instagram_video_downloader.R;
import com.landara.sf_instagram_video_downloader.util.Auto_downloader_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAutoDTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Auto_d_servce", Context.MODE_PRIVATE);

    /**
     * The commit is synchronous, so the value is stored before the activity reads it during setup.
     */
    private ActivityAutoD start(boolean autoDownload) {
        prefs.edit().putBoolean("auto_insta", autoDownload).commit();
        return Robolectric.buildActivity(ActivityAutoD.class).setup().get();
    }

    @Test
    public void switchShowsOnAtFirstRun() {
        // No preference has been written in this test, so the switch shows its default, which is
        // on.
        ActivityAutoD activity = Robolectric.buildActivity(ActivityAutoD.class).setup().get();
        assertTrue(((Switch) activity.findViewById(R.id.switch_insta)).isChecked());
    }

    @Test
    public void switchStoresTheChoiceAndStartsOrStopsTheService() {
        ActivityAutoD activity = start(false);
        Switch autoSwitch = activity.findViewById(R.id.switch_insta);
        // setChecked fires the switch's listener just as a tap would.
        autoSwitch.setChecked(true);
        assertTrue(prefs.getBoolean("auto_insta", false));
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(Auto_downloader_Service.class.getName(), start.getComponent().getClassName());
        autoSwitch.setChecked(false);
        assertFalse(prefs.getBoolean("auto_insta", true));
        // Turning the switch off is also a service start, and it carries the stop action that the
        // service's onStartCommand checks for.
        assertEquals("STOP_SERVICE_NOW", shadowOf(activity).getNextStartedService().getAction());
    }

    @Test
    public void helpDialogOpensAndCloses() {
        ActivityAutoD activity = start(true);
        activity.findViewById(R.id.tvTExt).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.buton_help).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void protectedAppsPromptShowsOnHuaweiUntilSet() {
        // The manufacturer is set before the activity is built, so the screen sees a Huawei
        // device.
        ShadowBuild.setManufacturer("HUAWEI");
        Switch autoSwitch = start(false).findViewById(R.id.switch_insta);
        autoSwitch.setChecked(true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive answer stores the "protected" flag once the main looper has run.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs.getBoolean("protected", false));
        autoSwitch.setChecked(false);
        autoSwitch.setChecked(true);
        // Turning the switch off and on again shows no new prompt: the latest alert is still the
        // first one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
