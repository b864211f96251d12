/*
 * Stand-in for the Smart TV, a device this project can't have. It serves the game app's HTTP API
 * on this machine's port 80 (the port SmartTVConnect fixes) and answers the UPnP search on
 * 127.0.0.1, so that the phone app finds it, connects, sends its messages and gets the TV's reports.
 *
 * Run by itself:  java stubs/tv/TvStandIn.java "Living room"
 * Each line typed at its console, such as {"message":"play","has_gage":1} or {"Status":"TERMINATED"},
 * is queued as the TV's report for every connected device. Tests start it with start(name) and hand
 * it reports with report(line).
 */
package tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 80;
    public static final int SSDP_PORT = 1900;
    public static final String DEVICE_TYPE = "urn:samsung.com:device:RemoteControlReceiver:1";

    private final String friendlyName;
    private final String udn;
    private final HttpServer http;
    private final DatagramSocket ssdp;
    /** The reports not yet fetched, for each connected device, by appID/deviceID. */
    private final Map<String, Queue<String>> devices = new ConcurrentHashMap<>();
    /** Each message that the TV accepted from a connected device, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private TvStandIn(String friendlyName) throws IOException {
        this.friendlyName = friendlyName;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext("/", this::handle);
        // Binds the SSDP port on the loopback address only and joins no multicast group, unlike a
        // UPnP device, which listens on the SSDP multicast group.
        ssdp = new DatagramSocket(new InetSocketAddress(HOST, SSDP_PORT));
    }

    public static TvStandIn start(String friendlyName) throws IOException {
        TvStandIn tv = new TvStandIn(friendlyName);
        tv.http.start();
        Thread answers = new Thread(tv::answerSearches, "tv-ssdp");
        answers.setDaemon(true);
        answers.start();
        return tv;
    }

    public void stop() {
        http.stop(0);
        ssdp.close();
    }

    /** Queues the TV's report for every connected device. */
    public void report(String line) {
        for (Queue<String> reports : devices.values()) {
            reports.add(line);
        }
    }

    public boolean isConnected(String appID, String deviceID) {
        return devices.containsKey(appID + "/" + deviceID);
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(search);
                String message = new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8);
                // Answers at once with one reply and no SERVER header, where the UPnP device
                // architecture has a device wait a random time up to MX seconds, send SERVER, and
                // answer ssdp:all separately for the root device, its UDN and its type.
                if (message.startsWith("M-SEARCH") && (message.contains(DEVICE_TYPE) || message.contains("ssdp:all"))) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\n" + "CACHE-CONTROL: max-age=1800\r\n" + "EXT:\r\n"
                            + "LOCATION: http://" + HOST + ":" + HTTP_PORT + "/description.xml\r\n"
                            + "ST: " + DEVICE_TYPE + "\r\n" + "USN: " + udn + "::" + DEVICE_TYPE + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                }
            } catch (IOException ex) {
                // closed by stop()
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /ws/app/{appID}/{connect|queue|disconnect} and /ws/app/{appID}/queue/device/{deviceID}
        String[] path = exchange.getRequestURI().getPath().split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        String answer = "";
        if (path.length == 2 && path[1].equals("description.xml")) {
            status = 200;
            answer = description();
        } else if (path.length >= 5 && path[1].equals("ws") && path[2].equals("app")) {
            String device = path[3] + "/" + exchange.getRequestHeaders().getFirst("SLDeviceID");
            if (post && path.length == 5 && path[4].equals("connect")) {
                devices.putIfAbsent(device, new ConcurrentLinkedQueue<>());
                status = 200;
            } else if (post && path.length == 5 && path[4].equals("disconnect")) {
                devices.remove(device);
                status = 200;
            } else if (post && path.length == 5 && path[4].equals("queue")) {
                status = devices.containsKey(device) ? 200 : 401;
                System.out.println(device + " -> " + body + (status == 200 ? "" : " (not connected: 401)"));
                if (status == 200) {
                    received.add(body);
                }
            } else if (!post && path.length == 7 && path[4].equals("queue") && path[5].equals("device")) {
                Queue<String> reports = devices.get(path[3] + "/" + path[6]);
                status = reports == null ? 401 : 200;
                String report = reports == null ? null : reports.poll();
                answer = report == null ? "" : report;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String description() {
        // The device element holds only type, name and UDN; the UPnP device architecture also
        // requires manufacturer and modelName there.
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "  <specVersion><major>1</major><minor>0</minor></specVersion>\n  <device>\n"
                + "    <deviceType>" + DEVICE_TYPE + "</deviceType>\n"
                + "    <friendlyName>" + friendlyName.replace("&", "&amp;").replace("<", "&lt;") + "</friendlyName>\n"
                + "    <UDN>" + udn + "</UDN>\n  </device>\n</root>\n";
    }

    public static void main(String[] args) throws IOException {
        TvStandIn tv = start(args.length > 0 ? args[0] : "Smart TV");
        System.out.println("TV \"" + tv.friendlyName + "\" on http://" + HOST + ":" + HTTP_PORT
                + ", UPnP search on " + HOST + ":" + SSDP_PORT + ". Type a report a line:");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            tv.report(line);
        }
        tv.stop();
    }
}
