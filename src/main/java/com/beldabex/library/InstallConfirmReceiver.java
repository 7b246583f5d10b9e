/*
 * Reports an Install event for an added package when it equals the package stored as
 * install-ready, sending the stored code and trf, then blanks all three stored values so the same
 * install is reported only once.
 */
package com.beldabex.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldabex.library.utils.LibPreferences;

/**
 * Reports the install of the app that appInstallReady stored, then clears the entry.
 */
public class InstallConfirmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		if (packageName.equals(LibPreferences.getInstallReadyPackage(context))) {
			Statistics.doStatistics(context, LibPreferences.getInstallReadyCode(context), "Install",
					LibPreferences.getInstallReadyTrf(context));
			LibPreferences.setInstallReadyCode(context, "", "", "");
		}
	}
}
