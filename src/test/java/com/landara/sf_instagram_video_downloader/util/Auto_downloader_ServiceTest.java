/*
 * Robolectric test of the clipboard watcher. Starting the service must post a foreground
 * notification. Copying text that holds an Instagram post link starts MediadwnldrSrvice with just
 * that link and no progress shown. A copied link to another site starts nothing. After a stop
 * intent and destroy, even a post link starts nothing.
 */
package com.landara.sf_instagram_video_downloader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Auto_downloader_ServiceTest {

    @Test
    public void copiedPostLinksAreDownloadedUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // startCommand takes flags 0 and start id 1; the stop command later uses id 2.
        ServiceController<Auto_downloader_Service> service = Robolectric.buildService(Auto_downloader_Service.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        clipboard.setPrimaryClip(ClipData.newPlainText("post", "Look https://www.instagram.com/p/CxAb12/?igsh=q now"));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(MediadwnldrSrvice.class.getName(), download.getComponent().getClassName());
        // The words around the link are dropped, while its query string is kept.
        assertEquals("https://www.instagram.com/p/CxAb12/?igsh=q", download.getStringExtra("url"));
        assertFalse(download.getBooleanExtra("showProgress", true));
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "https://www.youtube.com/watch?v=1"));
        // The earlier download intent was already taken off the queue, so null means this copy
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());

        service.withIntent(new Intent("STOP_SERVICE_NOW")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // A valid post link copied after stop and destroy proves that copies are no longer acted
        // on.
        clipboard.setPrimaryClip(ClipData.newPlainText("post", "https://www.instagram.com/p/CxAb13/"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
