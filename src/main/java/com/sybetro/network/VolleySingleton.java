/*
 * Holds one Volley request queue and an image loader backed by a small in-memory bitmap cache. It
 * queues requests so that each one is sent once, with a 60-second timeout and no connection reuse.
 */
package com.sybetro.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
	private static VolleySingleton instance;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	public VolleySingleton(Context context) {
		requestQueue = Volley.newRequestQueue(context);

		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// LruCache counts entries by default, so it keeps at most ten bitmaps keyed by URL and
			// evicts the least recently used one.
			private final LruCache<String, Bitmap> cache = new LruCache<>(10);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// This replaces any retry policy the caller set, so every request queued here gets the
		// same no-retry behaviour.
		req.setRetryPolicy(new NoRetryPolicy());
		req.setTag("Itcoin.VolleySingleton");
		// This sets a process-wide property that turns off persistent HTTP connections for
		// HttpURLConnection, so it also affects connections made outside Volley.
		System.setProperty("http.keepAlive", "false");
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * Volley consults this policy after a timeout or failure, and rethrowing ends the request at
	 * once and delivers the error.
	 */
	class NoRetryPolicy implements RetryPolicy {

		@Override
		public void retry(VolleyError error) throws VolleyError {
			// Rethrow so the request is never retried.
			throw error;
		}

		// Timeout in milliseconds.
		@Override
		public int getCurrentTimeout() {
			return 60000;
		}

		@Override
		public int getCurrentRetryCount() {
			return 0;
		}

	}

}
