package com.garvario.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import com.garvario.utils.restclient.RequestMethod;
import com.garvario.utils.restclient.RestClient;
import com.garvario.utils.services.LongRunningCallback;
import com.garvario.utils.services.SSTVConnectException;
import com.garvario.utils.services.SmartTVService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SmartTVConnect {

    /**
     * Process-wide session state read by every request method; context and intentService are kept
     * so that stopSmartConnect can stop the same service that startSmartConnect started.
     */
    private static Context context;
    private static Intent intentService;
    private static LongRunningCallback<String> callback;
    private static String deviceID;
    /**
     * Starts empty so that init fills in Build.MODEL; a name given to setName before setContext
     * survives init.
     */
    private static String deviceName = "";
    private static String vendorID;
    private static String productID;
    private static String tvHost;
    private static String tvPort;
    private static String appID;
    private static String message;
    /**
     * Base unit for every derived timing: with 200, connect waits 200*15 = 3000 (20000 for an "nw"
     * caller), polls use 4000 ms connect and read timeouts, and the service gets interval 800 and
     * delay 200.
     */
    private static int CONNECTION_TIMEOUT = 200;
    /**
     * Set by startSmartConnect and cleared by stopSmartConnect; it keeps the service from starting
     * twice and gates postMessage, doReceiveMessage and the handler's polls.
     */
    private static boolean serviceIsRunning = false;


    static String mReceiveMessage="";
    /**
     * Runs on mHandler's thread and hands mReceiveMessage to the callback with a null error; with
     * no callback set, the result is dropped.
     */
    static final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (callback != null) {
                callback.onRunningFinished(mReceiveMessage, null);
            }
        }
    };



    public static String getAppID() {
        return appID;
    }

    public static String getDeviceID() {
        return deviceID;
    }

    public static String getHost() {
        return tvHost;
    }

    public static String getName() {
        return deviceName;
    }

    public static void setAppID(String id) {
        appID = id;
    }

    public static void setCallback(LongRunningCallback<String> newCallback) {
        callback = newCallback;
    }

    /**
     * init runs first, so calling this after setHost empties the host again; the upper-cased
     * ANDROID_ID is sent as the SLDeviceID header and used as the path segment of the device
     * queue.
     */
    public static void setContext(Context ctx) {
        init();
        context = ctx;
        deviceID = Settings.Secure.getString(ctx.getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceID = deviceID.toUpperCase();
    }

    public static void setDeviceID(String id) {
        deviceID = id;
    }

    public static void setHost(String host) {
        tvHost = host;
    }

    public static void setMessage(String msg) {
        message = msg;
    }

    public static void setName(String name) {
        deviceName = name;
    }

    /**
     * Resets the session to an empty host and port ":80", which is appended directly to the host
     * in each URL and Host header; vendorID and productID are fixed header values.
     */
    private static void init() {
        tvHost = "";
        tvPort = ":80";
        if (deviceName.equalsIgnoreCase("")) {
            deviceName = Build.MODEL;
        }
        vendorID = "VenderMT";
        productID = "SMARTMTS";
        message = "";
    }

    /**
     * POSTs to /connect with the device headers and maps the outcome: 1 for status 200; 0 for any
     * other status, or for -1 from a caller other than "nw"; and -1 when the host is empty or an
     * exception is thrown and swallowed. Example: connect("nw") uses a 20000 timeout and
     * connect("postMessage") uses 3000.
     */
    public static int connect(String from) {

        int result = -1;
        try {
            if (!tvHost.equalsIgnoreCase("")) {
                // permitAll lets the blocking request run even on the main thread, where
                // StrictMode would otherwise reject network access; the relaxed policy stays on
                // the calling thread afterwards.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                Log.d("SmartTVConnect", "connect to app: " + appID);
                String address = "http://" + tvHost + tvPort + "/ws/app/" + appID + "/connect";
                String fromClass = "";
                if (callback != null) {
                    fromClass = callback.getClass().getName();
                }
                // 200*10000 = 2000000, sent as the Keep-Alive header value.
                int intervalCheckWifi = CONNECTION_TIMEOUT * 10000;
                int connectionTimeout = CONNECTION_TIMEOUT * 15;
                if (from.startsWith("nw")) {
                    connectionTimeout = CONNECTION_TIMEOUT * 100;

                }
                RestClient client = new RestClient(address, connectionTimeout);
                client.addHeader("SLDeviceID", deviceID);
                client.addHeader("VendorID", vendorID);
                client.addHeader("DeviceName", deviceName);
                client.addHeader("ProductID", productID);
                client.addHeader("Host", tvHost + tvPort);
                client.addHeader("Connection", "Keep-Alive");
                client.addHeader("Keep-Alive", String.valueOf(intervalCheckWifi));
                client.execute(RequestMethod.POST);

                if (client.getResponseCode() == 200) {
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + "connect URL: " + address);
                    result = 1;
                } else if (client.getResponseCode() == -1) {
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + " reconnect URL: " + address);
                    // Only connections from "nw" are retried, and once: the retry, from "nw retry",
                    // keeps their timeout.
                    if (from.equalsIgnoreCase("nw")) {
                        result = connect("nw retry");
                    } else {
                        result = 0;
                    }

                } else {
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + " connect getResponseCode: " + client.getResponseCode());
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + "failed connect URL: " + address);
                    result = 0;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Stops the service first, which clears serviceIsRunning so that later posts and polls do
     * nothing, then POSTs to /disconnect. Returns true only for status 200, and false when the
     * host is empty or anything throws.
     */
    public static boolean disconnect() {

        boolean disconnected = false;

        try {
            stopSmartConnect();
            if (!tvHost.equalsIgnoreCase("")) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                //Disconnect
                String address = "http://" + tvHost + tvPort + "/ws/app/" + appID + "/disconnect";
                String fromClass = "";
                if (callback != null) {
                    fromClass = callback.getClass().getName();
                }
                Log.d("SmartTVConnect from " + fromClass, "disconnect: " + address);
                RestClient client = new RestClient(address, 0);
                client.addHeader("SLDeviceID", deviceID);
                client.addHeader("Host", tvHost + tvPort);
                client.addHeader("Connection", "close");
                client.addHeader("Pragma", "no-cache");
                client.execute(RequestMethod.POST);

                if (client.getResponseCode() == 200) {
                    disconnected = true;
                }
            }
        } catch (Exception e) {
        }
        return disconnected;
    }

    /**
     * Sends the message field as the JSON body of a POST to the app's /queue and returns true on
     * 200. On 401 it re-registers through connect, which has no retry for this caller, and sends
     * the same request once more. Every other case returns false, including an empty host or a
     * stopped service.
     */
    public static boolean postMessage() {

        try {

            if ((!tvHost.equalsIgnoreCase("")) && serviceIsRunning) {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                //postMessage
                String address = "http://" + tvHost + tvPort + "/ws/app/" + appID + "/queue";
                RestClient client = new RestClient(address, CONNECTION_TIMEOUT * 15);
                client.addHeader("SLDeviceID", deviceID);
                client.addHeader("Host", tvHost + tvPort);
                client.addHeader("Connection", "close");
                client.addHeader("Pragma", "no-cache");
                client.setJSONString(message);
                client.execute(RequestMethod.POST);
                if (client.getResponseCode() == 200) {
                    return true;
                } else if (client.getResponseCode() == 401) {
                    if (serviceIsRunning && (connect("postMessage") == 1)) {
                        client.execute(RequestMethod.POST);
                        int resCode = client.getResponseCode();
                        if (resCode == 200) {
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            Log.d("SmartTVConnect", "postMessage ERROR Exception: " + e.getMessage());
        }
        return false;
    }

    public static void receiveMessage() {
        // The request blocks, so it runs on a new thread. The result goes through mHandler, so the
        // callback runs on the handler's thread; it is put in the static mReceiveMessage there, so
        // a poll that ends meanwhile can't overwrite it.
        Thread t = new Thread() {
            public void run() {
                try {

                    final String result = doReceiveMessage();
                    mHandler.post(new Runnable() {
                        public void run() {
                            mReceiveMessage = result;
                            mUpdateResults.run();
                        }
                    });

                } catch (SSTVConnectException e) {
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }

    /**
     * Handler() binds to the Looper of the thread that initializes this class, so that thread
     * needs a Looper, such as the main thread; posted results run there.
     */
    final static Handler mHandler = new Handler();

    /**
     * GETs /queue/device/{deviceID} and returns the body, or an empty string when the host is
     * empty, the service is stopped or the status is not 200. A 404 also sends "main" to the
     * callback with a null error. A 401 calls connect and, if that returns 1, connects the same
     * connection again and reads it.
     */
    public static String doReceiveMessage() throws SSTVConnectException {
        // I/O errors yield an empty result; other failures are wrapped in SSTVConnectException
        String response = "";
        try {
            if ((!tvHost.equalsIgnoreCase("")) && serviceIsRunning) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                String address = "http://" + tvHost + tvPort + "/ws/app/" + appID + "/queue/device/" + deviceID;

                URL url = new URL(address);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(CONNECTION_TIMEOUT * 20);
                conn.setReadTimeout(CONNECTION_TIMEOUT * 20);
                conn.setRequestMethod("GET");
                conn.addRequestProperty("SLDeviceID", deviceID);
                conn.addRequestProperty("Host", tvHost + tvPort);
                conn.addRequestProperty("Content-Type", "application/json");
                conn.addRequestProperty("Connection", "close");
                conn.addRequestProperty("Pragma", "no-cache");
                conn.connect();
                int resCode = conn.getResponseCode();
                // The status comes first: getInputStream throws for a 4xx, so only a 200 is read.
                InputStream resStream = resCode == 200 ? conn.getInputStream() : null;

                Log.d("SmartTVConnect", "receiveMessage res_code:" + resCode);

                if (resCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(resStream), 4096);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the lines are joined with nothing between
                    // them.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    response = sb.toString();

                    conn.disconnect();
                } else if (resCode == 401) {
                    int isConnected = connect("doReceiveMessage");
                    if (isConnected == 1) {
                        conn.disconnect();
                        conn.connect();
                        resStream = conn.getInputStream();
                        resCode = conn.getResponseCode();
                        if (resCode == 200) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(resStream), 4096);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            br.close();
                            response = sb.toString();
                            conn.disconnect();
                        }
                    }
                } else if (resCode == 404) {
                    conn.disconnect();
                    if (callback != null) {
                        callback.onRunningFinished("main", null);
                    }
                }
            }
        } catch (MalformedURLException ex) {
        } catch (IOException e) {
        } catch (Exception e) {
            throw new SSTVConnectException(e.getMessage());
        }
        return response;

    }

    /**
     * Sets serviceIsRunning at once, so a second call does nothing until stopSmartConnect. The
     * Intent is built and the service started on a new thread, and intentService is kept so the
     * service can be stopped. The Messenger wraps handler, through which the service can reach
     * this class.
     */
    public static void startSmartConnect() {
        try {
            if (!serviceIsRunning) {
                serviceIsRunning = true;
                if (context != null) {
                    Thread t = new Thread() {
                        public void run() {
                            intentService = new Intent(context, SmartTVService.class);
                            intentService.setFlags(Intent.FLAG_FROM_BACKGROUND);
                            intentService.putExtra("handler", new Messenger(handler));
                            intentService.putExtra("interval", CONNECTION_TIMEOUT * 4);
                            intentService.putExtra("delay", CONNECTION_TIMEOUT);
                            context.startService(intentService);
                        }
                    };
                    t.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the flag was set; clearing it first makes any handler message that
     * arrives later skip the poll.
     */
    public static boolean stopSmartConnect() {
        boolean stopped = false;
        try {
            if (serviceIsRunning) {
                serviceIsRunning = false;
                if (context != null) {
                    context.stopService(intentService);
                    if (callback != null) {
                        Log.d("SmartTVConnect", callback.getClass().getName() + ": service is stopped");
                    } else {
                        Log.d("SmartTVConnect", "service is stopped");
                    }
                }
                stopped = true;
            }
        } catch (Exception e) {
        }
        return stopped;
    }

    /**
     * Message content is ignored: each message starts one receiveMessage poll, and only while a
     * callback is set and the service flag is on. It is created at class initialization, so it
     * uses that thread's Looper too.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if ((callback != null) && (serviceIsRunning)) {
                    receiveMessage();
                }
            } catch (Exception ex) {
                callback.onRunningFinished("", ex);
            }
        }
    };
}
