/*
 * Supplies the value of an animated property: the final getValue packs its arguments into one
 * reused frame info and passes it to the overridable getValue, which by default returns the value
 * given at construction.
 */
package com.airbnb.lottie.g;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class LottieValueCallback<T> {
    private BaseKeyframeAnimation<?, ?> animation;

    private final LottieFrameInfo<T> frameInfo = new LottieFrameInfo<>();
    protected T value = null;

    public LottieValueCallback() { }

    public LottieValueCallback(T value) {
        this.value = value;
    }

    public final T getValue(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValue(frameInfo.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }

    /**
     * Subclasses override this to compute a value for each frame; the same frame info object is
     * refilled on every call.
     */
    public T getValue(LottieFrameInfo<T> frameInfo) {
        return value;
    }

    public final void setAnimation(BaseKeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }
}
