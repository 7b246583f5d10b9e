/*
 * Keeps the library's settings in one private SharedPreferences file, reopened from the given
 * Context on every call, so this class itself holds no state. LibraryMain.load writes the ad
 * server's answer through setAdData and the getters read it back, each with a default for keys
 * never written. setInstallReadyCode writes the install-ready trio of code, package and trf, which
 * InstallConfirmReceiver reads and clears.
 */
package com.beldabex.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The library's stored settings: what the ad server sent, and the app whose install is awaited.
 */
public class LibPreferences {

	/**
	 * These keys share the file with the ad-list keys from LibUtils.Keys, so none of them may
	 * equal one of those.
	 */
	private static final String BANNER_MODE = "bannerMode";
	private static final String OFFER_WALL = "offerwall";
	private static final String OFFER_WALL_VERSION = "offerwallVersion";
	private static final String APP_CODE = "appCode";
	private static final String CPM_TIMER = "cpmTimer";
	private static final String LIVE_CPM_TIMER = "liveCpmTimer";
	private static final String INSTALL_CODE = "installCode";
	private static final String INSTALL_PACKAGE = "installPackage";
	private static final String INSTALL_TRF = "installTrf";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("BecomeAdLibrary", Context.MODE_PRIVATE);
	}

	public static String getBannerMode(Context context) {
		return prefs(context).getString(BANNER_MODE, "None");
	}

	public static String getOfferWallAd(Context context) {
		return prefs(context).getString(OFFER_WALL, "");
	}

	public static String getOfferWallVersion(Context context) {
		return prefs(context).getString(OFFER_WALL_VERSION, "");
	}

	public static String getAppCode(Context context) {
		return prefs(context).getString(APP_CODE, "");
	}

	public static long getCPMTimer(Context context) {
		return prefs(context).getLong(CPM_TIMER, 0);
	}

	public static long getLiveCPMTimer(Context context) {
		return prefs(context).getLong(LIVE_CPM_TIMER, 0);
	}

	/** The entries stored under the key; one empty entry when there are none, as callers read [0]. */
	public static String[] getAdInfo(Context context, String key) {
		try {
			JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
			// At least one slot so that callers can read [0]: stored "[]" gives max(0, 1) = 1
			// slot, while ["a1","a2"] gives {"a1", "a2"}.
			String[] data = new String[Math.max(array.length(), 1)];
			// Filled first so that the lone slot of an empty list reads as empty text, not null;
			// the loop overwrites it when there are entries.
			data[0] = "";
			for (int i = 0; i < array.length(); i++)
				data[i] = array.getString(i);
			return data;
		} catch (JSONException e) {
			// Stored text that is not a JSON array yields the same result as an empty list.
			return new String[] { "" };
		}
	}

	public static String getInstallReadyCode(Context context) {
		return prefs(context).getString(INSTALL_CODE, "");
	}

	public static String getInstallReadyPackage(Context context) {
		return prefs(context).getString(INSTALL_PACKAGE, "");
	}

	public static String getInstallReadyTrf(Context context) {
		return prefs(context).getString(INSTALL_TRF, "");
	}

	public static void setInstallReadyCode(Context context, String code, String packageName, String trf) {
		// commit writes at once, so the receiver sees the new or cleared values as soon as this
		// returns.
		prefs(context).edit().putString(INSTALL_CODE, code).putString(INSTALL_PACKAGE, packageName)
				.putString(INSTALL_TRF, trf).commit();
	}

	/** Stores all that the ad server sent at once. adInfo holds one array for each of LibUtils.Keys. */
	public static void setAdData(Context context, JSONArray[] adInfo, String offerWall, String offerWallVersion,
			String appCode, long cpmTimer, long liveCpmTimer, String bannerMode) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// adInfo is paired with LibUtils.Keys by index, so it may not be longer than Keys.
		for (int i = 0; i < adInfo.length; i++)
			editor.putString(LibUtils.Keys[i], adInfo[i].toString());
		editor.putString(OFFER_WALL, offerWall).putString(OFFER_WALL_VERSION, offerWallVersion)
				.putString(APP_CODE, appCode).putLong(CPM_TIMER, cpmTimer).putLong(LIVE_CPM_TIMER, liveCpmTimer)
				.putString(BANNER_MODE, bannerMode).commit();
	}
}
