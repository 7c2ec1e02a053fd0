/*
 * Robolectric unit tests for how a keyframe places its start and end frames on the composition's
 * 0–1 progress, how one-value keyframes behave, how boxed values are read back as float or int,
 * and how a value callback returns either a fixed value or one computed from the frame info. Every
 * frame-based case shares one composition built from minimal JSON with in point 0, out point 60
 * and no layers.
 */
package com.airbnb.lottie.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.value.LottieFrameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyframeTest {
    /** Starts at frame 0 and lasts 60 frames (Lottie takes 0.01 off the last). */
    private final LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(
            "{\"v\":\"5.5.0\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":10,\"h\":10,\"layers\":[]}", null).getValue();

    @Test
    public void progressSpansTheKeyframesFramesEndExcluded() {
        // Frames 30 to 45 of 60 give a start of 30/60 = 0.5 and an end of 0.5 + (45 − 30)/60 =
        // 0.75. The tolerance allows for the shortened duration noted above.
        Keyframe<Float> keyframe = new Keyframe<>(composition, 1f, 2f, null, 30f, 45f);
        assertEquals(0.5f, keyframe.getStartProgress(), 1e-3f);
        assertEquals(0.75f, keyframe.getEndProgress(), 1e-3f);
        // The start is included and the end is excluded: 0.5 and 0.7 are inside, 0.75 and 0.4 are
        // outside.
        assertTrue(keyframe.containsProgress(keyframe.getStartProgress()));
        assertTrue(keyframe.containsProgress(0.7f));
        assertFalse(keyframe.containsProgress(keyframe.getEndProgress()));
        assertFalse(keyframe.containsProgress(0.4f));
        // With a null end frame the keyframe runs to the end of the composition, so its end
        // progress is exactly 1.
        assertEquals(1f, new Keyframe<>(composition, 1f, 2f, null, 30f, null).getEndProgress(), 0f);
    }

    @Test
    public void oneValueKeyframeCoversAllAndIsStatic() {
        // This constructor takes no composition, so the keyframe has no frames to map and covers
        // the whole range from 0 to 1.
        Keyframe<Float> keyframe = new Keyframe<>(3f);
        assertEquals(0f, keyframe.getStartProgress(), 0f);
        assertEquals(1f, keyframe.getEndProgress(), 0f);
        assertTrue(keyframe.containsProgress(0f));
        assertTrue(keyframe.isStatic());
        // A keyframe with an interpolator is not static, even when it spans the whole composition.
        assertFalse(new Keyframe<>(composition, 1f, 2f, new LinearInterpolator(), 0f, 60f).isStatic());
    }

    @Test
    public void valuesUnboxAsFloatOrInt() {
        Keyframe<Float> floats = new Keyframe<>(composition, 1.5f, 2.5f, null, 0f, 60f);
        assertEquals(1.5f, floats.getStartValueFloat(), 0f);
        assertEquals(2.5f, floats.getEndValueFloat(), 0f);
        Keyframe<Integer> ints = new Keyframe<>(composition, 7, 9, null, 0f, 60f);
        assertEquals(7, ints.getStartValueInt());
        assertEquals(9, ints.getEndValueInt());
    }

    @Test
    public void valueCallbackGivesItsValueOrOneComputedFromTheFrame() {
        // A callback built with a value returns that value whatever frame data it receives.
        assertEquals(Float.valueOf(4f), new LottieValueCallback<>(4f).getValue(0f, 60f, 1f, 2f, 0.5f, 0.5f, 0.5f));
        LottieValueCallback<Float> halfway = new LottieValueCallback<Float>() {
            @Override
            public Float getValue(LottieFrameInfo<Float> frameInfo) {
                return frameInfo.getStartValue()
                        + frameInfo.getInterpolatedKeyframeProgress() * (frameInfo.getEndValue() - frameInfo.getStartValue());
            }
        };
        // The sixth argument, 0.5, is the interpolated progress, so the result is 10 + 0.5 × (20 −
        // 10) = 15. Using the linear 0.4 or the overall 0.2 instead would give 14 or 12.
        assertEquals(Float.valueOf(15f), halfway.getValue(0f, 60f, 10f, 20f, 0.4f, 0.5f, 0.2f));
    }
}
