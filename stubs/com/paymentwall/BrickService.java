package com.paymentwall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the billing SDK's card-payment service: it does nothing. */
public class BrickService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
