/*
 * Robolectric tests of the device list. It finds Host.tv over UPnP and shows its name and address,
 * and refresh clears the list and searches again. A device whose description can't be fetched
 * gives a discovery-failed toast. A name typed in the row's dialog connects and opens the gamepad.
 * A blank name does nothing, and a TV that is gone or answers without HTTP gives the
 * cannot-connect dialog after a progress dialog. Setup binds the UPnP service, so the list can
 * search as soon as it opens.
 */
package com.garvario.samsung.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;

import tv.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class ListNetworkActivityTest {

    private ListNetworkActivity list;

    @Before
    public void start() throws Exception {
        Host.start();
        // Android hands the bound UPnP service's binder to the app.
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), AndroidUpnpServiceImpl.class),
                Robolectric.buildService(AndroidUpnpServiceImpl.class).create().get().onBind(null));
    }

    @After
    public void stop() {
        Host.stop();
    }

    private void open() {
        // Only the game's app ID is passed, as MainActivity does; the host and name come from the
        // list.
        Intent intent = new Intent(Host.app(), ListNetworkActivity.class).putExtra("appID", Host.DART);
        list = Robolectric.buildActivity(ListNetworkActivity.class, intent).setup().get();
    }

    private String row(int view) {
        // Inflates row 0 fresh from the adapter and reads one of its text views, so callers check
        // getCount first to be sure the row exists.
        return ((TextView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(view)).getText().toString();
    }

    private boolean showsTheTv() {
        return list.getListAdapter().getCount() == 1 && row(R.id.txtFriendlyName).equals("Living room");
    }

    @Test
    public void listsTheTvAndSearchesAgainOnRefresh() {
        open();
        Host.until(this::showsTheTv);
        assertEquals(TvStandIn.HOST, row(R.id.txtHostIP));
        TextView loading = list.findViewById(R.id.txt_device_loading);
        // Once the TV is shown the loading text is empty; refresh empties the list and sets the
        // loading string at once, before any new answer.
        assertEquals("", loading.getText().toString());

        list.findViewById(R.id.btnRefresh).performClick();
        assertEquals(0, list.getListAdapter().getCount());
        assertEquals(list.getString(R.string.loading), loading.getText().toString());
        Host.until(this::showsTheTv);
    }

    @Test
    public void aDescriptionThatCantBeReadGivesDiscoveryFailed() throws Exception {
        // A device that answers the search with a description the TV doesn't serve.
        String tvSearch = System.getProperty(ControlPoint.SEARCH_ADDRESS);
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Points the app's search at a loopback UDP socket on the TV's host, so this socket
            // gets the search in place of the TV.
            System.setProperty(ControlPoint.SEARCH_ADDRESS, TvStandIn.HOST + ":" + device.getLocalPort());
            open();
            DatagramPacket search = new DatagramPacket(new byte[4096], 4096);
            device.setSoTimeout(10000);
            // Waits up to 10 s for the search datagram; its sender address is where the reply
            // goes.
            device.receive(search);
            // The reply is a 200 answer whose LOCATION names a description the TV's HTTP server
            // doesn't have, with the device type as ST and within the USN.
            byte[] answer = ("HTTP/1.1 200 OK\r\nLOCATION: http://" + TvStandIn.HOST + "/missing.xml\r\nST: "
                    + TvStandIn.DEVICE_TYPE + "\r\nUSN: uuid:broken::" + TvStandIn.DEVICE_TYPE + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8);
            device.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));

            // The failure shows only as a toast; its text names the URL and starts with the
            // FileNotFoundException that reading the missing description gives.
            Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                    "Discovery failed of 'http://" + TvStandIn.HOST + "/missing.xml': java.io.FileNotFoundException"));
            shadowOf(Looper.getMainLooper()).idle();
            // After another turn of the looper the list is still empty, because the broken device
            // never became a row.
            assertEquals(0, list.getListAdapter().getCount());
        } finally {
            // Puts the search address back for the tests that follow.
            System.setProperty(ControlPoint.SEARCH_ADDRESS, tvSearch);
        }
    }

    private void tapTheTvAndEnter(String name) {
        // Tapping row 0 opens a dialog whose view is the EditText for the player's name.
        list.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work only runs when the main looper turns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean cantConnect() {
        // String.valueOf gives "null" for a dialog with no message, so this stays false until the
        // cannot-connect message appears.
        return "Cannot connect to Smart TV.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void aNameConnectsAndOpensTheGamepad() {
        open();
        Host.until(this::showsTheTv);

        tapTheTvAndEnter("Ann");
        // Connecting isn't done within the looper turn, so until waits for the list to finish.
        Host.until(list::isFinishing);

        Intent gamepad = shadowOf(list).getNextStartedActivity();
        assertEquals(GamepadActivity.class.getName(), gamepad.getComponent().getClassName());
        assertEquals(Host.DART, gamepad.getStringExtra("appID"));
        assertEquals(TvStandIn.HOST, gamepad.getStringExtra("host"));
        assertEquals(Host.DEVICE_ID, gamepad.getStringExtra("deviceId"));
        assertEquals("Ann", gamepad.getStringExtra("deviceName"));
        // Once the gamepad opens, the TV counts this game and device as connected.
        assertTrue(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));
    }

    @Test
    public void anEmptyNameDoesNothingAndASilentTvCantBeConnected() {
        open();
        Host.until(this::showsTheTv);

        // A name made only of spaces and a newline counts as empty: no screen opens and the TV
        // sees no connection.
        tapTheTvAndEnter(" \n ");
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(Host.tv.isConnected(Host.DART, Host.DEVICE_ID));

        // With the TV stopped, a real name leads to the cannot-connect dialog and still no screen.
        Host.tv.stop();
        tapTheTvAndEnter("Ann");
        Host.until(ListNetworkActivityTest::cantConnect);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void whileATvIsAskedTheProgressShowsAndOneThatDoesntAnswerHttpCantBeConnected() throws Exception {
        open();
        Host.until(this::showsTheTv);
        Host.tv.stop();
        CountDownLatch asked = new CountDownLatch(1);
        // Takes the TV's host and HTTP port, freed by stop, so the app's request reaches this
        // socket instead.
        try (ServerSocket tv = new ServerSocket(TvStandIn.HTTP_PORT, 50, InetAddress.getByName(TvStandIn.HOST))) {
            // The thread ends when the server socket closes at the end of the try, since accept
            // then throws into the empty catch.
            new Thread(() -> {
                try {
                    asked.await(2, TimeUnit.SECONDS); // holds its first answer until the test has looked
                    while (true) {
                        try (Socket phone = tv.accept()) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(phone.getInputStream()));
                            // Reads the request headers up to the blank line that ends them, then
                            // answers with a line that is no HTTP status line and closes.
                            while (!request.readLine().isEmpty()) {
                            }
                            phone.getOutputStream().write("no HTTP here\r\n".getBytes(StandardCharsets.US_ASCII));
                        }
                    }
                } catch (Exception closed) {
                }
            }).start();

            tapTheTvAndEnter("Ann");
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog must be showing while the socket holds its answer; the latch
            // releases the answer only after this check.
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            asked.countDown();
            Host.until(ListNetworkActivityTest::cantConnect);
            // By the time the cannot-connect dialog shows, the progress dialog has been dismissed.
            assertFalse(progress.isShowing());
            assertNull(shadowOf(list).getNextStartedActivity());
        }
    }
}
