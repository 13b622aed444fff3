// Stand-in for the AdMob SDK's ad listener (no ad service here): callbacks with empty defaults.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
