package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The manual: how to use the app's menus.
 */
public class Activity_Main_Manual extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_manual);
	}

	/**
	 * Back relaunches Activity_Main, as the settings screen does.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Activity_Main.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
