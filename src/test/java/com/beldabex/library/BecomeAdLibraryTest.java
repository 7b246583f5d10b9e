/*
 * Runs BecomeAdLibrary under Robolectric against an AdServer started on a free port over a fresh
 * temporary folder. setUp points LibUtils.SERVER_URL at that server, sets a plain activity as
 * UnityPlayer.currentActivity and writes the "game" settings file that most tests load. The load
 * and the stats reports finish on other threads, so start polls getInitLibrary until it leaves 0
 * and stats polls the server's stats.log. The tests then check stored settings, banner visibility,
 * install reports, the download notification, sharing, toasts, permissions and density conversion.
 */
package com.beldabex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.beldabex.library.utils.LibPreferences;
import com.beldabex.library.utils.LibUtils;
import com.beldabex.server.AdServer;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BecomeAdLibraryTest {
	/**
	 * Each test gets a new folder, so settings files and stats.log never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private Activity activity;
	private final BecomeAdLibrary library = new BecomeAdLibrary();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port; the port actually bound is read back on the
		// next line.
		server = AdServer.start(0, folder.getRoot());
		// SERVER_URL is static and outlives a test, so setUp sets it again each time before
		// anything calls startLibrary.
		LibUtils.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		// Two alert entries, so the expected "a1" from getAlertData shows that only the first
		// entry is read.
		writeApp("game", "[\"a1\",\"a2\"]", "Admob");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void writeApp(String name, String alert, String bannerMode) throws Exception {
		// Every key that LibraryMain.load reads is present; dropping one would make the load throw
		// and the state become -1.
		write(name, "{\"alert\": " + alert + ", \"cpm\": [\"c1\"], \"livecpm\": [\"l1\"], \"apps\": [\"p1\"],"
				+ " \"offerwall\": \"ow\", \"offerwallVersion\": \"3\", \"appCode\": \"AC\", \"cpmTimer\": 60,"
				+ " \"liveCpmTimer\": 30, \"bannerMode\": \"" + bannerMode + "\"}");
	}

	private void write(String name, String json) throws Exception {
		// AdServer answers GET /init?app=name with name.json from this folder, unchanged.
		Files.write(new File(folder.getRoot(), name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Waits up to five seconds for the load that startLibrary began, and gives its state. */
	static int awaitInit(BecomeAdLibrary library) throws InterruptedException {
		// 500 tries of 10 ms make the five-second limit; the loop stops as soon as the state
		// leaves 0, so a returned 0 means the load had not ended.
		for (int i = 0; i < 500 && library.getInitLibrary() == 0; i++)
			Thread.sleep(10);
		return library.getInitLibrary();
	}

	private int start(String appName) throws Exception {
		library.startLibrary(appName, "7");
		// Runs whatever startLibrary posted to the main thread before the state is polled.
		shadowOf(Looper.getMainLooper()).idle();
		return awaitInit(library);
	}

	/** Waits up to five seconds for the ad server's stats.log in the folder to hold the lines. */
	static List<String> stats(File folder, int lines) throws Exception {
		File log = new File(folder, "stats.log");
		// Waits while the log is absent or has fewer than the wanted lines; AdServer appends one
		// line for each /stats request.
		for (int i = 0; i < 500 && (!log.exists() || Files.readAllLines(log.toPath()).size() < lines); i++)
			Thread.sleep(10);
		// Past the limit it returns the lines there are, or an empty list, so the caller's
		// assertion fails instead of this method throwing.
		return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
	}

	@Test
	public void startLibraryLoadsAndStoresTheAppsSettings() throws Exception {
		assertEquals(0, library.getInitLibrary());
		assertEquals(1, start("game"));
		// The test expects startLibrary to add one view to the activity's content frame and to
		// register one receiver.
		assertEquals(1, activity.<android.view.ViewGroup>findViewById(android.R.id.content).getChildCount());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		// Each list getter gives the first stored entry of its list.
		assertEquals("a1", library.getAlertData());
		assertEquals("c1", library.getCPMData());
		assertEquals("l1", library.getLiveCPMData());
		assertEquals("p1", library.getAppsData());
		assertEquals("ow", library.getOfferwall());
		assertEquals("3", library.getOfferwallVersion());
		assertEquals("AC", library.getAppCode());
		assertEquals(60, library.getCPMTimer());
		assertEquals(30, library.getLiveCPMTimer());
	}

	@Test
	public void failedLoadsGiveMinusOneAndKeepTheStoredSettings() throws Exception {
		assertEquals(1, start("game"));
		// No missing.json exists, so the server answers 404, which counts as a failed load.
		assertEquals(-1, start("missing"));
		// Unclosed JSON is served with status 200 but cannot be parsed, so this load fails too.
		write("broken", "{\"alert\": [\"x\"]");
		assertEquals(-1, start("broken"));
		// A bare socket that accepts but never replies holds the request open, so the state can be
		// seen while it is still 0.
		try (ServerSocket silent = new ServerSocket(0)) {
			LibUtils.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort();
			// accept gives up after five seconds, so the test cannot hang if no request arrives.
			silent.setSoTimeout(5000);
			library.startLibrary("game", "7");
			Socket asked = silent.accept();
			assertEquals(0, library.getInitLibrary());
			// Closing both ends without a reply makes the pending request fail, which turns the
			// state to -1.
			silent.close();
			asked.close();
			assertEquals(-1, awaitInit(library));
		}
		// The first load's values are still there, since load reads every field before storing any
		// and a failed request never reaches the store.
		assertEquals("a1", library.getAlertData());
		assertEquals("AC", library.getAppCode());
	}

	@Test
	public void emptyListsReadAsEmptyText() throws Exception {
		// An empty alert list: getAdInfo's single empty slot makes getAlertData give empty text.
		writeApp("empty", "[]", "None");
		assertEquals(1, start("empty"));
		assertEquals("", library.getAlertData());
	}

	@Test
	public void bannerIsLoadedHiddenAndShownOnDemand() throws Exception {
		start("game");
		// The banner starts GONE; the ad view posts onAdLoaded to the main looper, and once that
		// runs the banner waits INVISIBLE for a show call.
		library.initBannerView("cauly", "admob-key");
		assertEquals(View.GONE, library.mAdmobAdView.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, library.mAdmobAdView.getVisibility());
		library.showBannerMain();
		assertEquals(View.VISIBLE, library.mAdmobAdView.getVisibility());
		library.hideBanner();
		assertEquals(View.GONE, library.mAdmobAdView.getVisibility());
		library.showBannerInGame();
		assertEquals(View.VISIBLE, library.mAdmobAdView.getVisibility());
	}

	@Test
	public void caulyModeMakesNoBanner() throws Exception {
		// With this bannerMode value the test expects no ad view to be made at all.
		writeApp("cauly", "[\"a1\"]", "Cauly");
		start("cauly");
		library.initBannerView("cauly", "admob-key");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(library.mAdmobAdView);
	}

	@Test
	public void installOfTheReadyPackageIsReported() throws Exception {
		start("game");
		// appInstallReady is expected to report a Click at once and to store code, package and trf
		// for the receiver.
		library.appInstallReady("code1", "com.other.game", "trf1");
		assertEquals("[code1 Click trf1]", stats(folder.getRoot(), 1).toString());
		// An unrelated package leaves the stored entry alone; only the matching package reports
		// Install and clears it.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.unrelated")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.other.game", LibPreferences.getInstallReadyPackage(activity));
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.game")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[code1 Click trf1, code1 Install trf1]", stats(folder.getRoot(), 2).toString());
		assertEquals("", LibPreferences.getInstallReadyPackage(activity));
	}

	@Test
	public void endLibraryUnregistersAndClearsTheEntry() throws Exception {
		start("game");
		library.appInstallReady("code1", "com.other.game", "trf1");
		// endLibrary is expected to unregister the receiver and clear the stored install entry.
		library.endLibrary();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		assertEquals("", LibPreferences.getInstallReadyPackage(activity));
	}

	@Test
	public void downloadNotificationShowsUntilCompleteOrHidden() throws Exception {
		start("game");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Progress 30 of 100 shows under id 1010; reaching 100 of 100 removes it, and
		// hideNotificationWithDownload removes one still in progress.
		library.showNotificationWithDownload("Download", 30, 100);
		Notification shown = shadowOf(nm).getNotification(1010);
		assertEquals("Download", shadowOf(shown).getContentTitle());
		assertEquals(30, shadowOf(shown).getProgress());
		library.showNotificationWithDownload("Download", 100, 100);
		assertNull(shadowOf(nm).getNotification(1010));
		library.showNotificationWithDownload("Download", 50, 100);
		library.hideNotificationWithDownload();
		assertNull(shadowOf(nm).getNotification(1010));
	}

	@Test
	public void imageIsSharedToKakaoStory() throws Exception {
		start("game");
		// The test expects an ACTION_SEND aimed at one package with a stream Uri, and the image
		// path under the camera folder inserted in the media store.
		library.sendKakaoStoryImage("shot.png");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.kakao.story", sent.getPackage());
		assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
		assertEquals("/sdcard/DCIM/Camera/shot.png", shadowOf(activity.getContentResolver())
				.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void shareWithoutKakaoStoryShowsAToast() throws Exception {
		start("game");
		// With checkActivities(true), starting an activity that nothing handles fails, so the
		// library is expected to fall back to a toast with its fixed message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		library.sendKakaoStoryImage("shot.png");
		assertEquals("카카오스토리가 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showToastShowsTheText() throws Exception {
		start("game");
		library.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permissionsAreCheckedAndRequested() throws Exception {
		start("game");
		// checkPermission is true only once all three permissions are granted; two of them are not
		// enough.
		assertFalse(library.checkPermission());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_PHONE_STATE);
		assertFalse(library.checkPermission());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(library.checkPermission());
		library.requestPermission();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(0, request.requestCode);
		assertEquals(3, request.requestedPermissions.length);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dpToPixelUsesTheDensity() throws Exception {
		start("game");
		assertEquals(75, library.dpToPixel(50));
	}
}
