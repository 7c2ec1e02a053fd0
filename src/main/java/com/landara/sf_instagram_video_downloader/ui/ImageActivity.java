package com.landara.sf_instagram_video_downloader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.landara.sf_instagram_video_downloader.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ImageActivity extends AppCompatActivity {
    String imagePath;
    Bundle extras;
    private InterstitialAd mInterstitialAd;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * One listener serves both buttons; onDeleteConfirmed tells them apart by which.
     */
    void showDeleteDialog() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            onDeleteConfirmed(dialog, which);
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete this image?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNeutralButton("Cancel", dialogClickListener).show();
    }

    /**
     * Yes deletes the file and finishes the activity; Cancel does nothing beyond letting the
     * dialog close.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                deleteImageFile(imagePath);
                finish();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
        }
    }

    /**
     * Exceptions from building or deleting the file are logged and not shown to the user.
     */
    private void deleteImageFile(String imagePath) {
        try {
            File f = new File(imagePath);
            f.delete();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }


    public void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The authority is the package name plus .provider. It must match a FileProvider declared
        // for the app, or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath)));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share"));
    }

    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_large_activity);
        extras = getIntent().getExtras();
        ImageView image = findViewById(R.id.image);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstatial));
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest2);

        FabSpeedDial fabSpeedDial = findViewById(R.id.fab_speed_dial);
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Items are matched by their visible title, so these strings must equal the menu
                // titles exactly.
                if (menuItem.getTitle().equals("Share")){
                    shareImage();
                } else if (menuItem.getTitle().toString().equals("Set as")) {
                    onSetAs();
                }else if (menuItem.getTitle().equals("Delete")) {
                    showDeleteDialog();
                }
                return false;
            }
        });
        // Without extras, no image is loaded and imagePath stays null.
        if (extras == null) {
            imagePath= null;
        } else {
            imagePath = extras.getString("ImageString");
            // Shows the launcher icon until the bitmap loads; fitCenter scales the bitmap to fit
            // inside the view and keeps its aspect ratio.
            RequestOptions myOptions = RequestOptions.placeholderOf(R.drawable.ic_launcher2)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter();
            Glide.with(this)
                    .applyDefaultRequestOptions(myOptions)
                    .asBitmap()
                    .load(imagePath)
                    .into(image);
        }
    }

    private void onSetAs() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri screenshotUri = FileProvider.getUriForFile(this, "com.landara.sf_instagram_video_downloader.provider", new File(imagePath));
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(screenshotUri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("mimeType", "image/*");
                startActivity(Intent.createChooser(intent, "Set as: "));
            } else {
                Uri uri = Uri.parse("file://" + imagePath);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                startActivity(Intent.createChooser(intent, "Set as: "));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry an error occured", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops a later close of the ad from calling finish on this
        // destroyed activity.
        if (mInterstitialAd!= null){
            mInterstitialAd.setAdListener(null);
        }
        super.onDestroy();
    }
}
