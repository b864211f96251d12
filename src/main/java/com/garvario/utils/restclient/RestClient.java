package com.garvario.utils.restclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to the TV. Each execute opens a new connection, so a client can be executed
 * again, as postMessage does after a reconnect. I/O failures are thrown to the caller.
 */
public class RestClient {

	private final String url;
	private final int timeout;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String jsonString;
	private int responseCode;

	/**
	 * @param timeout connect and read timeout in milliseconds; 0 waits without limit
	 */
	public RestClient(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** The body sent as application/json; without one the request has no body. */
	public void setJSONString(String json) {
		jsonString = json;
	}

	public void execute(RequestMethod method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (jsonString != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = conn.getOutputStream();
				out.write(jsonString.getBytes("UTF-8"));
				out.close();
			}
			// -1 is HttpURLConnection's own answer to a reply that isn't HTTP.
			responseCode = conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}
}
