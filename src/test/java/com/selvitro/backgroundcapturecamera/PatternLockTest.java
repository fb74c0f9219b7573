package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The pattern lock: a pattern drawn on the dot grid in Create is stored; Validate accepts the same pattern and
 * refuses another one.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    private static ptLockValidateActivity open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ptLockValidateActivity.class)
                .setAction("com.selvitro.backgroundcapturecamera.action." + action);
        return Robolectric.buildActivity(ptLockValidateActivity.class, intent).setup().get();
    }

    /** Drags a finger over the centres of the given dots (numbered row * 3 + column). */
    private static void draw(PtLockView view, int... dots) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = view.getWidth() * (dots[i] % 3 + 0.5f) / 3, y = view.getHeight() * (dots[i] / 3 + 0.5f) / 3;
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createdPatternIsStoredAndValidateChecksIt() {
        ptLockValidateActivity create = open("Create");
        assertTrue(create.ptLockView.getWidth() > 0);
        draw(create.ptLockView, 0, 4, 8, 5);
        assertEquals("0485", PreferenceManager.getDefaultSharedPreferences(create)
                .getString(create.getString(R.string.lockString), null));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("Created", shadowOf(create).getResultIntent().getStringExtra("result"));
        assertTrue(create.isFinishing());

        ptLockValidateActivity validate = open("Validate");
        draw(validate.ptLockView, 0, 4, 8, 7);
        assertFalse(validate.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(validate).getResultCode());
        draw(validate.ptLockView, 0, 4, 8, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
        assertTrue(validate.isFinishing());
    }
}
