/*
 * Sets up a TransitionRenderer for two slides over 6000 ms with a POP transition. It then checks
 * which times fall inside the transition window, which segment a time belongs to, and the scale
 * value animated on the object passed as the previous frame across the cut.
 */
package com.bravonex.videolib.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.a.h;

/** A slideshow transition animates the front slide over the window around each cut. */
@RunWith(RobolectricTestRunner.class)
public class TransitionRendererTest {

    @Test
    public void popScalesTheFrontSlideInAcrossTheCut() {
        TransitionRenderer renderer = new TransitionRenderer(RuntimeEnvironment.getApplication());
        h front = new h();
        renderer.setPrevFrame(front);
        renderer.setExtraFrames(new h());
        renderer.setNextFrame(new h());
        renderer.setTotalDuration(6000);
        renderer.setFrameCount(2);
        renderer.setTransitionType(TransitionType.POP);
        // prepare() is called after every setter, so the timings checked below come from these
        // values.
        renderer.prepare();

        // two slides of 3000 ms; the cut at 3000 gets a window of 3000 / 8 on each side
        assertFalse(renderer.isInTransition(1000));
        assertTrue(renderer.isInTransition(3000));
        // With 3000 ms slides, time 2000 falls in segment 0 and time 4000 in segment 1.
        assertEquals(0, renderer.getSegmentIndex(2000, true));
        assertEquals(1, renderer.getSegmentIndex(4000, true));

        // The window runs from 3000 - 375 = 2625 to 3000 + 375 = 3375. The scale is 0 at its
        // start, 0.5 at the cut and 1 at its end.
        renderer.getFrameAt(2625);
        assertEquals(0f, front.getAnimatedValue(h.VALUE_SCALE), 0.001f);
        renderer.getFrameAt(3000);
        assertEquals(0.5f, front.getAnimatedValue(h.VALUE_SCALE), 0.001f);
        renderer.getFrameAt(3375);
        assertEquals(1f, front.getAnimatedValue(h.VALUE_SCALE), 0.001f);
    }
}
