/*
 * Sends HTTP GET and POST requests and returns the whole response body as a String. Every doGet
 * and doPost overload calls send, passing null for any parameter or header map it lacks. For GET,
 * send puts the params in the query string; for POST, it writes them as a form-encoded body.
 * doGetProtobufInputStream works apart from send and hands the open response stream to the caller.
 * Request URLs and POST bodies are printed to standard output.
 */
package com.ai.feedbacklib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpRequestHelper {
	private static int HTTP_CONNECTION_TIMEOUT = 10000;

	public static String doGet(String url) throws IOException {
		return send(url, "GET", null, null);
	}

	public static String doGet(String url, Map params) throws IOException {
		return send(url, "GET", params, null);
	}

	public static String doGet(String url, Map params, Map headers)
			throws IOException {
		return send(url, "GET", params, headers);
	}

	/**
	 * The request method is left at the connection default, GET. The caller owns the returned
	 * stream and must close it. Only the 10-second connect timeout is set.
	 */
	public static InputStream doGetProtobufInputStream(String url)
			throws IOException {
		URL u = new URL(url);
		System.out.println(url);
		URLConnection urlConnection = u.openConnection();
		urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
		urlConnection.setDoInput(true);
		urlConnection.setRequestProperty("Accept", "application/x-protobuf");
		InputStream is = urlConnection.getInputStream();
		return is;
	}

	public static String doPost(String url) throws IOException {
		return send(url, "POST", null, null);
	}

	public static String doPost(String url, Map params) throws IOException {
		return send(url, "POST", params, null);
	}

	public static String doPost(String url, Map params, Map headers)
			throws IOException {
		return send(url, "POST", params, headers);
	}

	public static void main(String[] args) throws IOException {
		new HttpRequestHelper();
		String result = doGet("http://203.0.113.10:8080/Feedback/api?get_all=false&client_id=YOUR_CLIENT_ID");
		System.out.println(result);
	}

	/**
	 * Params are form-encoded in UTF-8, in the map's key iteration order. Keys and values must be
	 * Strings.
	 */
	private static String send(String url, String method, Map params,
			Map headers) throws IOException {
		// Builds "?k1=v1&k2=v2" from the params and appends it to url as is, so {a=1, b=2} gives
		// url + "?a=1&b=2". Values go through String.valueOf, so a null value becomes "null".
		if (method.equalsIgnoreCase("GET") && params != null) {
			StringBuffer param = new StringBuffer();
			int i = 0;
			Iterator iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (i == 0) {
					param.append("?");
				} else {
					param.append("&");
				}
				param.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				i++;
			}
			url += param;
		}
		System.out.println(url);
		URL u = new URL(url);
		HttpURLConnection conn = null;
		// Both branches are set up identically below.
		if (u.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection connHttps = (HttpsURLConnection) u
					.openConnection();
			conn = connHttps;
		} else {
			conn = (HttpURLConnection) u.openConnection();
		}
		// These settings, the headers and setDoOutput must come before getOutputStream or
		// getInputStream, which open the connection. The 10-second timeout covers connecting only.
		conn.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
		conn.setRequestMethod(method);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		// Needed so the POST body can be written to getOutputStream below.
		if (method.equalsIgnoreCase("POST")) {
			conn.setDoOutput(true);
		}
		if (headers != null) {
			Iterator iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// Header values are cast to String, so a non-String value throws
				// ClassCastException.
				conn.addRequestProperty(key, (String) headers.get(key));
			}
		}
		// Each pair is preceded by "&", so {a=1, b=2} becomes "&a=1&b=2". The encoded message is
		// plain ASCII.
		if (method.equalsIgnoreCase("POST") && params != null) {
			StringBuffer param = new StringBuffer();
			Iterator iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				param.append("&");
				param.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
			String message = param.toString();
			System.out.println(message);
			System.out.println(new String(message.getBytes(), "utf-8"));
			conn.getOutputStream().write(message.getBytes());
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
		}
		// For an error status, getInputStream throws IOException, which send passes on to the
		// caller. The reader uses the platform default charset, and the loop appends chunks of up
		// to 1024 chars until read returns -1.
		InputStream is = conn.getInputStream();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuffer response = new StringBuffer();
		char[] buffer = new char[1024];
		int l;
		try {
			do {
				l = rd.read(buffer, 0, buffer.length);
				if (l > 0) {
					response.append(new String(buffer, 0, l));
				}
			} while (l != -1);
		} finally {
			rd.close();
			is.close();
		}
		return response.toString();
	}

	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public final boolean verify(String hostname,
				SSLSession session) {
			return true;
		}

	};

}
