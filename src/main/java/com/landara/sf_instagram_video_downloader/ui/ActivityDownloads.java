/*
 * Lists the files in the InstagramDownloader folder on external storage, newest first, and opens
 * each one in the video player or the image viewer. loadVideos reads the folder and builds Video
 * entries: type 0 for .mp4 files with their duration, type 1 for anything else. It then installs a
 * fresh VideoAdapter, and when nothing is found it hides the list and shows the empty-state text.
 * While the activity is started it is registered on the default EventBus, and a MessageEvent of
 * type 1 clears the list and runs loadVideos again. Pressing back shows an interstitial ad if one
 * has loaded.
 */
package com.landara.sf_instagram_video_downloader.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landara.sf_instagram_video_downloader.R;
import com.landara.sf_instagram_video_downloader.adapter.VideoAdapter;
import com.landara.sf_instagram_video_downloader.model.MessageEvent;
import com.landara.sf_instagram_video_downloader.model.Video;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityDownloads extends AppCompatActivity {

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Backing list given to each adapter. loadVideos only appends to it, so it must be cleared
     * before a reload or entries would appear twice.
     */
    private ArrayList<Video> videos = new ArrayList<Video>();
    /**
     * Absolute paths of the folder's files, in newest-first order and index-aligned with
     * fileDates. Both arrays keep their previous contents when the folder is not a directory.
     */
    private String[] filePaths;
    private String[] fileDates;
    private TextView noVideosText;

    private InterstitialAd mInterstitialAd;

    /**
     * Picks the viewer from the text after the last dot. Exactly .mp4 goes to VideoPlayerActivity
     * as extra video_url; every other extension goes to ImageActivity as ImageString.
     */
    private void onVideoClicked(View view, int position, Video video) {
        if (video.getPath().substring(video.getPath().lastIndexOf(".")).equals(".mp4")) {
            startActivity(new Intent(ActivityDownloads.this, VideoPlayerActivity.class)
                    .putExtra("video_url", video.getPath()));
        } else {
            Intent intent = new Intent(ActivityDownloads.this, ImageActivity.class);
            intent.putExtra("ImageString", video.getPath());
            startActivity(intent);
        }
    }

    /**
     * Sorts in place, newest first, by swapping the arguments to Long.compare. For file A modified
     * at 100 and file B at 200, comparing A with B gives Long.compare(200, 100) = 1, so B sorts
     * first.
     */
    private void sortByModified(File[] files) {
        Arrays.sort(files, new Comparator() {
            public int compareFiles(File file1, File file2) {
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((File) o1, (File) o2);
            }
        });
    }


    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        noVideosText = findViewById(R.id.no_vids_found);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    public void onBackPressed() {
        // show the interstitial if ready, finish once it is closed

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                ActivityDownloads.this.finish();
            }
        });
    }
    /**
     * The ad starts loading here so it may be ready when back is pressed. bindViews must run
     * before loadVideos, because loadVideos uses both views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // for interstatial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstatial));
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest2);

        bindViews();
        loadVideos();
    }

    private void loadVideos(){
        String targetPath = Environment.getExternalStorageDirectory().toString() + "/InstagramDownloader";
        File targetDirector = new File(targetPath);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // hh is the 12-hour hour and the pattern has no AM/PM marker; the default locale is used
        // for the month name.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
        String mDate = " ",mName=" "; String mDur="";
        if (targetDirector.isDirectory()) {
            File[] files = targetDirector.listFiles();
            sortByModified(files);
            filePaths = new String[files.length];
            fileDates = new String[files.length];
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                filePaths[i] = file.getAbsolutePath();
                fileDates[i] = sdf.format(file.lastModified());
            }
        }
        if (filePaths != null && filePaths.length > 0) {
            // One retriever is reused for every .mp4 file and released once, after the loop.
            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
            for (int i = 0; i < filePaths.length; i++) {
                String path = filePaths[i];
                mDate = fileDates[i];
                mName = path.substring( path.indexOf(path.substring(0,path.lastIndexOf("/"))) +   path.lastIndexOf("/") );

                String videoExtension = path.substring(path.lastIndexOf("."));
                // Only the exact .mp4 extension, after trimming, counts as video. Every other file
                // is added as type 1 with a blank date and duration.
                if(videoExtension.trim().equals(".mp4")){
                    try {
                        mRetriever.setDataSource(path);
                        int duration= Integer.valueOf(mRetriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_DURATION));
                        // Converts milliseconds to minutes and seconds. For example, 125000 ms
                        // gives 125000 / 60000 = 2 and 125000 / 1000 % 60 = 5, shown as " 02:05".
                        // Minutes are not capped at 59.
                        mDur = String.format(Locale.US, " %02d:%02d", duration / 60000, duration / 1000 % 60);
                    } catch (Exception e) {
                        // A file that can't be read, such as a partly written one, shows no duration.
                        e.printStackTrace();
                        mDur = " ";
                    }
                    videos.add(new Video(path, mName.replace("/", " "),mDate, mDur,0));
                }else {//its image
                    mDur=" ";
                    videos.add(new Video(path, mName.replace("/", " ")," ", mDur,1));
                }

            }
            try {
                mRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (filePaths == null || filePaths.length == 0){
            recyclerView.setVisibility(View.GONE);
            noVideosText.setVisibility(View.VISIBLE);
        }
        // The adapter and its click listener are rebuilt on every call, including reloads.
        adapter = new VideoAdapter(ActivityDownloads.this, videos);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((view, position, video) -> onVideoClicked(view, position, video));
    }



    /**
     * Runs on the main thread because it changes views. It makes the list visible again in case an
     * earlier empty load hid it, and clears videos so loadVideos does not append to the old
     * entries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        if (event.getType() == 1){
            if (!recyclerView.isShown()) {
                recyclerView.setVisibility(View.VISIBLE);
                noVideosText.setVisibility(View.GONE);
            }
            videos.clear();
            adapter = new VideoAdapter(ActivityDownloads.this, videos);
            loadVideos();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while this screen is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
