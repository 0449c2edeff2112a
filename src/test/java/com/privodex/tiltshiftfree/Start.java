package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, which plays the device: mounted storage with free space, then
 * Activity_Main as the launcher opens it or, with -Dpicture=FILE, as another app shares FILE.
 * Writes a PNG of the screen to -Dscreen (target/screen.png) and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.normalPhone();
		String picture = System.getProperty("picture");
		Activity main;
		if (picture == null) {
			main = Robolectric.buildActivity(Activity_Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			Device.idle();
		} else {
			main = Device.share(new File(picture)).get();
		}
		File out = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		FileOutputStream stream = new FileOutputStream(out);
		Device.screen(main).compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screen: " + out);
	}
}
