/*
 * Drives a vignetting editor screen: `compare` keeps the unedited preview, and every re-render
 * reloads the Juliet preview from it, applies the chosen style at the current strength, then
 * copies the result into a fresh `preview` bitmap shown in `vignetting_pic`. The four style
 * buttons, the seek bar and the reset icon all go through that same reload, apply and copy
 * sequence via `setVignetting` or `setSize`. Apply re-runs the effect at full picture size, pushes
 * the result onto the undo list and installs it as the new original and preview before returning
 * to `Activity_Main`. Cancel and back restore the preview index from `compare` and discard the
 * edit.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.Util;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import java.util.Locale;

import jp.adlantis.android.AdlantisView;

public class Activity_Border_Vignetting extends Activity {

	/**
	 * Unedited preview copy, captured once in `getPreview`; each re-render reloads from it so
	 * effects never stack on earlier ones.
	 */
	private Bitmap compare;
	/**
	 * Currently displayed edited preview; it is recycled and recreated on every change, so it is
	 * null between those two steps.
	 */
	private Bitmap preview;
	private ImageView vignetting_pic;
	private ImageView vignetting_icon;
	private ImageView vignetting_button_sub;
	private ImageView vignetting_button_compare;
	private ImageView vignetting_select1;
	private ImageView vignetting_select2;
	private ImageView vignetting_select3;
	private ImageView vignetting_select4;
	private ImageView empty_view;
	private TextView empty_text_view;
	private TextView vignetting_value;
	private TextView vignetting_compare_info;
	private LinearLayout vignetting_sub;
	private SeekBar vignetting_seekbar;
	/**
	 * Strength in steps of 0.1 from 0.0 to 1.0; it must land exactly on one of the literals tested
	 * in `setSize`.
	 */
	private float progress_value = 0.5f;
	private AdlantisView adlantisView;
	private AdView admobView;
	private String current_vignetting_for_flurry;
	
	/* slope=ellipse 기울기 */
	private float inner_short;
	/**
	 * `inner_short`, `inner`, `outter` and `slope` are written only by `setSize` and read right
	 * afterwards by the ellipse calls.
	 */
	private float inner;
	private float outter;
	private float slope;
	
	/**
	 * The values that current_vignetting takes.
	 */
	private final int ORIGINAL = 0;
	private final int WHITE = 1;
	private final int ELLIPS_ORI = 2;
	private final int ELLIPS_WHITE = 3;
	/**
	 * Selected style; `setVignetting` and the apply logging branch on it. It starts as ORIGINAL,
	 * matching the effect `getPreview` draws first.
	 */
	private int current_vignetting = ORIGINAL;
	
	/**
	 * Remembers whether the sub panel should reappear after a compare touch ends.
	 */
	private boolean isSubOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a loaded picture there is nothing to edit, so shared data is cleared and control
		// returns to the main screen.
		if (PictureController.hasBitmap == false) {
			PictureController.clearAllData();

			Intent intent = new Intent(
					getApplicationContext(), Activity_Main.class);
			startActivity(intent);

			finish();

		} else {
			setContentView(R.layout.activity_border_vignetting);
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			vignetting_pic = (ImageView) findViewById(R.id.vignetting_picture);
			vignetting_icon = (ImageView) findViewById(R.id.vignetting_icon);
			vignetting_button_sub = (ImageView) findViewById(R.id.vignetting_button_sub);
			vignetting_button_compare = (ImageView) findViewById(R.id.vignetting_button_compare);
			vignetting_select1 = (ImageView) findViewById(R.id.vignetting_select1);
			vignetting_select2 = (ImageView) findViewById(R.id.vignetting_select2);
			vignetting_select3 = (ImageView) findViewById(R.id.vignetting_select3);
			vignetting_select4 = (ImageView) findViewById(R.id.vignetting_select4);
			current_vignetting_for_flurry = "ORIGINAL";
			vignetting_value = (TextView) findViewById(R.id.vignetting_value);
			vignetting_compare_info = (TextView) findViewById(R.id.vignetting_compare_info);
			vignetting_sub = (LinearLayout) findViewById(R.id.vignetting_sub);
			vignetting_sub.setOnTouchListener(none_listener);
			vignetting_seekbar = (SeekBar) findViewById(R.id.vignetting_seekbar);
			empty_view = (ImageView)findViewById(R.id.empty_view);
			empty_text_view = (TextView)findViewById(R.id.empty_text_view);
			// The int overload takes 0–255, so 150 gives a partly see-through overlay that is
			// shown while work runs.
			empty_view.setAlpha(150);
			empty_text_view.setText(getString(R.string.basic_process));
			empty_view.setOnTouchListener(none_listener);
			empty_text_view.setOnTouchListener(none_listener);
			
			vignetting_seekbar.setOnSeekBarChangeListener(progressListener);
			vignetting_button_compare.setOnTouchListener(compare_Listener);
			vignetting_pic.setOnTouchListener(compare_Listener);
			vignetting_icon.setOnClickListener(resetListener);

			// A zero offset keeps the thumb drawn inside the bar at both ends.
			vignetting_seekbar.setThumbOffset(0);
			
			// The OLPC build shows no ads, which also makes `removeAdView` skip its cleanup
			// because the layer is gone.
			if (Activity_Main.market == Activity_Main.MARKET.OLPC) {
				RelativeLayout ad_layer = (RelativeLayout) findViewById(R.id.ad_layer);
				ad_layer.setVisibility(View.GONE);
			} else {
				setAdView();
			}
			
			// Must run before the seek bar or style buttons are used, since they read `compare`
			// and recycle `preview`.
			getPreview();
			vignetting_pic.setImageBitmap(preview);

		}
	}

	// progress 에 따른 비네팅 사이즈 조절
	private void setSize(float value, int w, int h) {
		float inner_short_value;
		float inner_value;
		float outter_value;

		// Table keyed on the exact 0.1 steps from `onProgressChanged`; the inner radii shrink as
		// strength rises, then only the outer radius shrinks from 0.9 down to 0.5. Example: 0.5
		// gives 0.1, 0.3 and 0.8.
		if (value == 0.0f) {
			inner_short_value = 1f;
			inner_value = 1f;
			outter_value = 1f;
		} else if (value == 0.1f) {
			inner_short_value = 0.4f;
			inner_value = 0.6f;
			outter_value = 0.9f;
		} else if (value == 0.2f) {
			inner_short_value = 0.3f;
			inner_value = 0.5f;
			outter_value = 0.9f;
		} else if (value == 0.3f) {
			inner_short_value = 0.2f;
			inner_value = 0.4f;
			outter_value = 0.9f;
		} else if (value == 0.4f) {
			inner_short_value = 0.1f;
			inner_value = 0.3f;
			outter_value = 0.9f;
		} else if (value == 0.5f) {
			inner_short_value = 0.1f;
			inner_value = 0.3f;
			outter_value = 0.8f;
		} else if (value == 0.6f) {
			inner_short_value = 0.1f;
			inner_value = 0.3f;
			outter_value = 0.7f;
		} else if (value == 0.7f) {
			inner_short_value = 0.1f;
			inner_value = 0.3f;
			outter_value = 0.65f;
		} else if (value == 0.8f) {
			inner_short_value = 0.1f;
			inner_value = 0.3f;
			outter_value = 0.6f;
		} else if (value == 0.9f) {
			inner_short_value = 0.1f;
			inner_value = 0.3f;
			outter_value = 0.55f;
		} else if (value == 1.0f) {
			inner_short_value = 0.1f;
			inner_value = 0.3f;
			outter_value = 0.5f;
		} else {
			inner_short_value = 1f;
			inner_value = 1f;
			outter_value = 1f;
		}
		
		// 이미지를 회전하면 가로, 세로가 서로 변함으로.
		if ((PictureController.viewType == PictureController.WIDTH) ||
			(PictureController.viewType == PictureController.SQUARE)) {
			// Landscape and square pictures scale by height. Example: value 0.5 with h = 600 gives
			// `inner_short` 60, `inner` 180, `outter` 480, with no tilt.
			inner_short = h * inner_short_value;
			inner = h * inner_value;
			outter = h * outter_value;
			slope = 0f;
			
		} else if (PictureController.viewType == PictureController.HEIGHT) {
			// Portrait pictures scale by width and tilt the ellipse a quarter turn. If `viewType`
			// matches no branch, the fields keep their previous values.
			inner_short = w * inner_short_value;
			inner = w * inner_value;
			outter = w * outter_value;
			slope = degreesToRadian(90f);
		}
	}

	/**
	 * Example: 90 gives π/2, about 1.5708.
	 */
	private float degreesToRadian(float degrees) {
		return (float) (Math.PI * degrees / 180.0);
	}

	/**
	 * Draws the initial effect (strength 0.5, colour argument 1) to match `progress_value` and the
	 * ORIGINAL style. The Juliet preview is left holding the effect, which is why later renders
	 * reload it from `compare` first.
	 */
	private void getPreview() {

		compare = Bitmap.createBitmap(
				PictureController.preview_width,
				PictureController.preview_height, Config.ARGB_8888);
		Juliet.getPreviewIndex(
				compare.getWidth(),
				compare.getHeight(),
				compare);

		preview = Bitmap.createBitmap(
				PictureController.preview_width,
				PictureController.preview_height, Config.ARGB_8888);
		Juliet.setVignettingWithColorAllIndex(0.5f, 1,
				PictureController.preview_width,
				PictureController.preview_height);
		Juliet.getPreviewIndex(
				PictureController.preview_width,
				PictureController.preview_height, preview);
	}

	/**
	 * Detaching each bitmap from the ImageView before recycling it keeps the view from drawing a
	 * recycled bitmap.
	 */
	private void removeBitmap() {

		if (preview != null) {
			vignetting_pic.setImageBitmap(null);
			preview.recycle();
			preview = null;
		}

		if (compare != null) {
			vignetting_pic.setImageBitmap(null);
			compare.recycle();
			compare = null;
		}
	}

	private void removePreviewBitmap() {
		if (preview != null) {
			vignetting_pic.setImageBitmap(null);
			preview.recycle();
			preview = null;
		}
	}

	/**
	 * The same method serves preview-sized renders and the full-size apply, so radii and the
	 * centre are always derived from the `w`, `h` passed in.
	 */
	private void setVignetting(int w, int h) { //Import! w, h 는 image의 w, h 값과 동일
		if (current_vignetting == ORIGINAL) {
			Juliet.setVignettingWithColorAllIndex(progress_value,
					1, w, h);
		} else if (current_vignetting == WHITE) {
			Juliet.setVignettingWithColorAllIndex(progress_value,
					255, w, h);
		} else if (current_vignetting == ELLIPS_ORI) {
			setSize(progress_value, w, h);
			// The centre uses integer halves, so an odd size such as 801 gives 400.
			Juliet.setEllipseVignettingWithColorAllIndex(1,
					w / 2, h / 2, w, h, inner_short, inner, outter, slope);
		} else if (current_vignetting == ELLIPS_WHITE) {
			setSize(progress_value, w, h);
			Juliet.setEllipseVignettingWithColorAllIndex(255,
					w / 2, h / 2, w, h, inner_short, inner, outter, slope);
		}
	}

	/**
	 * Chosen by the id of the tapped view. The preview is reloaded from `compare` before any
	 * branch runs, so switching styles replaces the previous effect rather than adding to it.
	 */
	public void vignetting_select_listener(View v) {

		removePreviewBitmap();

		Juliet.removePreviewIndex();
		Juliet.setPreviewIndex(compare);

		switch (v.getId()) {
		case R.id.vignetting_select1:
			current_vignetting = ORIGINAL;
			Juliet.setVignettingWithColorAllIndex(progress_value,
					1, compare.getWidth(),
					compare.getHeight());

			// Clearing all four highlights first leaves exactly the chosen button marked.
			setOffButton();
			vignetting_select1.setImageResource(R.drawable.border_select);

			break;

		case R.id.vignetting_select2:
			current_vignetting = WHITE;
			Juliet.setVignettingWithColorAllIndex(progress_value,
					255, compare.getWidth(),
					compare.getHeight());

			setOffButton();
			vignetting_select2.setImageResource(R.drawable.border_select);

			break;

		case R.id.vignetting_select3:
			current_vignetting = ELLIPS_ORI;

			setSize(progress_value,	compare.getWidth(), compare.getHeight());

			Juliet.setEllipseVignettingWithColorAllIndex(
					1, 
					compare.getWidth() / 2, compare.getHeight() / 2,
					compare.getWidth(), compare.getHeight(), 
					inner_short, inner,	outter,	slope);

			setOffButton();
			vignetting_select3.setImageResource(R.drawable.border_select);

			break;

		case R.id.vignetting_select4:
			current_vignetting = ELLIPS_WHITE;

			setSize(progress_value,	compare.getWidth(),	compare.getHeight());
			
			Juliet.setEllipseVignettingWithColorAllIndex(
					255, 
					compare.getWidth() / 2, compare.getHeight() / 2,
					compare.getWidth(), compare.getHeight(), 
					inner_short, inner, outter, slope);

			setOffButton();
			vignetting_select4.setImageResource(R.drawable.border_select);

			break;
		}

		// Every branch applies the effect before this point, so the copied bitmap shows the newly
		// selected style. An unknown id still yields a reloaded, unedited preview.
		preview =
				Bitmap.createBitmap(            
					PictureController.preview_width, 
					PictureController.preview_height, 
					Config.ARGB_8888);
				Juliet.getPreviewIndex(
					preview.getWidth(), preview.getHeight(), preview);
		
		vignetting_pic.setImageBitmap(preview);
	}

	private void setOffButton() {
		vignetting_select1.setImageBitmap(null);
		vignetting_select2.setImageBitmap(null);
		vignetting_select3.setImageBitmap(null);
		vignetting_select4.setImageBitmap(null);
	}

	/**
	 * Toggles the panel by its current visibility and records the result in `isSubOn` for the
	 * compare gesture.
	 */
	public void vignetting_button_sub_listener(View v) {

		if (vignetting_sub.isShown()) {
			vignetting_sub.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out));
			vignetting_sub.setVisibility(View.INVISIBLE);
			vignetting_button_sub.setImageResource(R.drawable.fx_sub_bar_off);
			
			isSubOn = false;
			
		} else {
			vignetting_sub.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_in));
			vignetting_sub.setVisibility(View.VISIBLE);
			vignetting_button_sub.setImageResource(R.drawable.fx_sub_bar_on);
			
			isSubOn = true;
		}
	}

	/**
	 * The overlay is shown and the style is logged before the heavy full-size work starts; posting
	 * that work as a message lets this click handler return first.
	 */
	public void vignetting_button_apply_listener(View v) {
		
		empty_view.setVisibility(View.VISIBLE);
		empty_text_view.setVisibility(View.VISIBLE);
		
		if (current_vignetting == ORIGINAL) {
			current_vignetting_for_flurry = "ORIGINAL";
		} else if (current_vignetting == WHITE) {
			current_vignetting_for_flurry = "WHITE";
		} else if (current_vignetting == ELLIPS_ORI) {
			current_vignetting_for_flurry = "ELLIPS_ORI";
		} else if (current_vignetting == ELLIPS_WHITE) {
			current_vignetting_for_flurry = "ELLIPS_WHITE";
		}
		
		FlurryLogEventCommon.logEventFlurryData(
				FlurryLogEventCommon.FlurryCategory.Vignetting.toString(), 
				FlurryLogEventCommon.FlurryKey.VignettingValue.toString(), 
				current_vignetting_for_flurry);
		
		apply_handler.sendEmptyMessage(0);
	}

	/**
	 * Reloading the preview index from `compare` leaves the shared preview unedited for the main
	 * screen before the local bitmaps are freed.
	 */
	public void vignetting_button_cancel_listener(View v) {

		empty_view.setVisibility(View.VISIBLE);
		
		Juliet.removePreviewIndex();
		Juliet.setPreviewIndex(compare);
		removeBitmap();

		Intent intent_main = new Intent(this, Activity_Main.class);
		startActivity(intent_main);
		finish();
		
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Same as cancel, so the back key also discards the edit.
	 */
	@Override
	public void onBackPressed() {
		
		empty_view.setVisibility(View.VISIBLE);
		
		Juliet.removePreviewIndex();
		Juliet.setPreviewIndex(compare);
		removeBitmap();

		Intent intent_main = new Intent(this, Activity_Main.class);
		startActivity(intent_main);
		finish();
		
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	// //////////////////
	// Thread Handler //
	// ////////////////

	private final Handler apply_handler = new Handler() {
		// The undo list receives the untouched original first only when it is empty, so undo can
		// always return to it. The effect is then applied at full resolution and saved as a new
		// undo entry after the redo list is cleared. Finally that result becomes the new original,
		// and a scaled copy becomes the new preview.
		@Override
		public void handleMessage(Message msg) {

			removeBitmap();
			UndoRedo urDo = new UndoRedo();

			// undolist 가 비어 있을 때 원본을 undolist 에 넣는다
			if (UndoRedo.list.size() == 0) {

				preview = Bitmap.createBitmap(PictureController.width, PictureController.height,
						Config.ARGB_8888);
				Juliet.getOriginalIndex(preview.getWidth(), preview.getHeight(),
						preview);
				urDo.saveUnReImage(
						getApplicationContext(),
						preview,
						getString(R.string.main_border_vignetting));

				removeBitmap();

			}
			
			Juliet.removePreviewIndex();
			
			Juliet.changeBitmapIndex();

			// Full picture size is passed here, so `setSize` scales radii to the real image rather
			// than the preview.
			setVignetting(PictureController.width, PictureController.height);

			preview = Bitmap.createBitmap(
					PictureController.width,
					PictureController.height, Config.ARGB_8888);
			Juliet.getPreviewIndex(
					PictureController.width,
					PictureController.height, preview);

			urDo.removeRedoList(getApplicationContext());
			urDo.saveUnReImage(
					getApplicationContext(),
					preview,
					getString(R.string.main_border_vignetting));

			Juliet.removeAllIndex();
			Juliet.setOriginalIndex(preview);

			// This reassignment drops the reference to the full-size bitmap; the `removeBitmap`
			// below recycles only the scaled copy.
			preview = Bitmap.createScaledBitmap(
					preview,
					PictureController.preview_width,
					PictureController.preview_height, true);
			Juliet.setPreviewIndex(preview);

			removeBitmap();

			Intent intent_main = new Intent(getApplicationContext(),
					Activity_Main.class);
			startActivity(intent_main);
			finish();

			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	// //////////////////////
	// Click Listener //
	// ////////////////////

	private OnTouchListener none_listener = new OnTouchListener() {

		// Consumes every touch so views beneath the overlay or panel receive nothing.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	private OnSeekBarChangeListener progressListener = new OnSeekBarChangeListener() {

		// Renders only when the thumb is released, not on every step, to avoid repeated full
		// reloads while dragging.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			vignetting_value.setVisibility(View.INVISIBLE);

			removePreviewBitmap();

			Juliet.removePreviewIndex();
			Juliet.setPreviewIndex(compare);

			setVignetting(compare.getWidth(), compare.getHeight());

			preview = Bitmap.createBitmap(
					PictureController.preview_width,
					PictureController.preview_height, Config.ARGB_8888);
			Juliet.getPreviewIndex(
					preview.getWidth(),
					preview.getHeight(), preview);

			vignetting_pic.setImageBitmap(preview);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			vignetting_value.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// 0.1 단위로 맞춰 setSize 의 값과 일치시킨다
			progress_value = progress / 10;
			// Together with the integer division just before, this snaps progress to tenths.
			// Example: 57 / 10 = 5 as an int, then 5.0 / 10 = 0.5, which equals the 0.5f literal
			// tested in `setSize`.
			progress_value = progress_value / 10;

			vignetting_value.setText(getString(R.string.fx_progress_text)
					+ " : " + progress_value);
		}
	};

	private OnTouchListener compare_Listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only down and up return true; other actions return false.
			boolean state = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				state = true;

				vignetting_button_compare
						.setImageResource(R.drawable.fx_sub_compare_on);
				vignetting_pic.setImageBitmap(compare);

				vignetting_compare_info.setText("Before");
				vignetting_compare_info.setVisibility(View.VISIBLE);
				
				// `isSubOn` is set to true only when the panel was visible, so release restores
				// it. Otherwise the value last set by the panel toggle decides.
				if (vignetting_sub.isShown()) {
					vignetting_sub.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_out));
					vignetting_sub.setVisibility(View.INVISIBLE);
					isSubOn = true;
				}
				
				break;

			case MotionEvent.ACTION_UP:

				state = true;

				vignetting_button_compare
						.setImageResource(R.drawable.fx_sub_compare);
				vignetting_pic.setImageBitmap(preview);

				vignetting_compare_info.setVisibility(View.INVISIBLE);
				
				if (isSubOn) {
					vignetting_sub.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_in));
					vignetting_sub.setVisibility(View.VISIBLE);
				}
				
				break;
			}

			return state;
		}
	};

	private OnClickListener resetListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Sets 50 to move the thumb; the assignment below fixes the strength directly as well,
			// then the preview is redrawn from `compare` in the current style.
			vignetting_seekbar.setProgress(50);
			progress_value = 0.5f;

			removePreviewBitmap();

			Juliet.removePreviewIndex();
			Juliet.setPreviewIndex(compare);

			setVignetting(compare.getWidth(), compare.getHeight());

			preview = Bitmap.createBitmap(
					PictureController.preview_width,
					PictureController.preview_height, Config.ARGB_8888);
			Juliet.getPreviewIndex(
					preview.getWidth(),
					preview.getHeight(), preview);

			vignetting_pic.setImageBitmap(preview);
			
			Toast reset = Toast.makeText(getApplicationContext(), "Reset",
					Toast.LENGTH_SHORT);
			reset.setGravity(Gravity.CENTER, 0, 0);
			reset.show();
		}
	};

	/* AdView */
	private void setAdView() {
		// Japanese-language devices get the Adlantis view, since `Locale.JAPANESE` renders as
		// "ja"; every other language gets AdMob.
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();

		if (strLanguage.equals(Locale.JAPANESE.toString())) {
			adlantisView = new AdlantisView(getApplicationContext());
			Util.setAdView(this, adlantisView);
		} else {
			admobView = new AdView(getApplicationContext());
			Util.setAdView(this, admobView);
		}

	}
	
	/**
	 * Runs only while the ad layer is visible. It destroys only the AdMob view; the Adlantis view
	 * is detached through `removeAllViews` alone.
	 */
	private void removeAdView() {		
		RelativeLayout ad_layer = (RelativeLayout) findViewById(R.id.ad_layer);
		if (ad_layer != null && ad_layer.getVisibility() == View.VISIBLE) {
			
			if (admobView != null) {
				admobView.destroy();
				admobView = null;
			}
			
			ad_layer.removeAllViews();
			ad_layer.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		removeAdView();
	}
}
