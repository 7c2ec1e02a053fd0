/*
 * End-to-end Robolectric tests of downloading by link. Each test types a link into the screen and
 * takes the service start it requests. It then runs MediadwnldrSrvice on that intent against a
 * local HTTP server that serves posts from a temporary folder. Finally it checks the saved file,
 * the progress views and the event bus messages. The "instagram.base" system property points the
 * service at that server. setUp builds a fresh server, activity and subscription for each test,
 * and tearDown undoes them in reverse order.
 */
package com.landara.sf_instagram_video_downloader.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landara.sf_instagram_video_downloader.R;
import com.landara.sf_instagram_video_downloader.model.MessageEvent;
import com.landara.sf_instagram_video_downloader.util.MediadwnldrSrvice;
import com.sun.net.httpserver.HttpServer;

import instagram.InstagramServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadLinkActivityTest {
    /**
     * Holds the files the server serves as posts. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder posts = new TemporaryFolder();
    private HttpServer server;
    private ActivityController<DownloadLinkActivity> controller;
    private DownloadLinkActivity activity;
    /**
     * Collects every MessageEvent posted while this test is registered.
     */
    private final List<MessageEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL on the next
        // line.
        server = InstagramServer.start(0, posts.getRoot());
        // The service replaces the Instagram prefix of each link with this base, so its page
        // requests go to the local server.
        System.setProperty("instagram.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        controller = Robolectric.buildActivity(DownloadLinkActivity.class).setup();
        activity = controller.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
        System.clearProperty("instagram.base");
        server.stop(0);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    /** Types the link and taps Download; returns the service start that this asked for. */
    private Intent typeAndDownload(String link) {
        EditText input = activity.findViewById(R.id.edit_url_fac);
        shadowOf(activity).setCurrentFocus(input);
        input.setText(link);
        activity.findViewById(R.id.fa_down_fab).performClick();
        // Null when the screen refused the link and started no service.
        return shadowOf(activity).getNextStartedService();
    }

    /** Runs the download service as the host does, until it has stopped and its broadcasts arrived. */
    private void runService(Intent intent) throws InterruptedException {
        // startCommand hands the intent to the IntentService's worker thread, and the test then
        // waits for that thread to finish.
        awaitStop(Robolectric.buildService(MediadwnldrSrvice.class, intent).create().startCommand(0, 1));
    }

    private void awaitStop(ServiceController<MediadwnldrSrvice> service) throws InterruptedException {
        // Polls for up to 500 × 20 ms = 10 s for the worker's stopSelf. If it never comes, the
        // loop just ends and the following assertions decide the test.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        // LocalBroadcastManager delivers on the main looper, so idling it hands the service's
        // progress reports to the activity before the checks.
        shadowOf(getMainLooper()).idle();
    }

    private File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "InstagramDownloader/" + name);
    }

    @Test
    public void videoPostIsSavedWithItsProgress() throws Exception {
        // 300,000 bytes from a Random with a fixed seed, so the content is the same on every run.
        byte[] video = new byte[300_000];
        new Random(1).nextBytes(video);
        Files.write(new File(posts.getRoot(), "CxVid01.mp4").toPath(), video);
        // The service cuts the code at the first / or ? after "/p/", so the "?igsh=x" tail is
        // dropped and the file is still CxVid01.mp4.
        runService(typeAndDownload("https://www.instagram.com/p/CxVid01/?igsh=x"));
        assertArrayEquals(video, Files.readAllBytes(saved("CxVid01.mp4").toPath()));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBarOne)).getProgress());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.textViewProgressOne)).getText().toString());
        // A finished download posts exactly one event, of type 1.
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).getType());
    }

    @Test
    public void imagePostIsSavedAsJpg() throws Exception {
        // This post has only an image, so the service finds no og:video and saves the file with
        // .jpg.
        Files.write(new File(posts.getRoot(), "CxImg02.jpg").toPath(), new byte[] {1, 2, 3});
        runService(typeAndDownload("https://www.instagram.com/p/CxImg02/"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved("CxImg02.jpg").toPath()));
    }

    @Test
    public void missingPostLeavesNoFileAndCancelBringsTheButtonBack() throws Exception {
        // The folder holds no file for Gone03, so the download fails and leaves no file under
        // either extension.
        runService(typeAndDownload("https://www.instagram.com/p/Gone03/"));
        assertFalse(saved("Gone03.mp4").exists() || saved("Gone03.jpg").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_circular).getVisibility());
        // A failed download posts no event.
        assertTrue(events.isEmpty());
        activity.findViewById(R.id.buttonCancelOne).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_progress_fb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fa_down_fab).getVisibility());
    }

    @Test
    public void cancelStopsTheDownloadAndItsReports() throws Exception {
        // The media is sent in two halves, the second after the cancel.
        CountDownLatch cancelled = new CountDownLatch(1);
        // Replaces the server's media handler with one that stalls halfway until the cancel.
        server.removeContext("/media/");
        server.createContext("/media/", exchange -> {
            // Declares 200,000 bytes but sends and flushes only 100,000, so the service writes the
            // first half and reports 100,000 × 100 / 200,000 = 50% before the handler waits.
            exchange.sendResponseHeaders(200, 200_000);
            exchange.getResponseBody().write(new byte[100_000]);
            exchange.getResponseBody().flush();
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(new byte[100_000]);
            exchange.close();
        });
        Files.write(new File(posts.getRoot(), "CxBig04.mp4").toPath(), new byte[1]);
        Intent download = typeAndDownload("https://www.instagram.com/p/CxBig04/");
        ServiceController<MediadwnldrSrvice> service = Robolectric.buildService(MediadwnldrSrvice.class, download).create().startCommand(0, 1);
        // Waits up to 10 s for the first bytes to reach the saved file, so the cancel lands
        // mid-download.
        for (int i = 0; i < 500 && saved("CxBig04.mp4").length() == 0; i++) {
            Thread.sleep(20);
        }
        activity.findViewById(R.id.buttonCancelOne).performClick();
        // The cancel button stops the service by the same component that the download started.
        assertEquals(download.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
        // destroy() runs onDestroy, which sets the service's stopped flag. It comes before the
        // latch opens, so the worker's next read sees the flag.
        service.destroy();
        // Releases the second half. The worker's next read sees stopped, throws, deletes the
        // partial file and sends no final report.
        cancelled.countDown();
        awaitStop(service);
        assertFalse(saved("CxBig04.mp4").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_progress_fb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fa_down_fab).getVisibility());
    }

    @Test
    public void linksThatAreNotPostsAreRefused() {
        // A YouTube link gets a toast and no service start.
        assertNull(typeAndDownload("https://www.youtube.com/watch?v=abc"));
        assertEquals("Not valid URL,Download rom youtube not allowed", ShadowToast.getTextOfLatestToast());
        // An Instagram link that is not a post, with no "/p/", is rejected with an error on the
        // input field.
        assertNull(typeAndDownload("https://www.instagram.com/someone/"));
        assertEquals("Invalid URL! Please enter correct URL",
                ((EditText) activity.findViewById(R.id.edit_url_fac)).getError().toString());
    }

    @Test
    public void withoutNetworkNothingStarts() {
        // With no active network, the screen shows a toast and starts nothing.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(typeAndDownload("https://www.instagram.com/p/CxVid01/"));
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());
    }
}
