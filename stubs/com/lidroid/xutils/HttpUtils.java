/*
 * Stand-in for the app's xUtils 2 HTTP client (not served by any registry): sends one request off the
 * main thread and calls the callback's onStart, then onSuccess or onFailure, on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	/** Requests sent whose callback has not run yet (tests wait for none to be left). */
	static final AtomicInteger underWay = new AtomicInteger();

	private String responseTextCharset = "UTF-8";

	public void configResponseTextCharset(String charset) {
		responseTextCharset = charset;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * In this stub, send returns nothing and never calls onLoading, unlike xUtils, whose send
	 * returns an HttpHandler that can cancel the request and which reports transfer progress to
	 * the callback through onLoading.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		underWay.incrementAndGet();
		EXECUTOR.execute(() -> {
			try {
				final String result = request(method, url, params);
				main.post(() -> answer(() -> callBack.onSuccess(new ResponseInfo<String>(result))));
			} catch (final HttpException e) {
				main.post(() -> answer(() -> callBack.onFailure(e, e.getMessage())));
			}
		});
	}

	private static void answer(Runnable callBack) {
		try {
			callBack.run();
		} finally {
			underWay.decrementAndGet();
		}
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		String query = params == null ? "" : params.getQuery();
		if (!query.isEmpty()) {
			url += url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") + query : "?" + query;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] body = (params == null ? "" : params.getBody()).getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			int status = connection.getResponseCode();
			if (status >= 300) {
				connection.disconnect();
				throw new HttpException(status, connection.getResponseMessage());
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				return new String(bytes.toByteArray(), responseTextCharset);
			}
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}
}
