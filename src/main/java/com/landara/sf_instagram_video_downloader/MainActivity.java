/*
 * Runs the home screen: a navigation drawer, a banner ad, and cards that open the link download,
 * auto download and downloads screens or the store page. Card taps share one interstitial ad: when
 * it is loaded it is shown first and the target screen opens when the ad closes, otherwise the
 * screen opens at once. On creation a stored preference decides whether the background auto
 * download service is started or stopped. Back must be pressed twice within two seconds to leave.
 */
package com.landara.sf_instagram_video_downloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.landara.sf_instagram_video_downloader.ui.ActivityAutoD;
import com.landara.sf_instagram_video_downloader.ui.ActivityDownloads;
import com.landara.sf_instagram_video_downloader.ui.DownloadLinkActivity;
import com.landara.sf_instagram_video_downloader.ui.PrivacyOpenActivity;
import com.landara.sf_instagram_video_downloader.util.Auto_downloader_Service;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;

    /**
     * Both ads are created and first loaded in onCreate, and the open helpers below use the
     * interstitial, so those helpers must only run after onCreate.
     */
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Set by the first Back press and cleared two seconds later by resetBackPressedFlag.
     */
    private boolean backPressedOnce;

    private void rateApp(View view) {
        Uri uri;
        Intent intent;

        // The market scheme opens the store app; if no app handles it, ActivityNotFoundException
        // falls back to the web store page.
        try {
            uri = Uri.parse("market://details?id=" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/details?id=" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void openDownloads(View view) {
        // If the ad is ready it is shown and the screen opens from onAdClosed below; if not, the
        // screen opens now and the listener only matters for a later show.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(new Intent(this, ActivityDownloads.class));
        }
        // Each card tap replaces the listener, so the card tapped last decides which screen opens
        // after the ad closes; closing also requests the next ad so one is ready for the following
        // tap.
        interstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        startActivity(new Intent(MainActivity.this, ActivityDownloads.class));
                    }
                });
    }

    private void openAutoDownloader(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(new Intent(this, ActivityAutoD.class));
        }
        interstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        startActivity(new Intent(MainActivity.this, ActivityAutoD.class));
                    }
                });
    }

    /**
     * Same ad-then-open flow as openDownloads, here for the link download screen.
     */
    private void openDownloadLink(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(new Intent(this, DownloadLinkActivity.class));
        }
        interstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        startActivity(new Intent(MainActivity.this, DownloadLinkActivity.class));
                    }
                });
    }

    private void resetBackPressedFlag() {
        backPressedOnce = false;
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        Uri uri;
        Intent intent = null;

        // Builds a plain text message pointing at this package's store page and lets the user
        // choose the app that sends it.
        if (menuItem.getItemId() == R.id.nav_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Download this Application from https://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share this app"));
        } else if (menuItem.getItemId() == R.id.nav_rate) {
            try {
                uri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                uri = Uri.parse("https://play.google.com/store/details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } else if (menuItem.getItemId() == R.id.nav_privacy) {
            intent = new Intent(this, PrivacyOpenActivity.class);
            startActivity(intent);
        }

        // The drawer closes for every item, including ids not handled above, and returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set exits through the default handling; otherwise
        // the flag is set and a Handler clears it after 2000 ms.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Press Back again to exit app", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(this::resetBackPressedFlag, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstatial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The options menu is invalidated when the drawer opens or closes so it is rebuilt for the
        // new state, and syncState below matches the toolbar icon to the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // When the banner fails to load, its whole container is hidden so no empty space remains.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        findViewById(R.id.adViewLinear).setVisibility(View.GONE);
                    }
                });

        SharedPreferences pref = getSharedPreferences("Auto_d_servce", Context.MODE_PRIVATE);
        try {
            // The service runs unless the preference is stored as false, because a missing key
            // defaults to true; any exception from starting or stopping it is printed and onCreate
            // carries on.
            if (pref.getBoolean("auto_insta", true)) {
                startService(new Intent(this, Auto_downloader_Service.class));
            } else {
                stopService(new Intent(this, Auto_downloader_Service.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.downLinkCard).setOnClickListener(view -> openDownloadLink(view));
        findViewById(R.id.cardAutop).setOnClickListener(view -> openAutoDownloader(view));
        findViewById(R.id.cardDownloads).setOnClickListener(view -> openDownloads(view));
        findViewById(R.id.cardRatee).setOnClickListener(view -> rateApp(view));
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            // Clearing the listener keeps a later ad close from starting a screen from this
            // destroyed activity.
            interstitialAd.setAdListener(null);
        }
        super.onDestroy();
    }
}
