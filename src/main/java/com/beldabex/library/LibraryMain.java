package com.beldabex.library;

import android.content.Context;

import com.beldabex.library.utils.LibPreferences;
import com.beldabex.library.utils.LibUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads the app's ad settings from the ad server in the background and stores them.
 */
public class LibraryMain {

	/** 0 while loading, 1 once the settings are stored, -1 when the load failed. */
	volatile int adInit = 0;

	public LibraryMain(Context context, final String appName, final String messageNo) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					load(appContext, get("/init?app=" + encode(appName) + "&no=" + encode(messageNo)));
					adInit = 1;
				} catch (Exception e) {
					e.printStackTrace();
					adInit = -1;
				}
			}
		}).start();
	}

	// Everything is read before anything is stored, so a bad answer leaves the stored values as they were.
	private static void load(Context context, String body) throws Exception {
		JSONObject json = new JSONObject(body);
		JSONArray[] adInfo = new JSONArray[LibUtils.Keys.length];
		for (int i = 0; i < adInfo.length; i++)
			adInfo[i] = json.getJSONArray(LibUtils.Keys[i]);
		LibPreferences.setAdData(context, adInfo, json.getString("offerwall"), json.getString("offerwallVersion"),
				json.getString("appCode"), json.getLong("cpmTimer"), json.getLong("liveCpmTimer"),
				json.getString("bannerMode"));
	}

	static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** Asks the ad server for the path and gives the answer's body; any status but 200 throws. */
	static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(LibUtils.SERVER_URL + path).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
