/*
 * Shows the privacy policy string as plain text in a scroll view built in code, not from a layout,
 * and turns on the up button in the action bar.
 */
package com.landara.sf_instagram_video_downloader.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landara.sf_instagram_video_downloader.R;

/**
 * Shows the app's privacy policy.
 */
public class PrivacyOpenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView policy = new TextView(this);
        policy.setText(R.string.privacy_policy);
        // Padding is in raw pixels, not dp, so it looks larger or smaller depending on screen
        // density.
        policy.setPadding(32, 32, 32, 32);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(policy);
        setContentView(scrollView);
    }
}
