// Stand-in for the alert banner library behind com.a.a.b, which no registry here serves.
package com.a.a;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner over the top of an activity's content that hides itself after a while.
 */
public class b {
    private final Activity activity;
    private String title;
    private String text;
    private int backgroundColorRes;
    private long durationMs;
    private Runnable onHide;

    private b(Activity activity) {
        this.activity = activity;
    }

    public static b a(Activity activity) {
        return new b(activity);
    }

    /** Sets the title. */
    public b a(String title) {
        this.title = title;
        return this;
    }

    /** Sets the text under the title. */
    public b b(String text) {
        this.text = text;
        return this;
    }

    /** Sets the background colour resource. */
    public b a(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
        return this;
    }

    /** Sets how long it shows, in ms. */
    public b a(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    /** Sets what runs when it hides. */
    public b a(Runnable onHide) {
        this.onHide = onHide;
        return this;
    }

    /** Shows it for its duration, then hides it. */
    public void a() {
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
