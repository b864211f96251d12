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

    private static Context context;
    private static Intent intentService;
    private static LongRunningCallback<String> callback;
    private static String deviceID;
    private static String deviceName = "";
    private static String vendorID;
    private static String productID;
    private static String tvHost;
    private static String tvPort;
    private static String appName;
    private static String message;
    private static int CONNECTION_TIMEOUT = 200;
    private static boolean serviceIsRunning = false;


    static String mReceiveMessage="";
    static final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (SmartTVConnect.callback != null) {
                SmartTVConnect.callback.onRunningFinished(SmartTVConnect.mReceiveMessage, null);
            }
        }
    };



    public static String getAppID() {
        return appName;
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

    public static void setAppID(String appID) {
        appName = appID;
    }

    public static void setCallback(LongRunningCallback<String> newCallback) {
        callback = newCallback;
    }

    /**
     * This calls init() first, which resets host, port and message. Call setHost afterwards, or
     * the host is cleared. A name set before this call is kept; otherwise the device model is
     * used.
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

    private static void init() {
        tvHost = "";
        // The port string includes its colon, so host + port gives "host:80" for URLs and the Host
        // header.
        tvPort = ":80";
        if (deviceName.equalsIgnoreCase("")) {
            deviceName = android.os.Build.MODEL;
        }
        vendorID = "VenderMT";
        productID = "SMARTMTS";
        message = "";
    }

    public static int connect(String from) {

        // Returns -1 when no host is set or an exception occurs, 1 on HTTP 200, and 0 on any other
        // result.
        int i = -1;
        try {
            if (!tvHost.equalsIgnoreCase("")) {
                // This lifts all StrictMode checks on the calling thread for good, so the blocking
                // network call below is allowed even on the main thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                Log.d("SmartTVConnect", "connect to app: " + appName);
                String URL = "http://" + tvHost + tvPort + "/ws/app/" + appName + "/connect";
                String fromClass = "";
                if (SmartTVConnect.callback != null) {
                    fromClass = SmartTVConnect.callback.getClass().getName();
                }
                // With CONNECTION_TIMEOUT at 200: the keep-alive value is 2,000,000, the timeout
                // is 3000, and for "nw" it is 20000.
                int intervalCheckWifi = CONNECTION_TIMEOUT * 10000;
                int connectionTimeout = CONNECTION_TIMEOUT * 15;
                if (from.startsWith("nw")) {
                    connectionTimeout = CONNECTION_TIMEOUT * 100;

                }
                RestClient client = new RestClient(URL, connectionTimeout);
                client.addHeader("SLDeviceID", deviceID);
                client.addHeader("VendorID", vendorID);
                client.addHeader("DeviceName", deviceName);
                client.addHeader("ProductID", productID);
                client.addHeader("Host", tvHost + tvPort);
                client.addHeader("Connection", "Keep-Alive");
                client.addHeader("Keep-Alive", String.valueOf(intervalCheckWifi));
                client.execute(RequestMethod.POST);

                if (client.getResponseCode() == 200) {
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + "connect URL: " + URL);
                    i = 1;
                } else if (client.getResponseCode() == -1) {
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + " reconnect URL: " + URL);
                    // Only connections from "nw" are retried, and once: the retry, from "nw retry",
                    // keeps their timeout.
                    if (from.equalsIgnoreCase("nw")) {
                        i = connect("nw retry");
                    } else {
                        i = 0;
                    }

                } else {
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + " connect getResponseCode: " + client.getResponseCode());
                    Log.d("SmartTVConnect", "from " + from + " : " + fromClass + "failed connect URL: " + URL);
                    i = 0;
                }
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static boolean disconnect() {

        boolean flag = false;

        try {
            // The service is stopped before the request, and even when no host is set. After this,
            // postMessage and doReceiveMessage do nothing until startSmartConnect is called again.
            stopSmartConnect();
            if (!tvHost.equalsIgnoreCase("")) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                //Disconnect
                String URL = "http://" + tvHost + tvPort + "/ws/app/" + appName + "/disconnect";
                String fromClass = "";
                if (SmartTVConnect.callback != null) {
                    fromClass = SmartTVConnect.callback.getClass().getName();
                }
                Log.d("SmartTVConnect from " + fromClass, "disconnect: " + URL);
                RestClient client = new RestClient(URL, 0);
                client.addHeader("SLDeviceID", deviceID);
                client.addHeader("Host", tvHost + tvPort);
                client.addHeader("Connection", "close");
                client.addHeader("Pragma", "no-cache");
                client.execute(RequestMethod.POST);

                if (client.getResponseCode() == 200) {
                    flag = true;
                }
            }
        } catch (Exception localException) {
        }
        return flag;
    }

    public static boolean postMessage() {

        try {

            // Nothing is sent unless a host is set and startSmartConnect has run. Otherwise this
            // returns false.
            if ((!tvHost.equalsIgnoreCase("")) && serviceIsRunning) {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                //postMessage
                String URL = "http://" + tvHost + tvPort + "/ws/app/" + appName + "/queue";
                RestClient client = new RestClient(URL, CONNECTION_TIMEOUT * 15);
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

        } catch (Exception Ex) {
            Log.d("SmartTVConnect", "postMessage ERROR Exception: " + Ex.getMessage());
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
                    SmartTVConnect.mHandler.post(new Runnable() {
                        public void run() {
                            SmartTVConnect.mReceiveMessage = result;
                            SmartTVConnect.mUpdateResults.run();
                        }
                    });

                } catch (SSTVConnectException SSTVEx) {
                } catch (Exception Ex) {
                }
            }
        };
        t.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class. That
     * thread must have a Looper, usually the main thread, and every result posted here runs on it.
     */
    final static Handler mHandler = new Handler();

    public static String doReceiveMessage() throws SSTVConnectException {
        // I/O errors yield an empty result; other failures are wrapped in SSTVConnectException
        String response = "";
        try {
            if ((!tvHost.equalsIgnoreCase("")) && serviceIsRunning) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                String URL = "http://" + tvHost + tvPort + "/ws/app/" + appName + "/queue/device/" + deviceID;

                URL url = new URL(URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // HttpURLConnection timeouts are in milliseconds: 200 * 20 = 4000 ms each for
                // connect and read.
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

                Log.d("SmartTVConnect", "receiveMessage res_code:" + String.valueOf(resCode));

                if (resCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(resStream), 4096);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so line breaks in the body are dropped.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    response = sb.toString();

                    conn.disconnect();
                } else if (resCode == 401) {
                    // A 401 triggers one reconnect through connect(), and the GET is issued once
                    // more only if that returns 1.
                    int isConnected = -2;
                    isConnected = connect("doReceiveMessage");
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
                    // A 404 reports "main" to the callback on the calling thread, which is a
                    // background thread when reached through receiveMessage. The method then
                    // returns an empty string.
                    if (SmartTVConnect.callback != null) {
                        SmartTVConnect.callback.onRunningFinished("main", null);
                    }
                }
            }
        } catch (MalformedURLException ex) {
        } catch (IOException e) {
        } catch (Exception e) {
            throw new SSTVConnectException(e.getMessage().toString());
        }
        return response;

    }

    public static void startSmartConnect() {
        try {
            if (!serviceIsRunning) {
                // The flag is set before the context check. With a null context no service starts,
                // yet postMessage and doReceiveMessage go ahead. Later calls do nothing until
                // stopSmartConnect clears the flag.
                serviceIsRunning = true;
                if (SmartTVConnect.context != null) {
                    Thread t = new Thread() {
                        public void run() {
                            intentService = new Intent(SmartTVConnect.context, SmartTVService.class);
                            intentService.setFlags(Intent.FLAG_FROM_BACKGROUND);
                            // The service gets this class's handler through the Messenger. Each
                            // message it sends triggers one receive poll.
                            intentService.putExtra("handler", new Messenger(handler));
                            // With CONNECTION_TIMEOUT at 200, the interval extra is 800 and the
                            // delay extra is 200.
                            intentService.putExtra("interval", CONNECTION_TIMEOUT * 4);
                            intentService.putExtra("delay", CONNECTION_TIMEOUT);
                            context.startService(intentService);
                        }
                    };
                    t.start();
                }
            }
        } catch (Exception localException) {
        }
    }

    public static boolean stopSmartConnect() {
        boolean flag = false;
        try {
            if (serviceIsRunning) {
                serviceIsRunning = false;
                if (SmartTVConnect.context != null) {
                    // intentService is assigned on the thread started by startSmartConnect, not
                    // before this method is called.
                    context.stopService(intentService);
                    if (SmartTVConnect.callback != null) {
                        Log.d("SmartTVConnect", SmartTVConnect.callback.getClass().getName() + ": service is stopped");
                    } else {
                        Log.d("SmartTVConnect", "service is stopped");
                    }
                }
                flag = true;
            }
        } catch (Exception localException1) {
        }
        return flag;
    }

    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // A poll starts only while a callback is set and the service flag is on. After
                // stopSmartConnect, later service messages are ignored.
                if ((SmartTVConnect.callback != null) && (SmartTVConnect.serviceIsRunning)) {
                    SmartTVConnect.receiveMessage();
                }
            } catch (Exception ex) {
                SmartTVConnect.callback.onRunningFinished("", ex);
            }
        }
    };
}
