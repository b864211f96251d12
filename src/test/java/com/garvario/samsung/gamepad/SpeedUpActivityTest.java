/*
 * Robolectric tests of the SpeedUp screen: sideways tilt becomes control messages, the pedal sends
 * down and up when has_gage is set, and an end report returns to the gamepad. Without has_gage the
 * pedal is hidden and back asks before leaving.
 */
package com.garvario.samsung.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeedUpActivityTest {

    @Before
    public void start() throws Exception {
        Host.start();
        Host.addAccelerometer();
    }

    @After
    public void stop() {
        Host.stop();
    }

    @Test
    public void tiltSteersThePedalPressesAndEndReturnsToTheGamepad() {
        SpeedUpActivity car = Robolectric.buildActivity(SpeedUpActivity.class,
                Host.intent(SpeedUpActivity.class, Host.SPEEDUP).putExtra("has_gage", 1)).setup().get();
        Host.tilt(1_000_000_000L, 0f, 0f, 9.8f); // starts the clock
        float[] steering = {2.5f, 2f, 0.3f, 0f, -1f, -2f, -2.5f};
        for (int i = 0; i < steering.length; i++) {
            // Readings come 0.3 s apart, with gravity on z and the steering value on y.
            Host.tilt(1_000_000_000L + (i + 1) * 300_000_000L, 0f, steering[i], 9.8f);
        }
        View pedal = car.findViewById(R.id.accelerator);
        assertEquals(View.VISIBLE, pedal.getVisibility());
        Host.touch(pedal, MotionEvent.ACTION_DOWN);
        Host.touch(pedal, MotionEvent.ACTION_UP);

        // Each of the seven readings gives one message: 2.5 and 2 give right, 0.3 gives rightup, 0
        // and -1 give leftup, and -2 and -2.5 give left; the pedal's down and up follow.
        assertEquals(Arrays.asList("{\"control\":\"right\"}", "{\"control\":\"right\"}", "{\"control\":\"rightup\"}",
                "{\"control\":\"leftup\"}", "{\"control\":\"leftup\"}", "{\"control\":\"left\"}", "{\"control\":\"left\"}",
                "{\"pedal\":\"down\"}", "{\"pedal\":\"up\"}"), Host.tv.received);

        Host.tv.report("{\"message\":\"end\"}");
        Host.until(car::isFinishing);
        assertEquals(GamepadActivity.class.getName(),
                shadowOf(car).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutHasGageThePedalIsHiddenAndBackAsksBeforeLeaving() {
        SpeedUpActivity car = Robolectric.buildActivity(SpeedUpActivity.class,
                Host.intent(SpeedUpActivity.class, Host.SPEEDUP)).setup().get();
        // Without has_gage the pedal is invisible but still keeps its place in the layout.
        assertEquals(View.INVISIBLE, car.findViewById(R.id.accelerator).getVisibility());

        // Back only shows a dialog; the positive button and a turn of the looper finish the
        // screen.
        car.onBackPressed();
        assertFalse(car.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(car.isFinishing());
    }
}
