/*
 * Sends AsyncHttpRequest objects with the Apache HttpClient and reports each outcome on the
 * Android main thread. commitRequestTask queues the request on a five-thread pool. The worker runs
 * doPost when the method is "POST" and doGet otherwise, creates a client with connect and read
 * timeouts, and reads the body on status 200. It then passes the status, body and a message to
 * sendResultCallback, which posts onResponse or onFailure through a main-looper Handler. Only the
 * request's base URL, API path, method and form map are read.
 */
package com.elnorix;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elnorix.util.SHLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpRequestManager {

	private static HttpRequestManager instance;

	/**
	 * Used as both the connection timeout and the socket timeout, in milliseconds, so each phase
	 * can wait up to 5 seconds.
	 */
	private static int TIMEOUT_MS = 5000;

	public interface ResponseCallback {
		/**
		 * result carries the response body and response carries the message string; see doPost for
		 * what that message holds.
		 */
		public void onResponse(int resultCode, String result, String response);

		public void onFailure(int resultCode, String result, String response);
	}

	private ExecutorService executor;
	private int requestCount = 0;

	private Handler mainHandler;

	private HttpRequestManager() {

		if (executor == null) {
			executor = Executors.newFixedThreadPool(5);
		}
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Created lazily on the first call; the constructor needs the main Looper for its Handler.
	 */
	public static HttpRequestManager getInstance() {
		if (null == instance) {
			instance = new HttpRequestManager();
		}
		return instance;
	}

	public void commitRequestTask(AsyncHttpRequest request,
			ResponseCallback callback) {
		requestCount++;
		requestTask(request, callback);
	}

	public void sendResultCallback(final int resultCode, final String result,
			final String message, final ResponseCallback response) {
		SHLog.i("sendResultCallback===resultCode== " + resultCode
				+ "==message==" + message
				+ "==shHttpResponse==" + response);
		if (response != null) {

			// Only status 200 counts as success. Any other status, including 201, and the 0 left
			// by a failed request go to onFailure with an empty result.
			if (200 == resultCode) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						response.onResponse(resultCode, result, message);
					}

				};
				// Posting to the main-looper Handler runs the callbacks on the UI thread instead
				// of the worker thread.
				mainHandler.post(runnable);

			} else {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						response.onFailure(resultCode, result, message);
					}
				};
				mainHandler.post(runnable);
			}
		}
	}

	private void requestTask(final AsyncHttpRequest request,
			final ResponseCallback callback) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if ("POST".equals(request.getMethod())) {
					doPost(request.getBaseUrl() + request.getAPIPath(),
							request.getRequestFormParamMap(), callback);
				} else {
					doGet(request.getBaseUrl() + request.getAPIPath(),
							request.getRequestFormParamMap(), callback);
				}

			}
		};
		executor.execute(runnable);
	}

	private void doGet(String url, Map<String, String> formParams,
			ResponseCallback callback) {
		HttpGet httpGet;
		HttpResponse response;
		String result = "";
		String message = "";
		int resultCode = 0;
		// Uri.Builder encodes each query value, while the ServerRequest string is only for logging
		// and holds the raw values.
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		SHLog.i("doGet-Request URL: " + url);
		String ServerRequest = url + "?";
		if (formParams != null) {
			Iterator<String> iter = formParams.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				uriBuilder.appendQueryParameter(key,
						formParams.get(key));
				ServerRequest += (key + "=" + formParams.get(key) + "&");
			}
			SHLog.i("doPost-ServerRequest = "
					+ ServerRequest.substring(0, ServerRequest.length() - 1));
		}

		SSLSocketFactory.getSocketFactory().setHostnameVerifier(
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		httpGet = new HttpGet(uriBuilder.toString().replace(" ", "%20"));
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout",
				Integer.valueOf(TIMEOUT_MS));
		client.getParams().setParameter("http.socket.timeout",
				Integer.valueOf(TIMEOUT_MS));
		httpGet.addHeader("Content-Type", "Application/Json");

		try {
			response = client.execute(httpGet);
			resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == 200) {
				result = readResponseBody(response);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		// Each call creates its own client, so it is shut down after every request, whether it
		// succeeded or failed.
		client.getConnectionManager().shutdown();

		sendResultCallback(resultCode, result, message, callback);
	}

	private void doPost(String url, Map<String, String> formParams,
			ResponseCallback callback) {
		HttpPost httpPost;
		HttpResponse response;
		String result = "";
		String message = "";
		int resultCode = 0;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		SHLog.i("doPost-Request URL: " + url);
		String ServerRequest = url + "?";
		if (formParams != null) {
			Iterator<String> iter = formParams.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				nameValuePairs.add(new BasicNameValuePair(key, formParams
						.get(key)));
				ServerRequest += (key + "=" + formParams.get(key) + "&");
			}
			SHLog.i("doPost-ServerRequest = "
					+ ServerRequest.substring(0, ServerRequest.length() - 1));
		}

		SSLSocketFactory.getSocketFactory().setHostnameVerifier(
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		httpPost = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout",
				Integer.valueOf(TIMEOUT_MS));
		client.getParams().setParameter("http.socket.timeout",
				Integer.valueOf(TIMEOUT_MS));
		// ua头
		String useragent = System.getProperty("http.agent");
		client.getParams().setParameter("http.useragent", useragent);
		httpPost.addHeader("Content-Type",
				"application/x-www-form-urlencoded");
		try {
			// Parameters go in the body as UTF-8 form encoding, so {a=1, b=x y} is sent as
			// a=1&b=x+y, in HashMap iteration order.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			response = client.execute(httpPost);
			resultCode = response.getStatusLine().getStatusCode();
			// 获取session
			Header[] headers = response.getHeaders("Set-Cookie");
			// Takes the first Set-Cookie header and cuts out the ci_session pair up to its
			// semicolon. For "ci_session=abc; path=/", startInt is 0 and endInt is 14, so message
			// becomes "ci_session=abc". With no ci_session, or no semicolon after it, message
			// stays empty.
			if (headers.length > 0) {
				String cookie = headers[0].getValue();
				int startInt = cookie.indexOf("ci_session");
				int endInt = cookie.indexOf(";", startInt);
				if (startInt >= 0 && endInt > 0 && startInt < endInt) {
					message = cookie.substring(startInt, endInt);
				}
			}
			if (resultCode == 200) {
				result = readResponseBody(response);
			}
		} catch (Exception e) {
			// An exception replaces any cookie message with the exception text and leaves
			// resultCode at 0 if no status was read.
			message = e.getMessage();
		}
		client.getConnectionManager().shutdown();

		sendResultCallback(resultCode, result, message, callback);
	}

	private static String readResponseBody(HttpResponse response)
			throws IOException {
		String str = EntityUtils.toString(response.getEntity(), "utf-8");
		str = str.replace("\\u0026nbsp;", " ");
		str = str.replace("\\u003cbr\\u003e", "\n");
		str = str.replace("\\u0026quot;", "\\\"");
		str = str.replace("\\u0026amp;", "\\u0026");
		return str;
	}
}
