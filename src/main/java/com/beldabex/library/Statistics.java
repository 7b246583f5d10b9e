package com.beldabex.library;

import android.content.Context;

/**
 * Reports an ad event to the ad server.
 */
public class Statistics {

	/** Sends the event in the background, so it may be called on the UI thread. */
	public static void doStatistics(Context context, final String code, final String type, final String trf) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LibraryMain.get("/stats?code=" + LibraryMain.encode(code) + "&type=" + LibraryMain.encode(type)
							+ "&trf=" + LibraryMain.encode(trf));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
