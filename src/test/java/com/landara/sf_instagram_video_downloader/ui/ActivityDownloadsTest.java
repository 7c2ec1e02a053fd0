/*
 * Robolectric tests of the downloads list. The list reads the InstagramDownloader folder in
 * external storage, shows the newest file first, and shows each file's name, modification time
 * and, for videos, their length. Each test creates empty files with a chosen modification time and
 * a duration faked through the media metadata shadow, opens the screen, and reads rows from the
 * RecyclerView by adapter position. Other tests cover reloading on an event bus message, opening
 * the player or image screen on a click, and the row menu's delete, open and share items.
 */
package com.landara.sf_instagram_video_downloader.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.landara.sf_instagram_video_downloader.R;
import com.landara.sf_instagram_video_downloader.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ActivityDownloadsTest {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The long literal keeps products such as 10 × WEEK,
     * about 6 × 10⁹, from overflowing int.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    private final File folder = new File(Environment.getExternalStorageDirectory(), "InstagramDownloader");
    private ActivityDownloads activity;

    /** A file in the downloads folder, modified at the given time; a video lasts 95 s. */
    private File download(String name, long modified) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        // 95000 ms is 1 min 35 s, which the row shows as " 01:35".
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        return file;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // Fails with a NullPointerException if the row at that position has not been laid out.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ActivityDownloads open() {
        return activity = Robolectric.buildActivity(ActivityDownloads.class).setup().get();
    }

    /** Picks an item of the row's menu. */
    private void rowMenu(int position, String item) {
        row(position).findViewById(R.id.imageViewMoreVideo).performClick();
        // The row menu opens as a popup whose content is a ListView, and items are matched by
        // their displayed title.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(item)) {
                // This goes through the list's item click listener, as a tap on that entry would.
                // A title that matches no item clicks nothing.
                menu.performItemClick(null, i, i);
            }
        }
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs anything the answer posted to the main thread before the
        // test checks the result.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstWithOwnDatesAndDuration() throws Exception {
        long now = System.currentTimeMillis();
        // The files are created out of order. CxVid is newest, CxImg is five weeks older and CxOld
        // ten weeks older, and the rows must appear in that order.
        download("CxImg.jpg", now - 5 * WEEK);
        File video = download("CxVid.mp4", now);
        download("CxOld.mp4", now - 10 * WEEK);
        open();
        // 12-hour clock with no AM/PM mark, formatted in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
        // A video's title drops the extension and gets a space on each side. The image row below
        // keeps ".jpg" and gets only a leading space.
        assertEquals(" CxVid ", text(row(0), R.id.item_txt_title));
        assertEquals(sdf.format(video.lastModified()), text(row(0), R.id.item_txt_date));
        assertEquals(" 01:35", text(row(0), R.id.time));
        assertEquals(" CxImg.jpg", text(row(1), R.id.item_txt_title));
        // Image rows have no menu, so their menu button is hidden.
        assertEquals(View.GONE, row(1).findViewById(R.id.imageViewMoreVideo).getVisibility());
        assertEquals(" CxOld ", text(row(2), R.id.item_txt_title));
        assertEquals(sdf.format(now - 10 * WEEK), text(row(2), R.id.item_txt_date));
    }

    @Test
    public void longAndUnreadableVideosInAHalfHourTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is five and a half hours from UTC, so any use of the local zone in the
        // duration text would shift its minutes. The finally block restores the zone for the tests
        // that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Modified 2 s after the epoch, so the file created next, stamped with the current
            // time, sorts above it.
            File hour = download("CxHour.mp4", 2000);
            // 3,725,000 ms is 62 min 5 s. The expected " 62:05" shows that minutes do not roll
            // over into hours.
            ShadowMediaMetadataRetriever.addMetadata(hour.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
            // No metadata is registered for this file, so its length cannot be read and its time
            // text is a single space.
            new File(folder, "CxPart.mp4").createNewFile();
            open();
            assertEquals(" CxPart ", text(row(0), R.id.item_txt_title));
            assertEquals(" ", text(row(0), R.id.time));
            assertEquals(" 62:05", text(row(1), R.id.time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void missingOrEmptyFolderShowsNoVideosText() {
        // First the folder does not exist, then it exists but is empty. Both cases show the
        // no-videos text.
        assertEquals(View.VISIBLE, open().findViewById(R.id.no_vids_found).getVisibility());
        folder.mkdirs();
        assertEquals(View.VISIBLE, open().findViewById(R.id.no_vids_found).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void downloadEventReloadsTheListOnce() throws Exception {
        download("CxVid.mp4", 1000);
        open();
        // Added after the screen opened, so only a reload can show it.
        download("CxNew.mp4", 2000);
        // A type-1 event is what the download screen posts after saving a file. Idling the main
        // looper delivers it here.
        EventBus.getDefault().post(new MessageEvent() {{ setType(1); }});
        shadowOf(getMainLooper()).idle();
        // Exactly two rows shows the list was rebuilt from the folder and not appended to.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(" CxNew ", text(row(0), R.id.item_txt_title));
    }

    @Test
    public void clicksOpenThePlayerOrTheImage() throws Exception {
        // The video is newer, so it is row 0 and the image is row 1.
        String video = download("CxVid.mp4", 2000).getAbsolutePath();
        String image = download("CxImg.jpg", 1000).getAbsolutePath();
        open();
        row(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(video, play.getStringExtra("video_url"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // The player's VideoView is the only child of the content view.
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(video, shadowOf(videoView).getVideoPath());
        // The shadow does not load media, so the prepared callback is fired by hand to check that
        // it starts playback.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());
        row(1).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(image, show.getStringExtra("ImageString"));
    }

    @Test
    public void rowMenuDeletesAfterYesAndOpensAndShares() throws Exception {
        File video = download("CxVid.mp4", 1000);
        open();
        rowMenu(0, "Delete");
        // Answering No keeps both the file and its row.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertEquals(1, list().getAdapter().getItemCount());
        // The content URI that Open and Share hand to other apps for this file, in place of its
        // file path.
        String uri = "content://com.landara.sf_instagram_video_downloader.provider/external_files/InstagramDownloader/CxVid.mp4";
        rowMenu(0, "Open");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(uri, open.getDataString());
        // Read access must be granted because the receiving app cannot otherwise open a content
        // URI from this app.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        rowMenu(0, "Share");
        // Share is wrapped in a chooser, so the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        rowMenu(0, "Delete");
        // Answering Yes removes the file from storage and the row from the list.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
