package com.garvario.samsung.gamepad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.garvario.utils.SmartTVConnect;
import com.garvario.utils.Util;
import com.garvario.utils.sensor.AccelerometerManager;
import com.garvario.utils.services.SmartTVService;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import tv.TvStandIn;

/**
 * Does for the tests what a phone does and Robolectric leaves to them: the ANDROID_ID, an
 * accelerometer, running the services the app starts and stopping those it stops, turning the main
 * looper. The TV is the stand-in.
 */
public final class Host {

    /** The ANDROID_ID, as SmartTVConnect sends it. */
    static final String DEVICE_ID = "C0FFEE";
    static final String DART = Util.GAMEID.DART.getId();
    static final String SPEEDUP = Util.GAMEID.SPEEDUP.getId();

    static TvStandIn tv;
    private static ServiceController<SmartTVService> service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void start() throws IOException {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID.toLowerCase());
        tv = TvStandIn.start("Living room");
    }

    static void stop() {
        SmartTVConnect.stopSmartConnect();
        AccelerometerManager.stopListening();
        runServices();
        if (service != null) {
            service.destroy();
            service = null;
        }
        tv.stop();
    }

    /** The intent that opens a screen as the app does: the game, the TV and the player's name. */
    static Intent intent(Class<?> screen, String appID) {
        return new Intent(app(), screen).putExtra("appID", appID).putExtra("host", TvStandIn.HOST)
                .putExtra("deviceName", "Ann");
    }

    /** Turns the main looper and runs the app's services until the condition holds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void runServices() {
        ShadowApplication host = shadowOf(app());
        if (host.getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        Intent started = host.getNextStartedService();
        if (started != null) {
            service = Robolectric.buildService(SmartTVService.class, started).create().startCommand(0, 1);
        }
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
    }

    public static void addAccelerometer() {
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** One accelerometer reading at a time of the sensor's clock. */
    public static void tilt(long nanos, float x, float y, float z) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setTimestamp(nanos)
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
}
