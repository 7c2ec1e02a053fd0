// Stand-in for Tapadoo's Alerter, which no registry here serves.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner over the top of an activity's content that hides itself after a while.
 */
public class Alerter {
    private final Activity activity;
    private String title;
    private String text;
    private int backgroundColorRes;
    /**
     * Stays 0 unless set, so the banner hides at once. Alerter defaults to 3000 ms.
     */
    private long durationMs;
    private Runnable onHide;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Sets the title. */
    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Sets the text under the title. */
    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    /** Sets the background colour resource. */
    public Alerter setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
        return this;
    }

    /** Sets how long it shows, in ms. */
    public Alerter setDuration(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    /** Sets what runs when it hides. */
    public Alerter setOnHideListener(Runnable onHide) {
        this.onHide = onHide;
        return this;
    }

    /** Shows it for its duration, then hides it. */
    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView banner = new TextView(activity);
        banner.setText(text == null ? title : title + "\n" + text);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(activity.getColor(backgroundColorRes));
        banner.setPadding(32, 32, 32, 32);
        content.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner.postDelayed(() -> {
            content.removeView(banner);
            if (onHide != null) {
                onHide.run();
            }
        }, durationMs);
    }
}
