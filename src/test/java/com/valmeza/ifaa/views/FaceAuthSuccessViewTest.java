/*
 * Checks under Robolectric that FaceAuthSuccessView, attached to a bare activity, calls its
 * success listener once per startSuccessAnimation(0) run, and that after two runs its private
 * radius and tickLength2 fields read 130 and 65.
 */
package com.valmeza.ifaa.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceAuthSuccessViewTest {

    @Test
    public void successAnimationRunsToItsEndOncePerRun() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceAuthSuccessView view = new FaceAuthSuccessView(activity);
        activity.setContentView(view);
        AtomicInteger calls = new AtomicInteger();
        view.setSuccessListener(calls::incrementAndGet);

        view.startSuccessAnimation(0);
        // The main looper is paused under Robolectric, so advancing its clock 600 ms runs the
        // frames due by then; the count assumes one run ends within that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        assertEquals(1, calls.get());
        // A second run on the same view must fire the listener again, so the count becomes 2.
        view.startSuccessAnimation(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(2, calls.get());
        Field radius = FaceAuthSuccessView.class.getDeclaredField("radius");
        radius.setAccessible(true);
        assertEquals(130f, radius.getFloat(view), 0f);
        // tickLength2 is read with get() and a Float cast, which works whether the field is
        // declared float or Float.
        Field tick = FaceAuthSuccessView.class.getDeclaredField("tickLength2");
        tick.setAccessible(true);
        assertEquals(65f, (Float) tick.get(view), 0f);
    }
}
