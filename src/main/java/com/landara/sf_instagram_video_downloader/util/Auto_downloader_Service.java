/*
 * Watches the clipboard for as long as the service exists and passes each copied post link to the
 * download service, with no progress reports. The listener is added in onCreate and removed in
 * onDestroy. onStartCommand handles only the foreground notification on API 26 and above, or the
 * stop action there.
 */
package com.landara.sf_instagram_video_downloader.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.landara.sf_instagram_video_downloader.R;

/**
 * While it runs, each post link that is copied to the clipboard is downloaded. On API 26 and above
 * it runs in the foreground with a notification, and the action "STOP_SERVICE_NOW" stops it.
 */
public class Auto_downloader_Service extends Service {
    /**
     * Prefix that marks copied text as a post link, and the point where the link is cut out of the
     * text.
     */
    private static final String POST_LINK = "https://www.instagram.com/p/";
    private static final String CHANNEL_ID = "auto_download";
    private ClipboardManager clipboard;
    /**
     * Kept in a field so that onDestroy removes the same listener instance that onCreate added.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = this::onClipChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The intent is null when the system restarts a sticky service, so it is checked
            // before its action is read.
            if (intent != null && "STOP_SERVICE_NOW".equals(intent.getAction())) {
                // Passing true also removes the notification.
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }
            // Creating a channel that already exists does not fail, so this can run on every
            // start.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Auto download", NotificationManager.IMPORTANCE_LOW));
            // The foreground id must not be 0.
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher2)
                    .setContentTitle("Auto download is on")
                    .setContentText("Copied post links are downloaded")
                    .build());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the clipboard listener.
        return START_STICKY;
    }

    /**
     * Downloads the link from where it starts in the copied text to the first white space.
     */
    private void onClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clip or one with no items gives null text, so nothing is downloaded.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        if (text != null && text.toString().contains(POST_LINK)) {
            // If the copied text is "see " + POST_LINK + "Abc1/ now", the substring starts at
            // POST_LINK and the split on whitespace keeps POST_LINK + "Abc1/". Only the first link
            // in the text is used.
            String link = text.toString().substring(text.toString().indexOf(POST_LINK)).split("\\s")[0];
            MediadwnldrSrvice.startDownload(this, link, false);
        }
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
