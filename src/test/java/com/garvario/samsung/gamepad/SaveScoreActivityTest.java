/*
 * Robolectric tests of the save-score form: its fields and buttons send save_score messages to
 * Host.tv, a play report opens the darts screen, and a TERMINATED status ends the form and
 * disconnects.
 */
package com.garvario.samsung.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garvario.utils.SmartTVConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SaveScoreActivityTest {

    private ActivityController<SaveScoreActivity> controller;
    private SaveScoreActivity form;

    @Before
    public void start() throws Exception {
        Host.start();
        // The form opens with has_gage 1, but the play report below sets 0 for the next screen.
        controller = Robolectric.buildActivity(SaveScoreActivity.class,
                Host.intent(SaveScoreActivity.class, Host.DART).putExtra("has_gage", 1)).setup();
        form = controller.get();
    }

    @After
    public void stop() {
        Host.stop();
    }

    @Test
    public void fieldsAndButtonsSendSaveScoreAndPlayOpensAGameThatReachesTheTv() throws Exception {
        ((EditText) form.findViewById(R.id.txtName)).setText("Ann \"Ace\"");
        // The last five messages must be the name with its text, then an email with empty text
        // once focus moves, then one per button in click order.
        form.findViewById(R.id.txtEmail).requestFocus();
        for (int button : new int[] {R.id.btnSave, R.id.btnPlayAgain, R.id.btnExit}) {
            form.findViewById(button).performClick();
        }

        List<String> sent = new ArrayList<String>();
        for (String body : Host.tv.received) {
            // Parsing each body back checks that the quotes in the name survive as JSON, so the
            // text comes back exactly as typed.
            JSONObject message = new JSONObject(body);
            assertEquals("save_score", message.getString("direction"));
            sent.add(message.getString("focus") + (message.has("text") ? "=" + message.getString("text") : ""));
        }
        // Earlier messages are allowed; only the last five are compared.
        assertEquals(Arrays.asList("name=Ann \"Ace\"", "email=", "save", "play_again", "exit"),
                sent.subList(sent.size() - 5, sent.size()));

        Host.tv.report("{\"message\":\"play\",\"has_gage\":0}");
        Host.until(form::isFinishing);
        Intent darts = shadowOf(form).getNextStartedActivity();
        assertEquals(DartsShowActivity.class.getName(), darts.getComponent().getClassName());
        assertEquals(Host.DART, darts.getStringExtra("appID"));
        // The play report's has_gage 0 replaces the 1 the form was opened with.
        assertEquals(0, darts.getIntExtra("has_gage", -1));
        assertEquals("Ann", darts.getStringExtra("deviceName"));

        // In Android's order: the form pauses, the game screen opens, and only then is the form destroyed.
        controller.pause();
        // The game screen needs an accelerometer, and this test's setup didn't add one.
        Host.addAccelerometer();
        Robolectric.buildActivity(DartsShowActivity.class, darts).setup();
        controller.stop().destroy();
        // Both tilts, at 100.0 s and 100.3 s, come after the form is destroyed, and the last
        // message must still be a point, so tearing down the form did not stop the game screen's
        // reports.
        Host.tilt(100_000_000_000L, 1f, 2f, 3f);
        Host.tilt(100_300_000_000L, 1f, 2f, 3f);
        String last = Host.tv.received.get(Host.tv.received.size() - 1);
        assertEquals("point", new JSONObject(last).getString("direction"));
    }

    @Test
    public void aTerminatedGameEndsTheForm() {
        assertEquals(1, SmartTVConnect.connect("test"));
        // TERMINATED ends the form with no next screen and leaves this device disconnected on the
        // TV.
        Host.tv.report("{\"Status\":\"TERMINATED\"}");
        Host.until(form::isFinishing);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));
    }
}
