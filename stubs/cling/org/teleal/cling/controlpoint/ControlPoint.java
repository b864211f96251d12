/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.controlpoint;

import android.util.Log;

import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Searches by SSDP. Each device that answers is reported as discovery started, then its
 * description is read and it is added to the registry, or its discovery failed.
 */
public class ControlPoint {

    /**
     * The system property that says where searches go, as host:port. By default they go to the SSDP
     * multicast group.
     */
    public static final String SEARCH_ADDRESS = "upnp.search.address";
    private static final String SSDP_GROUP = "239.255.255.250:1900";
    private static final int SEARCH_SECONDS = 3;
    private static final int DESCRIPTION_TIMEOUT = 5000;

    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    /** Sends one M-SEARCH and reads the answers for a few seconds, on a thread of its own. */
    public void search(final UpnpHeader header) {
        new Thread("upnp-search") {
            @Override
            public void run() {
                try {
                    search(header.getString());
                } catch (IOException ex) {
                    Log.d("ControlPoint", "search failed: " + ex);
                }
            }
        }.start();
    }

    private void search(String target) throws IOException {
        // Searches go to the host:port in the upnp.search.address property when it is set, while
        // the HOST header still names the multicast group; Cling's own control point has no such
        // property.
        String[] address = System.getProperty(SEARCH_ADDRESS, SSDP_GROUP).split(":");
        byte[] request = ("M-SEARCH * HTTP/1.1\r\n" + "HOST: " + SSDP_GROUP + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n" + "MX: " + SEARCH_SECONDS + "\r\n"
                + "ST: " + target + "\r\n\r\n").getBytes("UTF-8");
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(request, request.length,
                    new InetSocketAddress(address[0], Integer.parseInt(address[1]))));
            long end = System.currentTimeMillis() + SEARCH_SECONDS * 1000;
            byte[] buffer = new byte[4096];
            // Answers are read only for three seconds after one M-SEARCH and the socket is then
            // closed, whereas Cling keeps receiving answers and announcements through its router.
            for (long left = SEARCH_SECONDS * 1000; left > 0; left = end - System.currentTimeMillis()) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException ex) {
                    break;
                }
                discover(headers(new String(answer.getData(), 0, answer.getLength(), "UTF-8")));
            }
        } finally {
            socket.close();
        }
    }

    private static Map<String, String> headers(String message) {
        Map<String, String> headers = new HashMap<String, String>();
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private void discover(Map<String, String> answer) {
        RemoteDevice device;
        try {
            String udn = answer.get("USN").split("::")[0];
            if (registry.getDevice(udn) != null) {
                return;
            }
            device = new RemoteDevice(new RemoteDeviceIdentity(udn, new URL(answer.get("LOCATION"))),
                    DeviceType.valueOf(answer.get("ST")), null);
        } catch (Exception ex) {
            Log.d("ControlPoint", "not a device's answer: " + answer);
            return;
        }
        registry.discoveryStarted(device);
        try {
            // Only type, friendly name and UDN come from the description; Cling also fetches the
            // device's service descriptions.
            registry.addDevice(describe(device.getIdentity()));
        } catch (Exception ex) {
            registry.discoveryFailed(device, ex);
        }
    }

    /** Reads the device type, friendly name and UDN from the description at the device's LOCATION. */
    private static RemoteDevice describe(RemoteDeviceIdentity identity) throws Exception {
        URLConnection connection = identity.getDescriptorURL().openConnection();
        connection.setConnectTimeout(DESCRIPTION_TIMEOUT);
        connection.setReadTimeout(DESCRIPTION_TIMEOUT);
        Element device;
        InputStream in = connection.getInputStream();
        try {
            device = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("device").item(0);
        } finally {
            in.close();
        }
        if (device == null || !identity.getUdn().equals(text(device, "UDN"))) {
            throw new IOException("The description at " + identity.getDescriptorURL() + " is not of " + identity.getUdn());
        }
        return new RemoteDevice(identity, DeviceType.valueOf(text(device, "deviceType")),
                new DeviceDetails(text(device, "friendlyName")));
    }

    private static String text(Element parent, String tag) {
        Element element = (Element) parent.getElementsByTagName(tag).item(0);
        return element == null ? null : element.getTextContent().trim();
    }
}
