/*
 * Builds the server's endpoint URLs and starts each call through a WebRequester, which reports
 * back to the given ResultCallback. Read calls use GET, with the user name, password and other
 * values URL-encoded into the query string. Write calls use POST with a JSON object as the body.
 * The server address is read from a system property on every call, so a change applies to the next
 * request. Profile upload alone bypasses WebRequester and Volley and returns the response text
 * directly.
 */
package com.sybetro.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.android.volley.Request;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApi {

	// Server address (scheme, host and port), from the system property slp.server.
	private static String server() {
		return System.getProperty("slp.server", "http://edu-service.example");
	}

	// Login API
	public static void login(WebRequester webRequester, String userName, String password, ResultCallback callback) throws JSONException {
		// Every query value passes through encode, so characters such as & or = in a user name or
		// password cannot split the query.
		String url = server() + "/api/Login/GetLogin?" + "UserName=" + encode(userName) + "&Password=" + encode(password);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}

	// Sign Up API
	public static void signUp(WebRequester webRequester, JSONObject parameters, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Signup/Setsignup";
		// POST calls hand parameters over unchanged as the JSON body, and WebRequester serialises
		// it to UTF-8 text.
		webRequester.sendRequest(url, Request.Method.POST, parameters, callback);
	}

	// Get Levels API
	public static void getLevels(WebRequester webRequester, String userName, String password, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Levels/GetLevels?" + "UserName=" + encode(userName) + "&Password=" + encode(password);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}

	// Get Sutra API
	public static void getSutra(WebRequester webRequester, String userName, String password, String levelId, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Sutra/GetSutra?" + "UserName=" + encode(userName) + "&Password=" + encode(password)+ "&LevelId=" + encode(levelId);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}


	// Get Gatha API
	public static void getGatha(WebRequester webRequester, String userName, String password, String sutraId, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Gatha/GetGatha?" + "UserName=" + encode(userName) + "&Password=" + encode(password)+ "&SutraId=" + encode(sutraId);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}


	// Get Settings API
	public static void getSettings(WebRequester webRequester, String userName, String password, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Setting/GetSettings?" + "UserName=" + encode(userName) + "&Password=" + encode(password);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}


	// Set Pad Log API
	public static void setPadLog(WebRequester webRequester, JSONObject parameters, ResultCallback callback) throws JSONException {
		String url = server() + "/api/PadLog/SetPadLog";
		webRequester.sendRequest(url, Request.Method.POST, parameters, callback);
	}


	// Get Exam API
	public static void getExam(WebRequester webRequester, String userName, String password, String type, String typeId,String language, ResultCallback callback) throws JSONException {
		// All five values are encoded separately; a null one is sent as the text null, as encode
		// describes.
		String url = server() + "/api/Exam/GetExam?" + "UserName=" + encode(userName) + "&Password=" + encode(password) + "&Type=" + encode(type) + "&TypeId=" + encode(typeId) + "&Language=" + encode(language);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}

	// Set Exam History API
	public static void setExamHistory(WebRequester webRequester, JSONObject parameters, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Exam/SetExamHistory";
		webRequester.sendRequest(url, Request.Method.POST, parameters, callback);
	}

	// Set Settings API
	public static void setSettings(WebRequester webRequester, JSONObject parameters, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Setting/SetSettings";
		webRequester.sendRequest(url, Request.Method.POST, parameters, callback);
	}


	// Get Exam History API
	public static void getExamHistory(WebRequester webRequester, String userName, String password, int pageNo, ResultCallback callback) throws JSONException {
		// pageNo is appended directly, because an int's decimal digits and any leading minus sign
		// need no escaping.
		String url = server() + "/api/Exam/GetExamHistory?" + "UserName=" + encode(userName) + "&Password="+encode(password) +"&Pageno=" + pageNo ;
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}


	// Change Password API
	public static void changePassword(WebRequester webRequester, String userName, String password, String newPassword, ResultCallback callback) throws JSONException {
		// Both the current password and the new password travel in the query string of this GET.
		String url = server() + "/api/Password/ChangePassword?" + "UserName=" + encode(userName) + "&Password=" +encode(password) + "&NewPassword="+ encode(newPassword) ;
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}

	// Get Forget Password API
	public static void getForgetPassword( WebRequester webRequester, String email, String userName, ResultCallback callback) throws JSONException {
		// No password is needed here; the request is keyed only by email and user name.
		String url = server() + "/api/Password/GetForgetPassword?" + "Email=" + encode(email) + "&UserName=" + encode(userName);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}

	// Get User Profile API
	public static void getUserProfile(WebRequester webRequester, String userName, String password, ResultCallback callback) {
		String url = server() + "/api/UserProfile/GetUserProfile?" + "UserName=" + encode(userName) + "&Password="+encode(password) ;
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}


	/**
	 * Posts the multipart entity synchronously over HttpURLConnection, blocking the caller until
	 * the connect and read timeouts expire at most. On Android's main thread the call throws
	 * NetworkOnMainThreadException, which the catch below turns into null, so callers need a
	 * background thread. It returns the response body on HTTP 200, and null otherwise.
	 */
	public static String uploadUserProfile(MultipartEntity entity) {
		String urlapi = server() + "/UserProfile/SetUserProfile";
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlapi);
			conn = (HttpURLConnection) url.openConnection();
			// Connecting may take at most 15 seconds and each read at most 10 seconds; exceeding
			// either throws and leads to a null result.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Content length and content type come from the entity, and the content type carries
			// the multipart boundary that separates the parts.
			conn.addRequestProperty("Content-length", entity.getContentLength() + "");
			conn.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

			OutputStream os = conn.getOutputStream();
			entity.writeTo(conn.getOutputStream());
			os.close();
			conn.connect();

			// Any status other than 200, including other 2xx codes, skips the read and falls
			// through to return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.e("MainActivity", conn.getInputStream().toString());
				// The body is read completely before the finally block disconnects, because the
				// return value is computed first.
				return readStream(conn.getInputStream());
			}
		} catch (Exception e) {
			Log.e("MainActivity", "multipart post error " + e + "(" + urlapi + ")");
		} finally {
			// This runs on every path and releases the connection after success, after a non-200
			// status or after an exception.
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	// Set Token API
	public static void setToken(WebRequester webRequester, String userName, String password, String deviceId, String tokenId, String deviceType, ResultCallback callback) throws JSONException {

		// Unlike the other POST calls, this one builds its body from the arguments, so the
		// credentials travel in the JSON body rather than in the URL.
		JSONObject params=new JSONObject();
		params.put("UserName", userName);
		params.put("Password",password);
		params.put("DeviceId", deviceId);
		params.put("TokenId", tokenId);
		params.put("DeviceType", deviceType);

		String url = server() + "/api/Token/SetToken";
		webRequester.sendRequest(url, Request.Method.POST, params, callback);
	}

	// Get Paytm Setting API
	public static void getPaytmSetting(WebRequester webRequester, String userName, String password, ResultCallback callback) throws JSONException {
		// PaymentFlag is always sent as M, and callers cannot choose it.
		String url = server() + "/api/Paytm/GetPaytmSetting?" + "UserName=" + encode(userName) + "&Password=" + encode(password) + "&PaymentFlag=M";
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}


	// Set Paytm Setting API
	public static void setPaytmSettings(WebRequester webRequester,  String username, String password, JSONObject parameters,ResultCallback callback) throws JSONException {
		// The credentials are written into the caller's own JSONObject, replacing any UserName or
		// Password keys already there, so the caller sees these entries after the call.
		parameters.put("UserName",username);
		parameters.put("Password", password);
		String url = server() + "/api/Paytm/SetPaytmSettings";
		webRequester.sendRequest(url, Request.Method.POST, parameters, callback);
	}

	// Get Up-Coming Competitions API
	public static void getUpComingCompetitions(WebRequester webRequester, String userName, String password,int pageNo, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Competition/GetUpComingCompetitionList?" + "UserName=" + encode(userName) + "&Password="+encode(password) +"&Pageno=" + pageNo;
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}



	// Get Notice -Board API
	public static void getNoticeboard(WebRequester webRequester, String userName, String password,ResultCallback callback) throws JSONException {
		String url = server() + "/api/Noticeboard/GetNoticeboard?" + "UserName=" + encode(userName) + "&Password="+encode(password);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}



	/**
	 * Reads the stream line by line and joins the lines with no separators, so a body of a\nb
	 * comes back as ab. On an IOException it returns whatever was read before the failure. Closing
	 * the reader also closes the stream passed in.
	 */
	private static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			String read;
			while ((read = br.readLine()) != null) {
				sb.append(read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	// Get Exam Score API
	public static void getExamScore(WebRequester webRequester, String userName, String password,String examId, ResultCallback callback) throws JSONException {
		String url = server() + "/api/Exam/GetExamScore?" + "UserName=" + encode(userName) + "&Password=" + encode(password) + "&ExamId="+encode(examId);
		webRequester.sendRequest(url, Request.Method.GET, null, callback);
	}

	// Escapes a value for use in a URL query string; null becomes the text "null".
	private static String encode(String value) {
		try {
			// Example: a b&c becomes a+b%26c, since spaces turn into plus signs as in form
			// encoding. UTF-8 is always supported, so the fallback below is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}


}
