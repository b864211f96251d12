/*
 * Robolectric tests of the darts screen against Host.tv. Tilt readings become point messages, and
 * holding the control turns acceleration into one throw with a velocity. An end report returns to
 * the gamepad with the same game, device and name. Pausing stops tilt and polling until the screen
 * resumes, and back asks before leaving. Each test registers an accelerometer before setup, so the
 * screen can listen from the start.
 */
package com.garvario.samsung.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garvario.utils.SmartTVConnect;
import com.garvario.utils.sensor.AccelerometerManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DartsShowActivityTest {

    private ActivityController<DartsShowActivity> controller;
    private DartsShowActivity darts;

    @Before
    public void start() throws Exception {
        Host.start();
        Host.addAccelerometer();
        controller = Robolectric.buildActivity(DartsShowActivity.class, Host.intent(DartsShowActivity.class, Host.DART))
                .setup();
        darts = controller.get();
    }

    @After
    public void stop() {
        Host.stop();
    }

    @Test
    public void tiltPointsThrowSendsItsVelocityAndEndReturnsToTheGamepad() throws Exception {
        Host.tilt(1_000_000_000L, 1f, 1f, 1f); // starts the clock
        Host.tilt(1_100_000_000L, 1f, 1f, 1f);
        Host.tilt(1_300_000_000L, 1.5f, -0.25f, 9.75f);
        Host.tilt(1_400_000_000L, 1f, 1f, 1f);
        // Of the four readings, only the one at 1.3 s reaches the TV as a point, and its x, y and
        // pitch arrive exactly as given.
        assertEquals(Arrays.asList("{\"direction\":\"point\",\"x\":1.5,\"y\":-0.25,\"pitch\":9.75}"), Host.tv.received);

        View control = darts.findViewById(R.id.ic_setting_dartsshowcontrol);
        Host.touch(control, MotionEvent.ACTION_DOWN);
        Host.tilt(1_500_000_000L, 0f, 0f, 20f); // 20 m/s² for 0.2 s
        Host.tilt(1_600_000_000L, 0f, 0f, 20f); // and for 0.1 s
        Host.touch(control, MotionEvent.ACTION_UP);
        Host.tilt(1_700_000_000L, 0f, 0f, 0f);
        // The throw is the second message: 20 × 0.2 + 20 × 0.1 = 6.0. No further message follows
        // the release.
        JSONObject thrown = new JSONObject(Host.tv.received.get(1));
        assertEquals("throw", thrown.getString("direction"));
        assertEquals(6.0, thrown.getDouble("velocity"), 1e-4);
        assertEquals(2, Host.tv.received.size());

        Host.tv.report("{\"message\":\"end\"}");
        // The end report is only read when a poll runs, so until has to keep turning the looper
        // and running the services until the screen finishes.
        Host.until(darts::isFinishing);
        assertFalse(AccelerometerManager.isListening());
        Intent gamepad = shadowOf(darts).getNextStartedActivity();
        assertEquals(GamepadActivity.class.getName(), gamepad.getComponent().getClassName());
        assertEquals(Host.DART, gamepad.getStringExtra("appID"));
        assertEquals(Host.DEVICE_ID, gamepad.getStringExtra("deviceId"));
        assertEquals("Ann", gamepad.getStringExtra("deviceName"));
    }

    @Test
    public void leavingBeforeTheTvFirstAnswersStopsTiltAndPollingUntilItComesBack() {
        // Only until and stop run the services the screen started, and neither has run yet, so the
        // TV has answered no poll when the screen pauses.
        assertEquals(1, SmartTVConnect.connect("test"));
        controller.pause();
        assertFalse(AccelerometerManager.isListening());
        assertFalse(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));

        controller.resume();
        assertTrue(AccelerometerManager.isListening());
        // Reconnecting needs the polling service the resumed screen starts, and until is what runs
        // it.
        Host.until(() -> Host.tv.isConnected(Host.DART, Host.DEVICE_ID));
    }

    @Test
    public void backAsksAndYesLeaves() {
        // Back alone only shows a dialog; the screen finishes after its positive button and one
        // turn of the main looper.
        darts.onBackPressed();
        assertFalse(darts.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(darts.isFinishing());
    }
}
