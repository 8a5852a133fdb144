/*
 * Walks the Intro slides with the next button, the numbered dot buttons and synthetic swipes,
 * reading currentimageindex after each step. Indexes run from 1 to 5. Next on slide 5 opens
 * HomeScreen and finishes, unless the intro was started with FROM_INFO, in which case it only
 * finishes.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest extends AppTestSupport {

    /** A quick horizontal drag on the slide, as a finger would make it. */
    static void swipe(View view, float fromX, float toX) {
        // All events share the down time t, and event times step by 10 ms. For a drag from 300 to
        // 20, the moves land at x 230, 160, 90 and 20, all at y 100, and the up event at t + 50
        // ends the drag at 20.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void nextDotsAndSwipesMoveThroughTheSlidesThenHome() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        View next = intro.findViewById(R.id.wtBtn);
        next.performClick();
        assertEquals(2, intro.currentimageindex);
        intro.findViewById(R.id.wtBtn4).performClick();
        assertEquals(4, intro.currentimageindex);
        intro.findViewById(R.id.wtBtn1).performClick();
        assertEquals(1, intro.currentimageindex);
        View slide = intro.findViewById(R.id.wtImageView1);
        // Dragging right to left advances from 1 to 2; dragging left to right goes back.
        swipe(slide, 300, 20);
        assertEquals(2, intro.currentimageindex);
        swipe(slide, 20, 300);
        assertEquals(1, intro.currentimageindex);
        // A backward swipe on slide 1 must leave the index at 1 rather than wrap around or drop to
        // 0.
        swipe(slide, 20, 300);
        assertEquals("no slide before the first", 1, intro.currentimageindex);
        // Four clicks from slide 1 reach slide 5; the fifth click is the one that leaves the
        // intro.
        for (int i = 0; i < 4; i++)
            next.performClick();
        assertEquals(5, intro.currentimageindex);
        next.performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void fromInfoTheLastSlideReturnsThere() {
        Intent fromInfo = new Intent().putExtra(InfoScreen.FROM_INFO, true);
        Intro intro = Robolectric.buildActivity(Intro.class, fromInfo).setup().get();
        // Dot 5 jumps straight to the last slide, so one click on next ends the intro.
        intro.findViewById(R.id.wtBtn5).performClick();
        intro.findViewById(R.id.wtBtn).performClick();
        assertTrue(intro.isFinishing());
        // A null intent confirms that the return to the info screen happens by finishing alone,
        // with no new activity started.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }
}
