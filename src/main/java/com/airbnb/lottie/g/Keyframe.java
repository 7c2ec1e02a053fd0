/*
 * Holds one animation segment: a start and end value, the frames where it begins and ends, and the
 * interpolator that shapes the motion between them. Progress bounds come from the composition's
 * start frame and duration, are computed on first use and then cached, so containsProgress can
 * pick the active segment for an overall progress in [0,1]. The single-value constructor makes a
 * static keyframe with no composition, and that keyframe spans the whole range. The typed getters
 * unbox and cache Float or Integer values, so T must match the getter used.
 */
package com.airbnb.lottie.g;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    private final LottieComposition composition;

    public final T startValue;
    public T endValue;
    public final Interpolator interpolator;
    public final float startFrame;
    public Float endFrame;

    /**
     * Marker values that the typed getters compare against to tell whether a value has been
     * unboxed yet; a real value equal to its marker is unboxed again on every call.
     */
    private float startValueFloat = -3987645.8f;
    private float endValueFloat = -3987645.8f;
    private int startValueInt = 784923401;
    private int endValueInt = 784923401;

    /**
     * Float.MIN_VALUE means the progress has not been computed yet; each one is filled on the
     * first call to its getter.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public PointF pathCp1 = null;
    public PointF pathCp2 = null;

    public Keyframe(LottieComposition composition, T startValue, T endValue,
              Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;

        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * With no composition the progress getters return 0 and 1, and the null interpolator makes
     * isStatic true, so this keyframe covers every progress.
     */
    public Keyframe(final T value) {
        composition = null;
        startValue = value;
        endValue = value;
        interpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    /**
     * The range is half-open, so adjacent keyframes never both match: if one ends at 0.75 and the
     * next starts at 0.75, progress 0.75 belongs only to the second.
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * Get the start progress [0,1] as a ratio of the duration of the animation
     */
    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Maps the frame into composition progress. For example, with getStartFrame() 0,
            // getDurationFrames() 60 and startFrame 30, this gives 0.5.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    /**
     * Get the end progress [0,1] as a ration of the duration of the animation
     */
    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            // A null end frame stretches the keyframe to the end of the animation.
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float durationFrames = endFrame - startFrame;
                float durationProgress = durationFrames / composition.getDurationFrames();
                // End is the start plus the span. For example, start 0.5 with frames 30 to 45 and
                // getDurationFrames() 60 gives 0.5 + 0.25 = 0.75.
                endProgress = getStartProgress() + durationProgress;
            }
        }
        return endProgress;
    }

    public boolean isStatic() {
        return interpolator == null;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3987645.8f) {
            // Throws ClassCastException when T is not Float, and unboxing a null value throws
            // NullPointerException.
            startValueFloat = (Float) startValue;
        }
        return startValueFloat;
    }

    public float getEndValueFloat() {
        if (endValueFloat == -3987645.8f) {
            endValueFloat = (Float) endValue;
        }
        return endValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            startValueInt = (Integer) startValue;
        }
        return startValueInt;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            endValueInt = (Integer) endValue;
        }
        return endValueInt;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
