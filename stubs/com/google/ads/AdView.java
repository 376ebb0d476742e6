package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the old ad SDK's AdView, which no registry serves: a plain view in the banner's
 * place. loadAd reaches no network; it only shows the banner as a solid grey strip, and destroy
 * takes the strip away again.
 */
public class AdView extends View {

	/**
	 * Size and unit id are ignored here.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Unlike the real AdView, no request is sent and no ad is shown. The grey background only
	 * marks that loadAd ran.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.DKGRAY);
	}

	public void destroy() {
		setBackground(null);
	}
}
