/*
 * Feeds AccelerometerManager readings through Host, with this class as its listener and context,
 * and records each report as a string in one list. The first test steps through the actions point,
 * keep, throw and pause. The second checks that listening starts after the manager is unconfigured
 * and an orientation start found no sensor.
 */
package com.garvario.utils.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvario.samsung.gamepad.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest implements AccelerometerListener {

    private final List<String> calls = new ArrayList<String>();

    @Override
    public void onAccelerationChanged(float x, float y, float z) {
        calls.add("point " + y);
    }

    @Override
    public void onShake(float force) {
        // Rounding to three decimals lets float noise still match "throw 3.0": 2.9999998 gives
        // Math.round(2999.9998) = 3000, printed as 3.0.
        calls.add("throw " + Math.round(force * 1000) / 1000f);
    }

    @Override
    public Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    private static void reading(long millis, float y, float z) {
        // The time goes to Host.tilt in nanoseconds, so reading(1250, ...) stamps 1,250,000,000.
        Host.tilt(millis * 1_000_000L, 0f, y, z);
    }

    @Test
    public void actionCyclePointKeepThrowPause() {
        Host.addAccelerometer();
        AccelerometerManager.configure(this);
        AccelerometerManager.startListening(this);

        AccelerometerManager.setAction("point");
        reading(1000, 0f, 0f); // starts the clock
        reading(1249, 0f, 0f); // under 250 ms: no point
        reading(1250, 3f, 0f);

        AccelerometerManager.setAction("keep");
        reading(1350, 0f, 10f); // 10 m/s² for 0.1 s: 1.0
        reading(1360, 0f, 10f); // 0.1, under the threshold 0.3: not counted
        reading(1560, 0f, 10f); // 10 m/s² for 0.2 s: 2.0
        AccelerometerManager.setAction("throw");
        reading(1600, 0f, 0f);
        // By here the throw has reported the 1.0 + 2.0 kept above, and the manager has set itself
        // to pause.
        assertEquals("pause", AccelerometerManager.getAction());
        reading(2000, 0f, 0f); // paused: nothing

        // A throw with no shake in between goes at a gentle 0.5.
        AccelerometerManager.setAction("keep");
        AccelerometerManager.setAction("throw");
        reading(2100, 0f, 0f);

        assertEquals(Arrays.asList("point 3.0", "throw 3.0", "throw 0.5"), calls);
    }

    @Test
    public void aListenerStartsWithoutConfigureBeforeIt() {
        Host.addAccelerometer();
        // The manager is reached through static calls, so it may still be listening and configured
        // from the other test; both are undone first.
        AccelerometerManager.stopListening();
        AccelerometerManager.configure((AccelerometerListener) null);

        AccelerometerManager.startOrientationListening(this); // the phone has no orientation sensor
        AccelerometerManager.startListening(this);
        assertTrue(AccelerometerManager.isListening());
    }
}
