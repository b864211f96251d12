/*
 * Robolectric tests of the gamepad screen. Its five keys post directions to Host.tv, and back
 * disconnects. Each report from the TV opens the matching screen with the game, host, device and
 * name passed on. A screen that goes off and on reconnects and keeps following the TV. The last
 * test drives the polling service directly to check that two starts followed by a destroy leave no
 * ticks. Helpers open a gamepad, follow a report to the screen it opens, and count answered polls
 * from the log.
 */
package com.garvario.samsung.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.garvario.utils.SmartTVConnect;
import com.garvario.utils.services.SmartTVService;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import tv.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamepadActivityTest {

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Builds and fully sets up the screen from the same extras the app sends, without connecting
     * first.
     */
    private static GamepadActivity open(String appID) {
        return Robolectric.buildActivity(GamepadActivity.class, Host.intent(GamepadActivity.class, appID)).setup().get();
    }

    @Test
    public void keysReachTheTvAndBackDisconnects() {
        GamepadActivity pad = open(Host.DART);
        // Not connected yet: the TV refuses the first key with 401, and the app reconnects and posts again.
        assertFalse(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));

        // Clicked in this order, the keys must arrive as left, right, up, down and enter, so the
        // start key posts enter.
        for (int key : new int[] {R.id.keyLeft, R.id.keyRight, R.id.keyUp, R.id.keyDown, R.id.keyStart}) {
            pad.findViewById(key).performClick();
        }

        assertEquals(Arrays.asList("{\"direction\":\"left\"}", "{\"direction\":\"right\"}", "{\"direction\":\"up\"}",
                "{\"direction\":\"down\"}", "{\"direction\":\"enter\"}"), Host.tv.received);
        pad.onBackPressed();
        assertTrue(pad.isFinishing());
        // Back both finishes the screen and leaves this game and device disconnected on the TV.
        assertFalse(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));
    }

    /** Opens the gamepad connected to the TV, which then reports; gives the screen the gamepad opens. */
    private static Intent follow(String appID, String report) {
        GamepadActivity pad = open(appID);
        // connect is asserted to return 1 before the report is made, so the report reaches a
        // connected gamepad.
        assertEquals(1, SmartTVConnect.connect("test"));
        Host.tv.report(report);
        Host.until(pad::isFinishing);
        // This is null when the report opens nothing, as for main and TERMINATED below.
        return shadowOf(pad).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, String appID, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(appID, next.getStringExtra("appID"));
        assertEquals(TvStandIn.HOST, next.getStringExtra("host"));
        assertEquals(Host.DEVICE_ID, next.getStringExtra("deviceId"));
        assertEquals("Ann", next.getStringExtra("deviceName"));
    }

    /** The polls whose answer the app has read, as SmartTVConnect logs them. */
    private static long polls() {
        // Counts the log entries under the SmartTVConnect tag that start with receiveMessage; the
        // log is read again on each call, so the count grows as polls are answered.
        return ShadowLog.getLogsForTag("SmartTVConnect").stream().filter(log -> log.msg.startsWith("receiveMessage")).count();
    }

    @Test
    public void afterTheScreenGoesOffAndOnTheGamepadReconnectsAndFollowsTheTv() {
        ActivityController<GamepadActivity> controller = Robolectric.buildActivity(GamepadActivity.class,
                Host.intent(GamepadActivity.class, Host.DART)).setup();
        assertEquals(1, SmartTVConnect.connect("test"));
        // Two polls read: the gamepad follows the TV when the screen goes off.
        Host.until(() -> polls() >= 2);
        // Pausing and stopping is how the screen going off reaches the activity, and the TV must
        // then see this device disconnected.
        controller.pause().stop();
        assertFalse(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));
        // Restart and resume bring the screen back, and until runs the restarted polling until the
        // TV sees the device again.
        controller.restart().resume();
        Host.until(() -> Host.tv.isConnected(Host.DART, Host.DEVICE_ID));

        Host.tv.report("{\"message\":\"play\",\"has_gage\":1}");
        GamepadActivity pad = controller.get();
        Host.until(pad::isFinishing);
        assertOpens(DartsShowActivity.class, Host.DART, shadowOf(pad).getNextStartedActivity());
    }

    @Test
    public void followsTheScreensTheTvReports() {
        Intent darts = follow(Host.DART, "{\"message\":\"play\",\"has_gage\":0}");
        assertOpens(DartsShowActivity.class, Host.DART, darts);
        // has_gage is passed on from the report, so 0 stays 0.
        assertEquals(0, darts.getIntExtra("has_gage", -1));

        Intent speedUp = follow(Host.SPEEDUP, "{\"message\":\"play\"}");
        assertOpens(SpeedUpActivity.class, Host.SPEEDUP, speedUp);
        // With no has_gage in the report, the next screen still gets 1, and the -1 default shows
        // that the value was set.
        assertEquals(1, speedUp.getIntExtra("has_gage", -1));

        assertOpens(SaveScoreActivity.class, Host.DART, follow(Host.DART, "{\"message\":\"save_screen\"}"));
        assertOpens(ListNetworkActivity.class, Host.DART, follow(Host.DART, "{\"message\":\"dis\"}"));

        // Both a main message and a TERMINATED status end the gamepad with no next screen and a
        // disconnect.
        for (String end : new String[] {"{\"message\":\"main\"}", "{\"Status\":\"TERMINATED\"}"}) {
            assertNull(follow(Host.DART, end));
            assertFalse(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));
        }
    }

    @Test
    public void thePollingServiceStartedTwiceStopsTickingWhenDestroyed() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // The service reports ticks to a Messenger whose handler runs on the main looper and only
        // counts them.
        Intent start = new Intent(Host.app(), SmartTVService.class).putExtra("interval", 20).putExtra("delay", 0)
                .putExtra("handler", new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        ticks.incrementAndGet();
                    }
                }));
        ServiceController<SmartTVService> service = Robolectric.buildService(SmartTVService.class, start).create()
                .startCommand(0, 1).startCommand(0, 2);
        Host.until(() -> ticks.get() > 0);

        service.destroy();
        // The first sleep and idle let ticks already queued before destroy be handled, and the
        // reset discards them; the 200 ms wait that follows must then bring none.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ticks.set(0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ticks.get());
    }
}
