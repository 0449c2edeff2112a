/*
 * Cuts a rectangle out of the picture. The preview is shown, and the crop view is laid over it
 * once the picture view has been measured. A free or fixed ratio is chosen. Apply scales the
 * rectangle from shown pixels to full-size pixels, cuts it from the full-size picture, updates
 * PictureController's size and records the step through UndoRedo.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.tiltshiftfree_sub.CropViewController;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.ThumbnailController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

/**
 * Cuts out a rectangle of the picture. CropViewController lies over the picture as shown; apply
 * maps its rectangle to the full-size picture.
 */
public class Activity_Crop_Crop extends Activity {

	private ImageView crop_picture;
	private CropViewController crop_view;
	private Bitmap preview;
	private ThumbnailController tc = new ThumbnailController();
	/**
	 * Used only as the logged value for apply.
	 */
	private String ratioName = "Free";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!PictureController.hasBitmap) {
			PictureController.clearAllData();
			startActivity(new Intent(getApplicationContext(), Activity_Main.class));
			finish();
		} else {
			setContentView(R.layout.activity_crop_crop);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			crop_picture = (ImageView) findViewById(R.id.crop_picture);
			crop_view = (CropViewController) findViewById(R.id.crop_view);
			crop_view.setSubLayer(findViewById(R.id.crop_sub_layout));

			preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
			Juliet.getPreviewIndex(preview.getWidth(), preview.getHeight(), preview);
			crop_picture.setImageBitmap(preview);

			// The picture view may not be measured yet, so the handler first looks after one
			// second.
			view_size_handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Lays the crop view over the picture as shown once the picture view has a size.
	 */
	private final Handler view_size_handler = new Handler() {
		public void handleMessage(Message msg) {
			// tc is given the preview size and the view size. Once it reports isViewSet, the crop
			// view takes the shown size and is centred on the picture; otherwise the handler tries
			// again after another second.
			tc.setScaleShownSize(PictureController.preview_width, PictureController.preview_height, crop_picture.getWidth(), crop_picture.getHeight());
			if (tc.isViewSet()) {
				crop_view.setControllViewSize(tc.getShownWidth(), tc.getShownHeight(), tc.getShownWidth(), tc.getShownHeight());
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(tc.getShownWidth(), tc.getShownHeight());
				param.addRule(RelativeLayout.CENTER_IN_PARENT);
				crop_view.setLayoutParams(param);
				crop_view.invalidate();
			} else {
				view_size_handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Free, or a fixed ratio: the rectangle becomes the largest of that ratio inside it, about
	 * its centre.
	 */
	public void crop_ratio_listener(View v) {
		// x and y start at 1, so a button that matches none of the cases gives 1:1. Free returns
		// before the rectangle is touched.
		float x = 1, y = 1;
		if (v.getId() == R.id.crop_free) {
			crop_view.setRatioMode(false);
			ratioName = "Free";
			return;
		} else if (v.getId() == R.id.crop_3_2) {
			x = 3;
			y = 2;
		} else if (v.getId() == R.id.crop_4_3) {
			x = 4;
			y = 3;
		}
		ratioName = (int) x + ":" + (int) y;
		crop_view.setRatioMode(true);
		crop_view.setRatio(x, y);

		RectF r = crop_view.getRect();
		// With no rectangle yet, ratio mode and the ratio are already set, but nothing is resized.
		if (r == null)
			return;
		float w = r.width(), h = r.height();
		// The side that is too long is shortened. For a 300 x 100 rectangle at 3:2, 3 > 1.5, so w
		// = 100 * 3 / 2 = 150. For 200 x 300 at 4:3, 0.67 < 1.33, so h = 200 * 3 / 4 = 150.
		if (w / h > x / y)
			w = h * x / y;
		else
			h = w * y / x;
		crop_view.resetPoints(new RectF(r.centerX() - w / 2, r.centerY() - h / 2, r.centerX() + w / 2, r.centerY() + h / 2));
		crop_view.invalidate();
	}

	public void crop_button_apply_listener(View v) {
		RectF r = crop_view.getRect();
		if (r == null)
			return;
		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.Crop.toString(),
				FlurryLogEventCommon.FlurryKey.CropValue.toString(), ratioName);

		// From the picture as shown to the full-size picture.
		float scale = (float) PictureController.width / tc.getShownWidth();
		int left = Math.max(0, Math.round(r.left * scale));
		int top = Math.max(0, Math.round(r.top * scale));
		int right = Math.min(PictureController.width, Math.round(r.right * scale));
		int bottom = Math.min(PictureController.height, Math.round(r.bottom * scale));

		removeBitmap();
		UndoRedo urDo = new UndoRedo();
		urDo.saveOriginalFirst(getApplicationContext(), getString(R.string.main_crop_crop));

		Juliet.removePreviewIndex();
		// The whole full-size picture is read into full, then the clamped rectangle is cut from it
		// as the new preview.
		Juliet.changeBitmapIndex();
		Bitmap full = Bitmap.createBitmap(PictureController.width, PictureController.height, Config.ARGB_8888);
		Juliet.getPreviewIndex(full.getWidth(), full.getHeight(), full);
		preview = Bitmap.createBitmap(full, left, top, right - left, bottom - top);
		full.recycle();
		// PictureController takes the cut size, so later screens use the new dimensions.
		PictureController.sizeChange(preview.getWidth(), preview.getHeight());

		preview = urDo.applyStep(getApplicationContext(), preview, getString(R.string.main_crop_crop));
		goBack();
	}

	/**
	 * Cancel and back return without touching Juliet's index or the history.
	 */
	public void crop_button_cancel_listener(View v) {
		goBack();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void removeBitmap() {
		if (preview != null) {
			crop_picture.setImageBitmap(null);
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
