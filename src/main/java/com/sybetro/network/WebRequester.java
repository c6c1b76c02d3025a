/*
 * Sends one request through the app's shared Volley queue and reports the result to a
 * ResultCallback, optionally showing a loading dialog while the request runs. The dialog lives in
 * a static field shared by all instances, so showLoading and dismissLoading from any screen act on
 * the same dialog.
 */
package com.sybetro.network;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.DialogHolder;
import com.sybetro.util.LoadingDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class WebRequester {

	private Activity activity;

	public static DialogHolder sessionHelper;
	public static LoadingDialog loadingDialog;

	/**
	 * showProgress shows the dialog before sending. dismissOnResponse decides whether a normal
	 * response closes it, while errors always close it.
	 */
	private boolean showProgress;
	private boolean dismissOnResponse;

	public WebRequester(Activity activity, boolean showProgress, boolean dismissOnResponse) {
		AppLog.log("WebCalls", showProgress + "---" + dismissOnResponse);
		this.activity = activity;
		this.showProgress = showProgress;
		this.dismissOnResponse = dismissOnResponse;
	}

	public Activity getActivity() {
		return activity;
	}

	public void sendRequest(final String path, int method, final JSONObject params, final ResultCallback callback) {
		// Without a network the callback fails at once, before any dialog appears or any request
		// is queued.
		if (!AppUtils.isNetworkAvailable(activity)) {
			callback.onError(activity.getResources().getString(R.string.msg_internet_unavailable_msg));
			return;
		}
		if (showProgress) {
			showLoading(activity);
		}
		AppLog.log("WebCalls", "dismisss00=" + sessionHelper);

		// Query strings and request bodies may carry credentials, so only the address and field names are logged.
		AppLog.log("WebCalls", withoutQuery(path));
		AppLog.log("WebCalls", "Request is- >" + (params == null ? null : params.names()));
		StringRequest request = new StringRequest(method, path, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppLog.log("WebCalls", "response=" + response.toString());
				// A Status of 1 always closes the dialog. If its Errortext contains the
				// network-error text, a message dialog is shown and the callback is never called;
				// otherwise the response still goes to onSuccess.
				if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
					dismissLoading();
					String message = AppUtils.getJsonValue("Errortext", response);
					if (message.contains(activity.getResources().getString(R.string.msg_networkerror))) {
						AppUtils.showMessageDialog(activity, "", message, false, 3, null);
						return;
					}
				}
				if (dismissOnResponse)
					dismissLoading();
				callback.onSuccess(response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley's error detail is discarded: the callback always gets the same
				// network-error text, and the dialog closes regardless of dismissOnResponse.
				dismissLoading();
				String msg = getActivity().getResources().getString(R.string.msg_networkerror);
				callback.onError(msg);
			}
		}) {
			@Override
			public byte[] getBody() {
				try {
					return params.toString().getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/json";
			}
		};
		((SLPApp) activity.getApplicationContext()).dataManager.addToRequestQueue(request);

	}

	public void showLoading(Activity activity) {
		if (activity.isFinishing())
			return;
		// A dialog left up by another screen goes, so that this screen shows its own.
		if (loadingDialog != null && loadingDialog.getOwnerActivity() != activity)
			dismissLoading();
		// The existing dialog is reused when it belongs to this activity; otherwise it was cleared
		// above and a new one is made.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity, "", false);
			loadingDialog.setOwnerActivity(activity);
		}
		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}

	/**
	 * Exceptions from dismissing are swallowed and the field is always cleared, so the next
	 * showLoading builds a new dialog.
	 */
	public static void dismissLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		} catch (Exception e) {
		} finally {
			loadingDialog = null;
		}
	}

	/**
	 * Returns the URL up to, but not including, the first ?, so host/api/Login/GetLogin?UserName=u
	 * becomes host/api/Login/GetLogin; null stays null.
	 */
	private static String withoutQuery(String url) {
		if (url == null)
			return null;
		int queryStart = url.indexOf('?');
		return queryStart < 0 ? url : url.substring(0, queryStart);
	}
}
