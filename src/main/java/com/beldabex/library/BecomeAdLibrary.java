/*
 * Bridges a Unity game to Android services through the current Unity activity. startLibrary stores
 * that activity in mContext, then on the UI thread adds a full-screen RelativeLayout overlay and
 * registers a package-added receiver; initBannerView calls it first and then places an AdMob
 * banner at the bottom of that overlay. The banner show and hide calls set mBannerState on the UI
 * thread, and that state also decides whether a banner that finishes loading stays hidden. Other
 * methods read stored ad data, post download progress, share an image, show toasts and check or
 * request permissions; most need mContext set first.
 */
package com.beldabex.library;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.beldabex.library.utils.LibPreferences;
import com.beldabex.library.utils.LibUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

public class BecomeAdLibrary {

	/**
	 * The Unity activity captured in startLibrary; it stays null until then, so the notification,
	 * preference, toast and dp helpers throw NullPointerException if called first.
	 */
	Context mContext;
	/**
	 * Created by startLibrary; getInitLibrary reads its adInit field and reports 0 while this is
	 * still null.
	 */
	LibraryMain mBecomeLibrary;
	
	// BroadcastReceiver
	InstallConfirmReceiver mPackageReceiver = new InstallConfirmReceiver();
	
	// Banner Ads
	RelativeLayout mMainLayout = null;
	/**
	 * Created once by initBannerView, which skips re-creation while this is non-null; the show and
	 * hide methods leave the banner alone while it is null.
	 */
	AdView mAdmobAdView = null;
	
	// 배너 상태를 체크한다.
	enum BANNER {
		Main, 	// 메인에서 보임
		InGame, // 게임 중에 보임
		Hide	// 보이지 않음
	};
	/**
	 * Starts as Hide and is written only inside UI-thread runnables; onAdLoaded reads it to keep a
	 * banner hidden if it finishes loading before any show call.
	 */
	BANNER mBannerState = BANNER.Hide;
	
	// 다운로드 상태 Notification
	NotificationCompat.Builder mNotificationBuilder = null;
	
	// 다운로드 상태를 Notification으로 표시해준다.
	public void showNotificationWithDownload(String title, int progress, int max) {
		
		// Notification 노출
		if (mNotificationBuilder == null) {
			// Built on the first progress update and reused for the rest of the cycle, so the icon
			// and auto-cancel settings are applied once.
			mNotificationBuilder = new NotificationCompat.Builder(mContext.getApplicationContext());
			mNotificationBuilder.setAutoCancel(false);
	    	
	    	// Looks up the app's drawable named app_icon at runtime; getIdentifier returns 0 when
	    	// no such resource exists.
	    	int resId = mContext.getApplicationContext().getResources().getIdentifier("app_icon", "drawable", mContext.getPackageName());
	    	mNotificationBuilder.setSmallIcon(resId);
		} 
		
		NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotificationBuilder.setContentTitle(title);
		mNotificationBuilder.setContentText("게임에 필요한 리소스를 다운로드 중입니다...");
		// Determinate bar: with max 200 and progress 50 it is drawn a quarter full.
		mNotificationBuilder.setProgress(max, progress, false);
    	
    	// The fixed id 1010 makes each call replace the previous progress notification and lets
    	// hideNotificationWithDownload cancel it.
    	nm.notify(1010, mNotificationBuilder.build());
    	
    	// On completion the notification is cancelled right after posting and the builder dropped;
    	// progress 200 of max 200 posts then cancels, and the next call builds a fresh builder.
    	if (progress >= max) {
    		nm.cancel(1010);
    		mNotificationBuilder = null;
    	}
	}
	
	// 다운로드 상태를 Notification으로 숨겨준다.
	public void hideNotificationWithDownload() {
		// When no download notification is active nothing is cancelled, so a second call does
		// nothing.
		if (mNotificationBuilder != null) {
			
			NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1010);
			mNotificationBuilder = null;
		}
	}
	
	// Library를 초기화 시켜준다.
	public void startLibrary(final String appName, final String messageNo) {
		
		mContext = UnityPlayer.currentActivity;
		mBecomeLibrary = new LibraryMain(mContext, appName, messageNo);
		
		// The overlay and receiver are set up later on the UI thread, so they may not exist yet
		// when startLibrary returns.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Ad를 붙이기 위한 Main Layout 추가
				mMainLayout = new RelativeLayout(mContext);
				LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mMainLayout.setLayoutParams(param);
				// addContentView stacks the overlay above Unity's own view, so banners added to it
				// later sit over the game.
				UnityPlayer.currentActivity.addContentView(mMainLayout, param);
				
				// BroadCastReceiver 등록
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				// Package-added broadcasts carry a package: data URI, so the filter needs this
				// scheme to match them.
				filter.addDataScheme("package");
		        
		        mContext.registerReceiver(mPackageReceiver, filter);
			}
		});
	}
	
	// Library을 종료시켜준다.
	public void endLibrary() {
		// Undoes the registration made in startLibrary and clears the stored install-ready code,
		// package and trf by writing empty strings.
		mContext.unregisterReceiver(mPackageReceiver);
		LibPreferences.setInstallReadyCode(mContext, "", "", "");
	}
	
	// 베너를 초기화 시켜준다.
	public void initBannerView(final String caulyCode, final String admobKey) {

		// 라이브러리 초기화
		startLibrary("", "");
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// 50 dp converted with the screen density; at density 2.0 this gives a 100 px tall
				// banner area.
				int bannerLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 , mContext.getResources().getDisplayMetrics());
				LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerLayoutHeight);
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				// 저장된 정보에서 배너정보를 받아옴
				String prefsBannerMode = LibPreferences.getBannerMode(mContext);

				// Cauly 배너는 사용하지 않음.
				if (prefsBannerMode.equals("None")) {
					
				} else if (prefsBannerMode.equals("Cauly")) {
					
				}
					
				// A banner is built only when the stored mode is None or Admob; any other stored
				// mode leaves mAdmobAdView null, so the show and hide calls change nothing.
				if (prefsBannerMode.equals("None") || prefsBannerMode.equals("Admob")) {
					if (mAdmobAdView == null) {
						mAdmobAdView = new AdView(mContext);
						mAdmobAdView.setAdUnitId(admobKey);
						mAdmobAdView.setAdSize(AdSize.SMART_BANNER);
						mAdmobAdView.setAdListener(new AdListener() {
							
							// INVISIBLE keeps the banner's layout space but hides it while the
							// state is still Hide.
							@Override
							public void onAdLoaded() {
								// 배너가 생성되어 Layout에 추가된 후 초기화면 이라면 배너를 등록만 하고 숨김처리를 해준다
								if (mBannerState == BANNER.Hide)
									mAdmobAdView.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onAdFailedToLoad(int errorCode) {
							}
							
							@Override
							public void onAdOpened() {
							}
							
							@Override
							public void onAdLeftApplication() {
							}
							
							@Override
							public void onAdClosed() {
							}
						});
						// mMainLayout comes from startLibrary's runnable, which reaches the UI
						// thread before this one, so the overlay exists here.
						mMainLayout.addView(mAdmobAdView, param);
						
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdmobAdView.loadAd(adRequest);
						// Stays GONE until showBannerMain or showBannerInGame; onAdLoaded may
						// later switch it to INVISIBLE if the state is still Hide.
						mAdmobAdView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	// 라이브러리 초기화 상태를 체크한다
	public int getInitLibrary() {
		if (mBecomeLibrary == null)
			return 0;
		else
			return mBecomeLibrary.adInit;
	}
	
	public String getAlertData() {
		// Each of these four getters returns the first entry of the stored ad info for one slot of
		// LibUtils.Keys, indexes 0 to 3 in order.
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[0])[0];
	}
	
	public String getCPMData() {
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[1])[0];
	}
	
	public String getLiveCPMData() {
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[2])[0];
	}
	
	public String getAppsData() {
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[3])[0];
	}
	
	public String getOfferwall() {
		return LibPreferences.getOfferWallAd(mContext);
	}
	
	public String getOfferwallVersion() {
		return LibPreferences.getOfferWallVersion(mContext);
	}
	
	public String getAppCode() {
		return LibPreferences.getAppCode(mContext);
	}
	
	public long getCPMTimer() {
		return LibPreferences.getCPMTimer(mContext);
	}
	
	public long getLiveCPMTimer() {
		return LibPreferences.getLiveCPMTimer(mContext);
	}
	
	// 앱이 설치 준비 되었음을 저장하고 통계를 내준다.
	public void appInstallReady(final String code, final String packageName, final String trf) {
		// Saves the code, package name and trf, then records a Click statistic with the same code
		// and trf, both on the UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LibPreferences.setInstallReadyCode(mContext, code, packageName, trf);
				Statistics.doStatistics(mContext, code, "Click", trf);
			}
		});
	}
	
	// 배너를 Main에서 보이도록 설정한다.
	public void showBannerMain() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mBannerState = BANNER.Main;
				
				if (mAdmobAdView != null) {
					mAdmobAdView.setVisibility(View.VISIBLE);
					// Only the Main state brings the banner to the front, above views added to the
					// overlay after it; InGame just makes it visible.
					mAdmobAdView.bringToFront();
				}
			}
		});
	}
	
	// 배너를 InGame에서 보이도록 설정한다.
	public void showBannerInGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBannerState = BANNER.InGame;
				// Cauly 배너를 사용한다면 CaulyBannerView의 설정 값을 변경해야함.				
				if (mAdmobAdView != null) {
					mAdmobAdView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	// 배너를 숨기도록 설정한다.
	public void hideBanner() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBannerState = BANNER.Hide;
				
				// Cauly 배너를 사용한다면 CaulyBannerView의 설정 값을 변경해야함.							
				if (mAdmobAdView != null)
					mAdmobAdView.setVisibility(View.GONE);
			}
		});	// end runOnUiThread
	}
	
	// Dp를 Pixel로 변환해준다.
	public int dpToPixel(int val) {
		// Same conversion as the banner height: 10 dp at density 1.5 gives 15 px, and the int cast
		// truncates any fraction.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val , mContext.getResources().getDisplayMetrics());
	}
	
	// 카카오 스토리를 통해 이미지를 공유한다.
	public void sendKakaoStoryImage(final String imagePath) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				try {
    				// The title is the current time in milliseconds plus .png, while the data path
    				// points at the given name under the camera folder.
    				String imgName = System.currentTimeMillis() + ".png";
    				String path = "/sdcard/DCIM/Camera/" + imagePath;

    				ContentValues values = new ContentValues();
    				values.put(Images.Media.TITLE, imgName);
    				values.put(Images.Media.MIME_TYPE, "image/jpeg");
    				values.put(Images.Media.DATA, path );

    				ContentResolver contentResolver = mContext.getContentResolver();
    				// Adds a media store row for the file and shares its content URI with the one
    				// app named in setPackage.
    				Uri uri = contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);

    				Intent kakaoIntent = new Intent(Intent.ACTION_SEND);
    				kakaoIntent.setType("image/*");
    				kakaoIntent.putExtra(Intent.EXTRA_STREAM, uri);
    				kakaoIntent.setPackage("com.kakao.story");
    				UnityPlayer.currentActivity.startActivity(kakaoIntent);
				} catch ( Exception e ) {
					e.printStackTrace();
					Toast.makeText(mContext, "카카오스토리가 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});				
	}
	
	// Toast 메시지 하단에 짧게 노출
	public void showToast(final String toastMent) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, toastMent, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Shared by checkPermission and requestPermission so both work on the same three permissions.
	 */
	String[] permissions = new String[] {
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	// 권한요청 상태 체크
	public boolean checkPermission() {
		// Returns false at the first permission not granted; true only when all three are granted.
		for (int i=0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		
		return true;
	}
	
	// 권한요청
	public void requestPermission() {
		// Request code 0; the answer goes to the Unity activity's onRequestPermissionsResult, not
		// to this class.
		ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions,  0);
	}
}
