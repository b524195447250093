/*
 * Shows a progress indicator while an interstitial ad loads, displays the ad as soon as it loads,
 * and then opens GridActivity. When the ad is closed, the grid opens at once. When loading fails,
 * the indicator is hidden and a background thread waits three seconds before opening it. Either
 * way the splash activity finishes itself, and back is ignored while it is shown.
 */
package com.velvonor.butterflywallpapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends Activity {
	private InterstitialAd interstitial;
	AdRequest adRequest;
	ProgressBar rl_progressbar;
	RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		rl_progressbar = (ProgressBar) this.findViewById(R.id.pb);
		rl = (RelativeLayout) this.findViewById(R.id.rl);
		rl_progressbar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.wallet_holo_blue_light),
				PorterDuff.Mode.SRC_IN);
		adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(this);

		// Initialize
		rl_progressbar.setVisibility(View.VISIBLE);
		rl.setVisibility(View.VISIBLE);
		interstitial = new InterstitialAd(SplashScreen.this);

		// Defined in the string resources
		interstitial.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the ad as soon as it loads, so closing it is what moves on to the grid.
				displayInterstitial();
			}

			public void onAdClosed() {
				rl_progressbar.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				Intent li = new Intent(SplashScreen.this, GridActivity.class);
				startActivity(li);
				finish();
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				rl_progressbar.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);

				// The wait runs on a separate thread so the main thread stays free. startActivity
				// and finish are then called from that thread.
				Thread background = new Thread() {
					public void run() {

						try {
							// Thread will sleep for 3 seconds
							sleep(3 * 1000);
							Intent li = new Intent(SplashScreen.this,
									GridActivity.class);
							startActivity(li);
							finish();

						} catch (InterruptedException e) {
							// do nothing
						}
					}
				};
				background.start();
				super.onAdFailedToLoad(i);
			}

		});
	}

	/**
	 * Checks isLoaded first, so a call made before the ad is ready does nothing.
	 */
	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()){
			interstitial.show();
		}
	}

	/**
	 * The empty body ignores back, so the user leaves only by closing the ad or waiting out the
	 * failure delay.
	 */
	@Override
	public void onBackPressed() {

	}

}
