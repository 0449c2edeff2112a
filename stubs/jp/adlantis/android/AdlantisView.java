package jp.adlantis.android;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the Adlantis banner, which no registry here serves: it shows the same plain banner
 * placeholder as the AdView stand-in. Nothing is requested or sent anywhere.
 */
public class AdlantisView extends AdView {

	public AdlantisView(Context context) {
		super(context);
	}

	public void setPublisherID(String publisherId) {
	}
}
