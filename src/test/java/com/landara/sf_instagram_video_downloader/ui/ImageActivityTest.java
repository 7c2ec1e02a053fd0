/*
 * Robolectric tests for ImageActivity. setUp writes a solid red 30 by 20 bitmap to a file in
 * external storage and starts the activity with that path under the "ImageString" extra. The tests
 * check three things: the picture appears in the image view, the speed dial's Share and Set as
 * actions send a content URI with read permission, and Delete removes the file only after the
 * positive button. pick drives the speed dial for all of these. Native graphics mode makes
 * getPixel return real colours.
 */
package com.landara.sf_instagram_video_downloader.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.landara.sf_instagram_video_downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {
    private final File image = new File(Environment.getExternalStorageDirectory(), "InstagramDownloader/CxImg.jpg");
    private ImageActivity activity;

    @Before
    public void setUp() throws Exception {
        // Without the parent folder on fresh test storage, FileOutputStream would throw.
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap red = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() runs the lifecycle through resume, so findViewById works at once.
        activity = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("ImageString", image.getAbsolutePath())).setup().get();
    }

    /** Picks an action of the speed dial. */
    private Intent pick(String title) {
        activity.findViewById(R.id.fab_speed_dial).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // Fires the menu listener directly instead of clicking a popup row; if no title
                // matches, nothing fires and pick returns null.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        // getNextStartedActivity takes the intent off the queue, so each pick in one test reads
        // its own chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser; the real Share or Set as intent sits inside it under
        // EXTRA_INTENT.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void imageLoads() throws Exception {
        ImageView view = activity.findViewById(R.id.image);
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so a
        // load that posts its result back can land. centre gives 0 until a bitmap is set, which
        // never equals RED.
        for (int i = 0; i < 250 && centre(view) != Color.RED; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Color.RED, centre(view));
    }

    /** The colour at the middle of the view's bitmap, or 0 while it has none. */
    private static int centre(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // For the unscaled 30 by 20 image this reads pixel (15, 10).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void shareAndSetAsSendTheImage() {
        Intent share = pick("Share");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String uri = "content://com.landara.sf_instagram_video_downloader.provider/external_files/InstagramDownloader/CxImg.jpg";
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent setAs = pick("Set as");
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(uri, setAs.getDataString());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesTheFileAndClosesAfterYes() {
        pick("Delete");
        // The neutral button declines: the file must stay and the activity must keep running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs work the click posted to the main looper before the checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(image.exists());
        assertFalse(activity.isFinishing());
        pick("Delete");
        // The second pick opened a new dialog, and getLatestAlertDialog returns that one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(image.exists());
        assertTrue(activity.isFinishing());
    }
}
