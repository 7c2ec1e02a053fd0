/*
 * Screen with one switch that turns the automatic download service on or off, and a link that
 * opens a help dialog. The switch state is kept under key auto_insta in the private preferences
 * file Auto_d_servce; onCreate reads it to set the switch, and onAutoToggled writes it on every
 * change. Turning the switch on starts Auto_downloader_Service, as a foreground service on API 26
 * and up. On devices from the manufacturer named in the check, turning it on also offers once to
 * open that vendor's app-protection settings. Turning it off stops the service, and the help
 * dialog scales its image to the image view's width when it is shown.
 */
package com.landara.sf_instagram_video_downloader.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.landara.sf_instagram_video_downloader.R;
import com.landara.sf_instagram_video_downloader.util.Auto_downloader_Service;
import com.tapadoo.alerter.Alerter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityAutoD extends AppCompatActivity {
    /**
     * Opened in onCreate, and must be set before any of the listeners below can run.
     */
    private SharedPreferences prefs;
    /**
     * Taken once in onCreate and reused for every auto_insta write; each write is applied at once.
     */
    private SharedPreferences.Editor prefsEditor;
    String instagramUrl = "https://www.instagram.com/p/.";

    /**
     * Keeps the help image's current width and sets its height from the bitmap's aspect ratio. For
     * example, an image 600 px wide showing an 800×400 bitmap gets 600 × 400 / 800 = 300 px. When
     * the image view is absent, the params are built from zeros and never applied.
     */
    private void resizeHelpImage(AlertDialog dialog, DialogInterface dialogInterface)
    {
        ImageView dialogImage = dialog.findViewById(R.id.goProDialogImage);
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.img_help);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Math.round(dialogImage != null ? dialogImage.getWidth() : 0f),
                Math.round((dialogImage != null ? dialogImage.getWidth() : 0f) * bMap.getHeight() / bMap.getWidth() ));
        if(dialogImage != null)
            dialogImage.setLayoutParams(params);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Opens the vendor settings screen by explicit component name. The protected flag is set
     * whether the launch works or throws, so pressing the button stops the prompt in onAutoToggled
     * from coming back. Dismissing the dialog without pressing the button leaves the flag false.
     */
    private void openHuaweiSettings(DialogInterface dialogInterface, int which) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager","com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
            prefs.edit().putBoolean("protected",true).apply();
        } catch (Exception ex) {
            prefs.edit().putBoolean("protected",true).apply();
        }
    }

    private void onHelpClicked(View view) {
        showHelpDialog();
    }

    /**
     * Stores the new switch state first, then starts or stops the service and shows a three-second
     * banner.
     */
    private void onAutoToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked)
        {
            prefsEditor.putBoolean("auto_insta",true).apply();
            try{
                // The try block keeps a failure while building the prompt from skipping the
                // service start below it.
                if("huawei".equalsIgnoreCase(Build.MANUFACTURER) && ! prefs.getBoolean("protected",false)){
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.huawei_main)
                            .setMessage(R.string.huawei_val)
                            .setPositiveButton(R.string.huawei_set, (dialogInterface, which) -> openHuaweiSettings(dialogInterface, which))
                            .create()
                            .show();
                }}catch (Exception e){
                e.printStackTrace();
            }
            startDownloadService();
            Alerter.create(this).setTitle("Auto downloading service is on")
                    .setBackgroundColorRes(R.color.colorAccent)
                    .setDuration(3000L)
                    .show();
        }
        else
        {
            prefsEditor.putBoolean("auto_insta",false).apply();
            // On API 26 and up, the stop is requested by delivering an intent with action
            // STOP_SERVICE_NOW to the service itself. Older versions call stopService directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Intent service = new Intent(this, Auto_downloader_Service.class);
                service.setAction("STOP_SERVICE_NOW");
                startService(service);
            } else {
                stopService(new Intent(this,Auto_downloader_Service.class));
            }
            Alerter.create(this).setTitle("Auto downloading service is off")
                    .setBackgroundColorRes(R.color.color_bg_main)
                    .setDuration(3000L)
                    .show();
        }
    }

    private void startDownloadService() {
        // API 26+ requires a foreground service
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForegroundService(new Intent(this, Auto_downloader_Service.class));
        }else {
            startService(new Intent(this, Auto_downloader_Service.class));
        }
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so this screen's inflated views get
     * the library's font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_d);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs=getSharedPreferences("Auto_d_servce", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        Switch switchi = findViewById(R.id.switch_insta);
        try {
            // The stored value defaults to true, so with nothing saved the switch shows as on.
            // onCreate itself does not start the service.
            if(!prefs.getBoolean("auto_insta",true)){
                switchi.setChecked(false);
            }else {
                switchi.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached after setChecked, so setting the initial state does not run
        // onAutoToggled.
        switchi.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoToggled(buttonView, isChecked));
        // shows the help dialog
        findViewById(R.id.tvTExt).setOnClickListener(view -> onHelpClicked(view));
    }

    /**
     * Builds a titleless dialog with a transparent window from help_dialog. The button found in
     * the inflated layout dismisses it.
     */
    private void showHelpDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.help_dialog, null);
        dialog.setView(dialogLayout);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The resize waits for the show callback, because the dialog's content, and with it the
        // image view, is only installed once the dialog is shown.
        dialog.setOnShowListener(dialogInterface -> resizeHelpImage(dialog, dialogInterface));
        dialog.show();

        Button dialogButton = dialogLayout.findViewById(R.id.buton_help);
        dialogButton.setOnClickListener(view -> dismissDialog(dialog, view));
    }
}
