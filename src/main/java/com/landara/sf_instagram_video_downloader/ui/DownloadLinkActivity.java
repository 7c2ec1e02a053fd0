/*
 * Screen where a post URL is pasted and passed to MediadwnldrSrvice for download, with progress
 * shown as the service reports it. onDownloadClicked checks connectivity and the URL, then starts
 * the download. Progress arrives as local broadcasts with action Progress_Recv, handled by
 * progressReceiver from onCreate until onDestroy. The cancelled flag links the two paths: the
 * cancel button sets it and stops the service, and each new download clears it. On the final
 * report, showDownloadComplete posts a MessageEvent of type 1 on EventBus so the downloads list
 * can reload, and shows a banner.
 */
package com.landara.sf_instagram_video_downloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landara.sf_instagram_video_downloader.R;
import com.landara.sf_instagram_video_downloader.model.MessageEvent;
import com.landara.sf_instagram_video_downloader.util.MediadwnldrSrvice;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tapadoo.alerter.Alerter;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DownloadLinkActivity extends AppCompatActivity {
    private EditText urlInput;
    private Button downloadButton;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private ProgressBar circularProgress;
    private TextView progressText;
    private String videoUrl;
    private String downloadUrlPrefix = "https://qdownloader.net/download?video=";

    private InputMethodManager inputMethodManager;
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    /**
     * Set to the finished file when the completion report arrives.
     */
    File file=null;
    /**
     * True from a cancel until the next download starts; while it is true, progressReceiver
     * ignores every broadcast.
     */
    private boolean cancelled;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        urlInput = findViewById(R.id.edit_url_fac);
        downloadButton = findViewById(R.id.fa_down_fab);
        progressLayout = findViewById(R.id.rl_progress_fb);
        // for interstatial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstatial));
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest2);

        progressBar = findViewById(R.id.progressBarOne);
        circularProgress = findViewById(R.id.progress_circular);
        progressText = findViewById(R.id.textViewProgressOne);
        Button buttonCancel = findViewById(R.id.buttonCancelOne);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Sets the flag before stopping the service so reports already queued are dropped, then
        // restores the download button.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                stopService(new Intent(DownloadLinkActivity.this, MediadwnldrSrvice.class));
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Registered here and unregistered in onDestroy, so reports are received for the whole
        // life of the activity, including while it is in the background.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(progressReceiver,new IntentFilter("Progress_Recv"));
        findViewById(R.id.fa_down_fab).setOnClickListener(view -> onDownloadClicked(view));
    }
    /**
     * Any broadcast, until cancel is tapped, switches the screen into progress mode. Completion
     * needs progress of at least 99, the "Last" flag and a non-null "Path".
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports sent before a cancel reached the service are dropped.
            if (cancelled) {
                return;
            }
            // A missing progress extra counts as 0. For example, a report with progress 99, Last
            // true and a Path completes the download, while progress 100 without Last only updates
            // the bar.
            int progress=intent.getIntExtra("progress",0);
            // The first report replaces the spinner shown at start with the progress layout.
            circularProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            progressBar.setProgress(progress);
            progressText.setText(progress+"%");
            if (progress >=99 && intent.getBooleanExtra("Last",false)){
                if (intent.getStringExtra("Path")!=null){
                    file = new File(intent.getStringExtra("Path"));
                    showDownloadComplete();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }


    /**
     * Checks run in order: a network must be available, a youtube.com link is rejected with a
     * toast, and the text must contain the post URL prefix or the field shows an error.
     */
    private void onDownloadClicked(View v) {
        if (isNetworkAvailable()) {
            videoUrl = urlInput.getText().toString();
            if (videoUrl.contains("youtube.com")) {
                Toast.makeText(this, "Not valid URL,Download rom youtube not allowed", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!videoUrl.contains("https://www.instagram.com/p/")) {
                urlInput.setError("Invalid URL! Please enter correct URL");
                return;
            } else  if (!videoUrl.contains("https://www.instagram.com/")) {
                Toast.makeText(getApplicationContext(), "Invalid URL", Toast.LENGTH_SHORT).show();
                return;
            }
            // Hides the keyboard and shows the spinner until the first progress broadcast replaces
            // it.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            circularProgress.setVisibility(View.VISIBLE);
            findViewById(R.id.fa_down_fab).setVisibility(View.GONE);
            // Cleared before starting, so reports for this download are not ignored after an
            // earlier cancel.
            cancelled = false;
            MediadwnldrSrvice.startDownload(DownloadLinkActivity.this,videoUrl,true);
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The type-1 event tells ActivityDownloads to reload; that screen receives it only if it is
     * registered at the time.
     */
    private void showDownloadComplete() {
        MessageEvent event=new MessageEvent();
        event.setType(1);
        EventBus.getDefault().post(event);
        Alerter.create(this).setTitle("Download Complete")
                .setText("Your file is downloaded,go to videos and check")
                .setBackgroundColorRes(R.color.colorAccent)
                .setDuration(3000L)
                .setOnHideListener(() -> noOp())
                .show();
    }
    private static void noOp() {
    }
    /**
     * Returns true only when there is an active network that is connected or connecting, and the
     * Wi-Fi or mobile network is also connected or connecting. An active network of another type,
     * with both of those down, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        if (conManager != null) {
            networkInfo = conManager.getActiveNetworkInfo();
        } else {
            networkInfo = null;
        }
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnectedOrConnecting() || wifi != null && wifi.isConnectedOrConnecting()){
                return true;
            }else return false;
        } else return  false;
    }
}
