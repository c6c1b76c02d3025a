package com.sybetro.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.h.g;

import com.a.a.a.k;
import com.a.a.m;
import com.a.a.n;
import com.a.a.q;
import com.a.a.t;
import com.a.a.u;

public class VolleySingleton {
	private static VolleySingleton instance;
	private n requestQueue;
	private k imageLoader;

	public VolleySingleton(Context context) {
		requestQueue = com.a.a.a.n.a(context);

		imageLoader = new k(requestQueue, new k.a_2() {
			private final g<String, Bitmap> cache = new g<>(10);

		});
	}

	public n getRequestQueue() {
		return requestQueue;
	}

	public <T> void addToRequestQueue(m<T> req) {
		req.a(new NoRetryPolicy());
		req.a((Object) "Itcoin.VolleySingleton");
		System.setProperty("http.keepAlive", "false");
		u.b("Adding request to queue: %s", req.c());
		getRequestQueue().a(req);
	}

	class NoRetryPolicy implements q {

		@Override
		public void a(t error) throws t {
			// Rethrow so the request is never retried.
			throw error;
		}

		// Timeout in milliseconds.
		@Override
		public int a() {
			return 60000;
		}

		@Override
		public int b() {
			return 0;
		}

	}

}
