/*
 * Plays the game's side from start to end under Robolectric and prints each result instead of
 * asserting. It serves stubs/ads/sample.json from a freshly started AdServer, reads every setting
 * after the load ends, shows the banner, reports a click and then an install, and stops the
 * server. It then runs one payment through NorlaRia and PaymentSelectionActivity and prints what
 * reached the game through UnityPlayer. Calls keep the order the library needs: startLibrary
 * before the getters and appInstallReady before the install broadcast.
 */
package com.beldabex.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.beldabex.library.utils.LibUtils;
import com.beldabex.server.AdServer;
import com.norlaria.NorlaRia;
import com.paymentwall.PaymentSelectionActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part: calls the plug-in as a Unity game's scripts would, against the stand-in ad
 * server with stubs/ads/sample.json, and prints each result. Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void playTheGamesPart() throws Exception {
		// A new temporary folder, so stats.log starts empty and the line counts 1 and 2 match this
		// run's reports.
		File folder = Files.createTempDirectory("ads").toFile();
		// The server answers /init?app=sample from sample.json in its folder, so the copied file's
		// name must match the app name given to startLibrary.
		Files.copy(new File("stubs/ads/sample.json").toPath(), new File(folder, "sample.json").toPath());
		HttpServer server = AdServer.start(0, folder);
		LibUtils.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		Activity game = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = game;
		BecomeAdLibrary library = new BecomeAdLibrary();

		library.startLibrary("sample", "1");
		shadowOf(Looper.getMainLooper()).idle();
		// Prints 1 on success, -1 on a failed load, or 0 if the load was still running after five
		// seconds.
		System.out.println("getInitLibrary: " + BecomeAdLibraryTest.awaitInit(library));
		System.out.println("getAlertData: " + library.getAlertData());
		System.out.println("getCPMData: " + library.getCPMData());
		System.out.println("getLiveCPMData: " + library.getLiveCPMData());
		System.out.println("getAppsData: " + library.getAppsData());
		System.out.println("getOfferwall: " + library.getOfferwall());
		System.out.println("getOfferwallVersion: " + library.getOfferwallVersion());
		System.out.println("getAppCode: " + library.getAppCode());
		System.out.println("getCPMTimer: " + library.getCPMTimer());
		System.out.println("getLiveCPMTimer: " + library.getLiveCPMTimer());

		library.initBannerView("", "sample-admob-key");
		library.showBannerMain();
		// Draining the looper runs the onAdLoaded that the ad view posted, before isShown is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("banner shows: " + library.mAdmobAdView.isShown());

		library.appInstallReady("SAMPLE01", "com.example.othergame", "sample-trf");
		// Waits for the Click line so that the Install line lands second in stats.log.
		BecomeAdLibraryTest.stats(folder, 1);
		game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.othergame")));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("stats.log: " + BecomeAdLibraryTest.stats(folder, 2));
		server.stop(0);

		// startPayment starts the NorlaRia activity from the game activity, which is picked up
		// here as the next started activity.
		NorlaRia.initPaymentWall("project-key", "secret-key", "brick-pub", "brick-priv", "player1", "w1", "2026-12-16", true);
		NorlaRia.startPayment("gem100", "100 Gems", "1.99");
		NorlaRia norlaRia = Robolectric.buildActivity(NorlaRia.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// NorlaRia opens the payment screen for a result; that screen sets RESULT_CANCELED and
		// finishes in onCreate, and its answer is handed back through receiveResult.
		Intent payment = shadowOf(norlaRia).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(PaymentSelectionActivity.class, payment).setup().get();
		System.out.println("payment screen answers: " + shadowOf(screen).getResultCode());
		shadowOf(norlaRia).receiveResult(payment, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// UnitySendMessage logs under the tag "Unity", so the last such entry is what the payment
		// result sent to the game.
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		System.out.println("reached the game: " + unity.get(unity.size() - 1).msg);
	}
}
