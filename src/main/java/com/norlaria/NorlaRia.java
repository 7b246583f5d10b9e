/*
 * Lets Unity run a Paymentwall purchase: initPaymentWall and initUserID keep keys and user data in
 * static fields, and startPayment stores the item and launches this activity from the Unity
 * activity. onCreate shows an empty layout, opens PaymentSelectionActivity with the stored values
 * plus fixed Alipay and custom Bundles, and starts BrickService alongside it. When that screen
 * returns, the result code goes to Unity as a string, the service is stopped and the activity
 * finishes. initPaymentWall must run before startPayment or the extras carry nulls.
 */
package com.norlaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.paymentwall.BrickService;
import com.paymentwall.PaymentSelectionActivity;
import com.unity3d.player.UnityPlayer;

public class NorlaRia extends Activity {
	/**
	 * GameObject name that UnitySendMessage targets for results and logs.
	 */
	private String UNITY_CLASS_NAME = "PaymentWallManager";

	/**
	 * Static so values set by Unity's static calls survive into the activity instance that
	 * startPayment creates.
	 */
	private static String mProjectKey = null;
	private static String mSecretKey = null;
	private static String mBrickPublicKey = null;
	private static String mBrickPrivateKey = null;
	private static String mUserID = null;
	private static String mWidgetID = null;
	private static String mRegistTime = null;
	private static String mItemName = null;
	private static String mItemID = null;
	private static String mAmount = null;
	private static String mEmail = Constants.EMAIL;
	private static boolean mTestMode = false;

	private Intent mBrickServiceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(ll);
		// The selection screen opens at once, so this activity only waits for its result.
		showPaymentSelectionActivity();
	}

	public static void initPaymentWall(String _projContractkey, String _secKey, String brick_pub_key, String _brick_priv_key, String _userID, String _widgetID, String _servTime, boolean _testMode) {
		Log.v("Unity", "initPaymentWall");
		// app_key / secret_key : 파라메터 이용
		mProjectKey = _projContractkey;
		mSecretKey = _secKey;
		mTestMode = _testMode;
		mBrickPublicKey = brick_pub_key;
		mBrickPrivateKey = _brick_priv_key;

		mUserID = _userID;
		mWidgetID = _widgetID;
		mRegistTime = _servTime;

		Log.i("Unity", "PaymentWall Test Mode : " + mTestMode);

	}

	// ---------
	public static void initUserID(String _user) {
		mUserID = _user;
	}

	// --------
	public static void startPayment(String _itemID, String _itemNAME, String _price) {
		mItemID = _itemID;
		mItemName = _itemNAME;
		mAmount = _price;
		// The item fields are stored before this launch because onCreate reads them.
		Intent i = new Intent(UnityPlayer.currentActivity, NorlaRia.class);
		UnityPlayer.currentActivity.startActivity(i);
	}

	// ---------------------------------------------------------------------
	public void showPaymentSelectionActivity() {
		Intent intent = new Intent(this, PaymentSelectionActivity.class);
		intent.putExtra("projectKey", mProjectKey);
		intent.putExtra("secretKey", mSecretKey);
		intent.putExtra(Constants.BRICK_PUBLIC_KEY, mBrickPublicKey);
		intent.putExtra(Constants.BRICK_PRIVATE_KEY, mBrickPrivateKey);
		intent.putExtra("widget", mWidgetID);
		intent.putExtra("userId", mUserID);
		intent.putExtra("registrationTime", mRegistTime);
		intent.putExtra(Constants.GOODS_ID, mItemID);
		intent.putExtra("itemName", mItemName);
		intent.putExtra(Constants.AMOUNT, mAmount);
		intent.putExtra("currency", Constants.CURRENCY);
		intent.putExtra("email", mEmail);
		intent.putExtra("testMode", mTestMode);

		Bundle alipay = new Bundle();
		alipay.putString("it_b_pay", Constants.ALIPAY.IT_B_PAY);
		alipay.putString("payment_type", Constants.ALIPAY.PAYMENT_TYPE);
		alipay.putString("forex_biz", Constants.ALIPAY.FOREX_BIZ);
		alipay.putString("appenv", Constants.ALIPAY.APPENV);
		alipay.putString("app_id", Constants.ALIPAY.APP_ID);
		intent.putExtra("alipay", alipay);

		Bundle custom = new Bundle();
		custom.putString(Constants.CUSTOM_OS_FLAG, "android");
		custom.putString(Constants.CUSTOM_PACKAGE_NAME, getPackageName());
		custom.putString(Constants.CUSTOM_USER_ID, mUserID);
		custom.putString(Constants.CUSTOM_HISTORY, mRegistTime);
		intent.putExtra("customParameters", custom);
		// Request code 0 is not checked in onActivityResult, which forwards any result.
		startActivityForResult(intent, 0);

		mBrickServiceIntent = new Intent(this, BrickService.class);
		// Kept in mBrickServiceIntent so onActivityResult can stop the same service.
		startService(mBrickServiceIntent);
	}

	// 결제 결과 코드를 Unity로 전달한다
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK (-1) is sent as "-1" and RESULT_CANCELED (0) as "0".
		String code = String.valueOf(resultCode);
		UnityPlayer.UnitySendMessage(UNITY_CLASS_NAME, "InappPurchaseResult", code);

		stopService(mBrickServiceIntent);
		// Finishing returns control to the Unity activity underneath.
		finish();
	}

	public void UnityLog(String _Log) {
		UnityPlayer.UnitySendMessage(UNITY_CLASS_NAME, "UnityLog", _Log);
	}
}
