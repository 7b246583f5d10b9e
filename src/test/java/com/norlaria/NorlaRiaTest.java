/*
 * Checks NorlaRia's payment round trip under Robolectric. The static setup calls feed the intent
 * that NorlaRia uses to open PaymentSelectionActivity for a result, and NorlaRia also starts
 * BrickService. The canceled answer is passed back, reaches the game through
 * UnityPlayer.UnitySendMessage, and NorlaRia then stops the service and finishes. What reached the
 * game is read from the log that UnitySendMessage writes.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.paymentwall.BrickService;
import com.paymentwall.PaymentSelectionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NorlaRiaTest {

	/**
	 * True when any "Unity" log entry equals the message exactly; UnitySendMessage logs the
	 * object, method and message joined by single spaces.
	 */
	private static boolean reachedGame(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	@Test
	public void paymentResultReachesTheGame() {
		Activity game = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = game;
		NorlaRia.initPaymentWall("project", "secret", "pub", "priv", "user1", "widget", "2026-01-01", true);
		// Called after initPaymentWall, this replaces the user, so the payment intent carries
		// user2 rather than user1.
		NorlaRia.initUserID("user2");
		NorlaRia.startPayment("item7", "Gems", "1.99");

		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(NorlaRia.class.getName(), started.getComponent().getClassName());
		NorlaRia norlaRia = Robolectric.buildActivity(NorlaRia.class, started).setup().get();
		ShadowActivity.IntentForResult payment = shadowOf(norlaRia).getNextStartedActivityForResult();
		assertEquals(PaymentSelectionActivity.class.getName(), payment.intent.getComponent().getClassName());
		assertEquals("item7", payment.intent.getStringExtra(Constants.GOODS_ID));
		assertEquals("1.99", payment.intent.getStringExtra(Constants.AMOUNT));
		assertEquals("user2", payment.intent.getStringExtra("userId"));
		assertEquals("project", payment.intent.getStringExtra("projectKey"));
		Intent brick = shadowOf(norlaRia).getNextStartedService();
		assertEquals(BrickService.class.getName(), brick.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(PaymentSelectionActivity.class, payment.intent).setup().get();
		// The payment screen always answers RESULT_CANCELED, whose value 0 ends the message that
		// reaches the game.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		shadowOf(norlaRia).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(reachedGame("PaymentWallManager InappPurchaseResult 0"));
		assertEquals(brick, shadowOf(norlaRia).getNextStoppedService());
		assertTrue(norlaRia.isFinishing());
	}

	@Test
	public void unityLogReachesTheGame() {
		// get() without setup makes the activity without running onCreate, so this shows that
		// UnityLog works before onCreate.
		Robolectric.buildActivity(NorlaRia.class).get().UnityLog("hello game");
		assertTrue(reachedGame("PaymentWallManager UnityLog hello game"));
	}
}
