package com.paymentwall;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing SDK's payment screen. The billing service is not rebuilt: every
 * payment answers unpaid, with RESULT_CANCELED, at once.
 */
public class PaymentSelectionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
