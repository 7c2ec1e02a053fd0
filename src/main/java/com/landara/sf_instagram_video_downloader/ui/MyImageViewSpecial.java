/*
 * ImageView whose height follows its drawable's aspect ratio at the width it is offered; without a
 * drawable it measures like a normal ImageView.
 */
package com.landara.sf_instagram_video_downloader.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageViewSpecial extends ImageView {

    public MyImageViewSpecial(Context context) {
        super(context);
    }

    public MyImageViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageViewSpecial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math truncates: a width of 1000 with a 300×200 drawable gives 1000 × 200 /
            // 300 = 666.
            int h = w * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(w, h);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
