/*
 * Plays the local file whose path arrives in the "video_url" extra, in a VideoView built in code
 * that fills the screen, with a MediaController for pause and seek.
 */
package com.landara.sf_instagram_video_downloader.ui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the file named by the "video_url" extra, with media controls, once it is prepared.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("video_url"));
        // Playback is started from the prepared callback because the player cannot start before
        // the path set above has loaded.
        videoView.setOnPreparedListener(player -> videoView.start());
    }
}
