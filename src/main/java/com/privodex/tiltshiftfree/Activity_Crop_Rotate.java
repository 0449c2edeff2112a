/*
 * Turns the picture by quarter turns. Each tap turns the on-screen preview and adds to degree.
 * Apply runs the matching Juliet rotate call on the full-size picture, swaps PictureController's
 * width and height for 90 and 270, and records the result through UndoRedo.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

/**
 * Turns the picture by quarter turns. The preview on screen turns with each tap; apply turns
 * the full-size picture by the total and stores it in the history.
 */
public class Activity_Crop_Rotate extends Activity {

	private ImageView rotate_picture;
	private Bitmap preview;
	/** Clockwise, 0, 90, 180 or 270. */
	private int degree = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!PictureController.hasBitmap) {
			PictureController.clearAllData();
			startActivity(new Intent(getApplicationContext(), Activity_Main.class));
			finish();
		} else {
			setContentView(R.layout.activity_crop_rotate);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			rotate_picture = (ImageView) findViewById(R.id.rotate_picture);
			preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
			Juliet.getPreviewIndex(preview.getWidth(), preview.getHeight(), preview);
			rotate_picture.setImageBitmap(preview);
		}
	}

	public void rotate_button_listener(View v) {
		// Left counts as 270 clockwise. From 0, left gives (0 + 270) % 360 = 270, and then right
		// gives (270 + 90) % 360 = 0.
		int turn = v.getId() == R.id.rotate_left ? 270 : 90;
		degree = (degree + turn) % 360;

		Matrix m = new Matrix();
		m.postRotate(turn);
		// The rotated copy has swapped sides for a quarter turn; the old preview is recycled only
		// after the ImageView shows the new one.
		Bitmap turned = Bitmap.createBitmap(preview, 0, 0, preview.getWidth(), preview.getHeight(), m, true);
		rotate_picture.setImageBitmap(turned);
		preview.recycle();
		preview = turned;
	}

	public void rotate_button_apply_listener(View v) {
		// A net turn of zero leaves without any work or history step.
		if (degree == 0) {
			goBack();
			return;
		}
		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.Rotate.toString(),
				FlurryLogEventCommon.FlurryKey.RotateValue.toString(), String.valueOf(degree));
		removeBitmap();
		UndoRedo urDo = new UndoRedo();
		urDo.saveOriginalFirst(getApplicationContext(), getString(R.string.main_crop_rotate));

		Juliet.removePreviewIndex();
		Juliet.changeBitmapIndex();
		// degree is nonzero here and a multiple of 90, so else means 270. The rotate call gets the
		// old width and height before sizeChange swaps them.
		if (degree == 90) {
			Juliet.rotate90Index(PictureController.width, PictureController.height);
			PictureController.sizeChange(PictureController.height, PictureController.width);
		} else if (degree == 180) {
			Juliet.rotate180Index(PictureController.width, PictureController.height);
		} else {
			Juliet.rotate270Index(PictureController.width, PictureController.height);
			PictureController.sizeChange(PictureController.height, PictureController.width);
		}

		// Created after sizeChange, so the bitmap has the turned dimensions.
		preview = Bitmap.createBitmap(PictureController.width, PictureController.height, Config.ARGB_8888);
		Juliet.getPreviewIndex(PictureController.width, PictureController.height, preview);

		preview = urDo.applyStep(getApplicationContext(), preview, getString(R.string.main_crop_rotate));
		goBack();
	}

	/**
	 * Cancel and back drop the turned preview; the full-size picture is never changed.
	 */
	public void rotate_button_cancel_listener(View v) {
		goBack();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void removeBitmap() {
		if (preview != null) {
			rotate_picture.setImageBitmap(null);
			preview.recycle();
			preview = null;
		}
	}

	private void goBack() {
		removeBitmap();
		startActivity(new Intent(this, Activity_Main.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
