/*
 * Adjusts exposure, color or white balance, first on a small preview and then, on apply, on the
 * full-size picture. onCreate reads Juliet's preview index into compare and keeps an editable copy
 * in preview. Each time a slider is let go, the preview index is reset from compare, render runs,
 * and the result is read back into preview. Apply frees both bitmaps, saves the original through
 * UndoRedo, calls changeBitmapIndex, renders at PictureController's full size and passes that
 * bitmap to applyStep. Cancel and back put the preview index back from compare before returning to
 * Activity_Main.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

/**
 * Exposure (contrast, brightness), Color (hue, saturation) or White Balance (temperature,
 * tint), as the extra menuID says. Both sliders run 0 to 200 and start at 100, which changes
 * nothing.
 */
public class Activity_Color_Color extends Activity {

	private String menuID;
	private ImageView color_picture;
	private TextView color_value, color_compare_info;
	private SeekBar color_seekbar_first, color_seekbar_second;
	private Bitmap preview, compare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no picture loaded, the state is cleared and the main screen reopened; the views are
		// set up only in the else branch, so every handler below relies on hasBitmap having been
		// true.
		if (!PictureController.hasBitmap) {
			PictureController.clearAllData();
			startActivity(new Intent(getApplicationContext(), Activity_Main.class));
			finish();
		} else {
			setContentView(R.layout.activity_color_color);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			menuID = getIntent().getStringExtra("menuID");
			((TextView) findViewById(R.id.color_title)).setText(menuID);
			color_picture = (ImageView) findViewById(R.id.color_picture);
			color_value = (TextView) findViewById(R.id.color_value);
			color_compare_info = (TextView) findViewById(R.id.color_compare_info);
			color_seekbar_first = (SeekBar) findViewById(R.id.color_seekbar_first);
			color_seekbar_second = (SeekBar) findViewById(R.id.color_seekbar_second);
			color_seekbar_first.setOnSeekBarChangeListener(progress_listener);
			color_seekbar_second.setOnSeekBarChangeListener(progress_listener);
			findViewById(R.id.color_button_compare).setOnTouchListener(compare_listener);

			// compare holds the unedited preview; every render starts again from it.
			compare = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
			Juliet.getPreviewIndex(compare.getWidth(), compare.getHeight(), compare);
			// An editable copy lets each render be written into preview while compare stays as it
			// was, for the compare button and for cancel.
			preview = compare.copy(Config.ARGB_8888, true);
			color_picture.setImageBitmap(preview);
		}
	}

	/**
	 * Turns slider progress 0 to 200 into a signed value from -100 to 100; progress 150 gives 50,
	 * and 100 gives 0.
	 */
	private int first() {
		return color_seekbar_first.getProgress() - 100;
	}

	private int second() {
		return color_seekbar_second.getProgress() - 100;
	}

	/**
	 * Any menuID other than Exposure or Color gets the white-balance labels, as render also treats
	 * it.
	 */
	private String label(SeekBar bar) {
		boolean isFirst = bar == color_seekbar_first;
		if (menuID.equals("Exposure"))
			return getString(isFirst ? R.string.color_contrast : R.string.color_brightness);
		if (menuID.equals("Color"))
			return getString(isFirst ? R.string.color_hue : R.string.color_saturation);
		return getString(isFirst ? R.string.color_temperature : R.string.color_tint);
	}

	/**
	 * Runs the screen's adjustment on the w x h preview index.
	 */
	private void render(int w, int h) {
		// Color scales the first value by 1.8, so -100 to 100 becomes -180 to 180 (slider 150
		// gives 90). White balance runs two passes, temperature and then tint.
		if (menuID.equals("Exposure")) {
			Juliet.setContrastBrightnessAllIndex(first(), second(), w, h);
		} else if (menuID.equals("Color")) {
			Juliet.setHueSaturationAllIndex(first() * 1.8f, second(), w, h);
		} else {
			Juliet.setWhiteBalanceAllIndex(first(), w, h);
			Juliet.setTintAllIndex(second(), w, h);
		}
	}

	private SeekBar.OnSeekBarChangeListener progress_listener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Shows the signed value while dragging; progress 75 shows "label : -25". Nothing is
			// rendered here.
			color_value.setText(label(seekBar) + " : " + (progress - 100));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			color_value.setVisibility(View.VISIBLE);
		}

		// The picture is worked out only when the finger lifts, not on every change of progress.
		public void onStopTrackingTouch(SeekBar seekBar) {
			color_value.setVisibility(View.INVISIBLE);
			// The index is reset from compare first, so each render starts from the unedited
			// preview instead of stacking on the last one.
			Juliet.removePreviewIndex();
			Juliet.setPreviewIndex(compare);
			render(compare.getWidth(), compare.getHeight());
			Juliet.getPreviewIndex(preview.getWidth(), preview.getHeight(), preview);
			color_picture.setImageBitmap(preview);
			color_picture.invalidate();
		}
	};

	/**
	 * Holding the button shows the picture before.
	 */
	private View.OnTouchListener compare_listener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Down shows compare and up shows preview again; returning true keeps the gesture's
			// later events coming, so the UP arrives.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				color_picture.setImageBitmap(compare);
				color_compare_info.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				color_picture.setImageBitmap(preview);
				color_compare_info.setVisibility(View.INVISIBLE);
			}
			return true;
		}
	};

	public void color_button_apply_listener(View v) {
		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.Color.toString(),
				FlurryLogEventCommon.FlurryKey.ColorValue.toString(), menuID);
		// Both preview bitmaps are freed before the full-size work; the slider values are still
		// read afterwards, because they live in the SeekBars.
		removeBitmap();
		UndoRedo urDo = new UndoRedo();
		urDo.saveOriginalFirst(getApplicationContext(), menuID);

		Juliet.removePreviewIndex();
		Juliet.changeBitmapIndex();
		// Renders at full size with the same slider values that were used for the preview.
		render(PictureController.width, PictureController.height);
		preview = Bitmap.createBitmap(PictureController.width, PictureController.height, Config.ARGB_8888);
		Juliet.getPreviewIndex(PictureController.width, PictureController.height, preview);

		// applyStep's result becomes preview, and goBack then frees it through removeBitmap.
		preview = urDo.applyStep(getApplicationContext(), preview, menuID);
		goBack();
	}

	/**
	 * Leaves without applying; the preview index goes back to the unedited picture.
	 */
	public void color_button_cancel_listener(View v) {
		// Must come before goBack, because goBack recycles compare.
		Juliet.removePreviewIndex();
		Juliet.setPreviewIndex(compare);
		goBack();
	}

	@Override
	public void onBackPressed() {
		color_button_cancel_listener(null);
	}

	/**
	 * The ImageView lets go of its bitmap before recycling, and the null checks mean a second
	 * call, as apply followed by goBack makes, does nothing.
	 */
	private void removeBitmap() {
		color_picture.setImageBitmap(null);
		if (preview != null) {
			preview.recycle();
			preview = null;
		}
		if (compare != null) {
			compare.recycle();
			compare = null;
		}
	}

	private void goBack() {
		removeBitmap();
		startActivity(new Intent(this, Activity_Main.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
