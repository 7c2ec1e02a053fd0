package com.landara.sf_instagram_video_downloader.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Saves the video of a post, or its image when it has none, as InstagramDownloader/<post code>.mp4
 * (or .jpg) in external storage, on its own worker thread. With showProgress it reports to the
 * download screen by "Progress_Recv" local broadcasts; the last one has "Last" set, and "Path"
 * when the file was saved. Stopping the service cancels the download: no file stays and nothing
 * more is reported.
 */
public class MediadwnldrSrvice extends IntentService {
    private static final String INSTAGRAM = "https://www.instagram.com/";
    /**
     * The flag is volatile because onDestroy sets it on the main thread while the worker thread
     * reads it in save.
     */
    private volatile boolean stopped;

    public MediadwnldrSrvice() {
        super("MediadwnldrSrvice");
    }

    public static void startDownload(Context context, String url, boolean showProgress) {
        context.startService(new Intent(context, MediadwnldrSrvice.class)
                .putExtra("url", url)
                .putExtra("showProgress", showProgress));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean showProgress = intent.getBooleanExtra("showProgress", false);
        // The system property "instagram.base" can point the download at another server.
        String url = intent.getStringExtra("url").replace(INSTAGRAM, System.getProperty("instagram.base", INSTAGRAM));
        File file = null;
        try {
            // Example: ".../p/CxVid01/?igsh=x" gives "CxVid01". A link without "/p/" throws here,
            // before any file exists, and is reported as a failure.
            String code = url.split("/p/")[1].split("[/?]")[0];
            String page;
            try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // page. An empty page throws NoSuchElementException, which the catch below
                // handles.
                page = scanner.useDelimiter("\\A").next();
            }
            String media = metaContent(page, "og:video");
            String extension = ".mp4";
            // The video wins. The image is used only when the page has no og:video tag.
            if (media == null) {
                media = metaContent(page, "og:image");
                extension = ".jpg";
            }
            if (media == null) {
                throw new IOException("The post has no video or image: " + url);
            }
            File folder = new File(Environment.getExternalStorageDirectory(), "InstagramDownloader");
            // If the folder cannot be made, opening the file in save throws and the failure path
            // runs.
            folder.mkdirs();
            // Saving the same post again overwrites its earlier file.
            file = new File(folder, code + extension);
            save(media, file, showProgress);
            // This is sent only after save returns, so the final report with the path comes after
            // the last partial one.
            if (showProgress) {
                broadcast(100, true, file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e("MediadwnldrSrvice", "Download failed: " + url, e);
            // file is set only once its name is known. A failure while fetching the page deletes
            // nothing, while a partial or cancelled file is removed.
            if (file != null) {
                file.delete();
            }
            // After a cancel the screen gets no final report.
            if (showProgress && !stopped) {
                broadcast(0, true, null);
            }
        }
    }

    private static String metaContent(String page, String property) {
        // The pattern needs property before content, with only white space between them. Other
        // attribute orders do not match.
        Matcher matcher = Pattern.compile("property=\"" + property + "\"\\s+content=\"([^\"]+)\"").matcher(page);
        // Only &amp; is unescaped, so any other entity stays in the URL as written.
        return matcher.find() ? matcher.group(1).replace("&amp;", "&") : null;
    }

    /**
     * Reports the percent done each time it changes, from the response's length.
     */
    private void save(String address, File file, boolean showProgress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // This is -1 when the server sends no length. Progress then stays at 0 until the final
        // report.
        long length = connection.getContentLengthLong();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int reported = -1;
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                // The check runs only when a read returns, so a blocked read delays the cancel
                // until more data arrives.
                if (stopped) {
                    throw new IOException("Cancelled");
                }
                out.write(buffer, 0, n);
                done += n;
                // Example: 150,000 of 300,000 bytes gives 50. The product is computed as a long,
                // so large files do not overflow it.
                int progress = length > 0 ? (int) (done * 100 / length) : 0;
                // A broadcast goes out only when the percent changes, so there are at most 101 per
                // download however small the reads are.
                if (showProgress && progress != reported) {
                    broadcast(progress, false, null);
                    reported = progress;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // IntentService does not stop a running onHandleIntent. This flag is how the worker learns
        // of the stop.
        stopped = true;
        super.onDestroy();
    }

    private void broadcast(int progress, boolean last, String path) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Progress_Recv")
                .putExtra("progress", progress)
                .putExtra("Last", last)
                .putExtra("Path", path));
    }
}
