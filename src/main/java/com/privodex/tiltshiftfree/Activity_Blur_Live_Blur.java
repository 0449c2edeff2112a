/*
 * Lets the user pick a blur shape (linear, circle or oval), tune its strength and outer-line
 * distance with two seek bars, compare against the unblurred preview, and then apply the blur to
 * the full-size picture. onCreate sends the user back to Activity_Main when PictureController
 * holds no bitmap; otherwise it builds a blurred preview and an unblurred compare bitmap through
 * Juliet calls, and a delayed handler passes the preview to BlurControllView once the layout has
 * been measured. The listeners share isSubOn, which decides whether the sub-control layout comes
 * back after a touch ends. Applying is done in apply_handler: it frees the preview bitmaps, blurs
 * the full-size image with a mask built from the view's shape geometry scaled by the
 * preview-to-full ratio, saves the result to the undo list, and returns to Activity_Main. Only the
 * linear type is applied; the other types open a purchase dialog instead.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.Util;
import com.privodex.tiltshiftfree.Activity_Main.MARKET;
import com.privodex.tiltshiftfree_sub.BlurControllView;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import java.util.Locale;

import jp.adlantis.android.AdlantisView;

public class Activity_Blur_Live_Blur extends Activity{
	
	private ImageView blur_compare, blur_icon_1, blur_icon_2, blur_icon_3, 
			blur_button_sub, blur_button_compare, blur_info_ok;
	private TextView  blur_value, blur_title, blur_type_value, blur_compare_info;
	private SeekBar blur_seekbar_first, blur_seekbar_second;
	private BlurControllView blur_pic;
	/**
	 * preview holds the blurred preview handed to blur_pic; compare holds the unblurred preview
	 * shown only while the compare button is held.
	 */
	private Bitmap preview, compare;
	private int max_blurStrong;
	/**
	 * blurStrong is seek bar progress times 0.01, so a progress of 40 gives 0.4; setStrongToRadius
	 * turns it into a pixel radius.
	 */
	private float blurStrong;
	/**
	 * isStrong becomes true the first time the strength bar moves and is never reset, so from then
	 * on releasing either bar rebuilds the blur. isOkFirst comes from the isBlurFirst preference
	 * and decides whether the help panel opens on entry.
	 */
	private boolean isStrong, isOkFirst;
	private LinearLayout blur_info, blur_sub_layout;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private AdlantisView adlantisView;
	private AdView admobView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no loaded picture, the shared data is cleared and Activity_Main is started; the
		// else branch keeps the rest of setup from running.
		if(!PictureController.hasBitmap){
			PictureController.clearAllData();
			startActivity(new Intent(getApplicationContext(), Activity_Main.class));
			finish();
		} else {
			setContentView(R.layout.activity_fx_blur);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			empty_view = (ImageView) findViewById(R.id.empty_view);
			empty_text_view = (TextView) findViewById(R.id.empty_text_view);
			
			// Alpha 205 gives the darker overlay used while processing or while help is shown; the
			// non-first-run branch lowers it to 150.
			empty_view.setAlpha(205);
			empty_text_view.setText(getString(R.string.basic_process));

			// The overlay and its text consume every touch so the controls underneath can't be
			// used while the processing message is up.
			empty_view.setOnTouchListener(none_listener);
			empty_text_view.setOnTouchListener(none_listener);
			
			blur_pic = (BlurControllView) findViewById(R.id.blur_picture);
			blur_pic.setOnTouchListener(draw_listener);
			
			blur_compare = (ImageView) findViewById(R.id.blur_compare);
			
			blur_title = (TextView) findViewById(R.id.blur_title);
			blur_title.setOnClickListener(title_listener);
			
			blur_value = (TextView) findViewById(R.id.blur_value);
			
			blur_type_value = (TextView) findViewById(R.id.blur_type_value);
			blur_type_value.setGravity(Gravity.CENTER);
			
			blur_compare_info = (TextView) findViewById(R.id.blur_compare_info);
			blur_compare_info.setText("Before");
			
			blur_sub_layout = (LinearLayout) findViewById(R.id.blur_sub_layout);
			
			blur_seekbar_first = (SeekBar) findViewById(R.id.blur_seekbar_first);
			blur_seekbar_second = (SeekBar) findViewById(R.id.blur_seekbar_second);
			
			blur_seekbar_first.setOnSeekBarChangeListener(progress_Listener);
			blur_seekbar_second.setOnSeekBarChangeListener(progress_Listener);
			
			blur_seekbar_first.setThumbOffset(0);
			blur_seekbar_second.setThumbOffset(0);
			
			blur_icon_1 = (ImageView) findViewById(R.id.blur_icon_1);
			blur_icon_2 = (ImageView) findViewById(R.id.blur_icon_2);
			blur_icon_3 = (ImageView) findViewById(R.id.blur_icon_3);
			
			blur_sub_layout.setOnTouchListener(none_listener);
			blur_icon_1.setOnClickListener(icon_listener);
			blur_icon_2.setOnClickListener(icon_listener);
			blur_icon_3.setOnClickListener(icon_listener);
			
			
			blur_button_sub = (ImageView) findViewById(R.id.blur_button_sub);
			blur_button_compare = (ImageView) findViewById(R.id.blur_button_compare);
			
			blur_button_sub.setOnClickListener(blur_button_sub_listener);
			blur_button_compare.setOnTouchListener(compare_Listener);
			
			blur_info = (LinearLayout) findViewById(R.id.blur_info);
			blur_info_ok = (ImageView) findViewById(R.id.blur_info_ok);
			
			blur_info.setOnTouchListener(none_listener);
			blur_info_ok.setOnClickListener(help_listener);
			
			// The editor is kept as a field so help_listener can later write the first-run flag.
			pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
			editor = pref.edit();
			isOkFirst = pref.getBoolean("isBlurFirst", true);
			
			if(isOkFirst){
				blur_info.setVisibility(View.VISIBLE);
			}else{
				blur_info.setVisibility(View.GONE);
				empty_view.setAlpha(150);
			}
			// The OLPC market hides the ad layer completely, which also makes removeAdView skip
			// its cleanup on destroy.
			if(Activity_Main.market == MARKET.OLPC){
				RelativeLayout ad_layer = (RelativeLayout) findViewById(R.id.ad_layer);
				ad_layer.setVisibility(View.GONE);
			}
			else{
				setAdView();
			}
			// getPreview has to fill preview before view_size_handler fires, because that handler
			// passes preview to blur_pic.
			getPreview();
			
			// The one-second delay gives the layout time to measure the title bar before its
			// height is passed to blur_pic.
			view_size_handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	private ImageView empty_view;
	private TextView empty_text_view;
	
	/**
	 * Records whether the user wants the sub layout visible, so the draw and compare listeners can
	 * bring it back on ACTION_UP after hiding it on ACTION_DOWN.
	 */
	private boolean isSubOn = true;
	
	/**
	 * Finishes view setup after the delay: it tells blur_pic the title height, resets it to the
	 * blurred preview, and marks isViewSet, which onBackPressed checks. On the first run the
	 * overlay stays up behind the help panel.
	 */
	private final Handler view_size_handler = new Handler(){
		public void handleMessage(Message msg){
			RelativeLayout blur_title_layout = (RelativeLayout) findViewById(R.id.blur_title_layout);
			
			blur_pic.setTitleSize(blur_title_layout.getHeight());
			blur_pic.setImageBitmapReset(preview, true);
			blur_pic.isViewSet = true;
			blur_pic.invalidate();

			if(!isOkFirst){
				empty_view.setVisibility(View.INVISIBLE);
				empty_text_view.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Fades out the blur-type label once text_show's one-second timer runs out.
	 */
	private final Handler text_handler = new Handler() { 
		public void handleMessage(Message msg) { 
			blur_type_value.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
			blur_type_value.setVisibility(View.INVISIBLE); 
		} 
	};
	
	/**
	 * Any pending hide message is removed before a new one is queued, so quick repeated taps keep
	 * the label visible until one second after the last tap.
	 */
	private void text_show(String msg){
		blur_type_value.setText(msg);
		blur_type_value.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		blur_type_value.setVisibility(View.VISIBLE);

		if (text_handler.hasMessages(0))
			text_handler.removeMessages(0);
		text_handler.sendEmptyMessageDelayed(0, 1000);
	}

	private View.OnTouchListener none_listener=new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event){
			return true;
		}
	};
	
	/**
	 * Saving false means the help panel stays closed on later visits. The overlay is hidden and
	 * set back to the lighter 150 alpha.
	 */
	private View.OnClickListener help_listener = new View.OnClickListener() { 
		public void onClick(View v) {
			editor.putBoolean("isBlurFirst", false);
			editor.commit();

			blur_info.setVisibility(View.GONE);
			empty_view.setVisibility(View.INVISIBLE);
			empty_view.setAlpha(150);
		} 
	};
	
	/**
	 * Tapping the title reopens the help panel with the darker overlay; nothing is written to
	 * preferences, so the first-run flag stays as it was.
	 */
	private View.OnClickListener title_listener = new View.OnClickListener() { 
		public void onClick(View v) {
			empty_view.setAlpha(205);
			empty_view.setVisibility(View.VISIBLE);
			blur_info.setVisibility(View.VISIBLE);
		} 
	};

	/**
	 * The starting strength of 0.01 matches a progress of 1. Radius 3 is the same floor that
	 * setStrongToRadius enforces, so the first preview matches what the lowest strength produces.
	 */
	private void getPreview(){
		blurStrong = 1 * 0.01f;
		preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
		Juliet.setStackBlurAllIndex(3, PictureController.preview_width, PictureController.preview_height);
		Juliet.getBlurIndex(preview);
		
		compare = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
		// The compare bitmap is filled with the unblurred preview data and kept in blur_compare,
		// which stays hidden until the compare button is pressed.
		Juliet.getPreviewIndex(PictureController.preview_width, PictureController.preview_height, compare);
		blur_compare.setImageBitmap(compare);
	}
	

	/**
	 * All three icons are reset to their off images first, so exactly one icon shows as on
	 * afterwards. setRectValues runs for linear and oval but not for circle.
	 */
	private View.OnClickListener icon_listener = new View.OnClickListener() { 
		public void onClick(View v) {
			blur_icon_1.setImageResource(R.drawable.blur_straight_off);
			blur_icon_2.setImageResource(R.drawable.blur_circle_off);
			blur_icon_3.setImageResource(R.drawable.blur_oval_off);

			// blur types: 0 = linear, 1 = circle, 2 = oval
			switch(v.getId()){
			case R.id.blur_icon_1:
				blur_icon_1.setImageResource(R.drawable.blur_straight_on);
				blur_pic.setCurrentType(0);
				blur_pic.setRectValues();
				break;
			case R.id.blur_icon_2:
				blur_icon_2.setImageResource(R.drawable.blur_circle_on);
				blur_pic.setCurrentType(1);
				break;
			case R.id.blur_icon_3:
				blur_icon_3.setImageResource(R.drawable.blur_oval_on);
				blur_pic.setCurrentType(2);
				blur_pic.setRectValues();
				break;
			}
			// The guide lines fade in at once and are scheduled to fade out after 1700 ms, so the
			// user briefly sees the new shape.
			blur_pic.fadeInLines();
			blur_pic.fadeOutLines(1700);
			blur_pic.invalidate();

			String type;
			if(blur_pic.selected_blur == 1){
				type = getString(R.string.main_blur_circle);
			}else if(blur_pic.selected_blur == 2){
				type = getString(R.string.main_blur_oval);
			}else{
				type = getString(R.string.main_blur_linear);
			}
			
			// Circle and oval labels get the extra pro-version line because only the linear type
			// can be applied.
			if(blur_pic.selected_blur != 0){
				type += "\n\n" + getString(R.string.free_pro_version);
			}
			
			text_show(type);
		} 
	}; 
	 
	
	/**
	 * Toggles the sub layout and stores the choice in isSubOn. drawFlag is set true in both
	 * branches, so the view keeps drawing either way.
	 */
	private ImageView.OnClickListener blur_button_sub_listener = new ImageView.OnClickListener() {
		public void onClick(View v) {
			if(blur_sub_layout.isShown()){
				blur_sub_layout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
				blur_sub_layout.setVisibility(View.INVISIBLE);
				((ImageView) v).setImageResource(R.drawable.fx_sub_bar_off);
				
				isSubOn = false;
				blur_pic.drawFlag = true;
			}
			else{
				blur_sub_layout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
				blur_sub_layout.setVisibility(View.VISIBLE);
				((ImageView) v).setImageResource(R.drawable.fx_sub_bar_on);
				
				isSubOn = true;
				blur_pic.drawFlag = true;
			}
		}
	};
	
	/**
	 * The sub layout is hidden while a finger is down on the picture and comes back on release
	 * only if isSubOn is set. Each event is then forwarded to blur_pic, and returning true keeps
	 * the move and up events coming to this listener.
	 */
	private ImageView.OnTouchListener draw_listener = new ImageView.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(blur_sub_layout.isShown()){
					blur_sub_layout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
					blur_sub_layout.setVisibility(View.INVISIBLE);
					
					isSubOn = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(isSubOn){
					blur_sub_layout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
					blur_sub_layout.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			blur_pic.onTouchEvent(event);
			return true;
		}
	};
	
	
	/**
	 * While the button is held, drawFlag is false, and the unblurred compare image and the Before
	 * label are shown over the picture. Releasing restores drawing and brings back the sub layout
	 * if isSubOn says so. Events other than down and up change nothing but are still consumed.
	 */
	private ImageView.OnTouchListener compare_Listener = new ImageView.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				blur_pic.drawFlag = false;
				
				blur_compare.setVisibility(View.VISIBLE);
				blur_button_compare.setImageResource(R.drawable.fx_sub_compare_on);
				blur_compare_info.setVisibility(View.VISIBLE);
				if(blur_sub_layout.isShown()){
					blur_sub_layout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
					blur_sub_layout.setVisibility(View.INVISIBLE);
					
					isSubOn = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				blur_pic.drawFlag = true;
				
				blur_compare.setVisibility(View.GONE);
				blur_button_compare.setImageResource(R.drawable.fx_sub_compare);
				blur_compare_info.setVisibility(View.INVISIBLE);
				if(isSubOn){
					blur_sub_layout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
					blur_sub_layout.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * The first bar sets strength only, and its blur is rebuilt later, on release. The second bar
	 * maps progress to a distance of 100 minus progress, with progress under 5 fixed at 95. For
	 * example, progress 30 gives 70 and progress 2 gives 95 rather than 98, so the distance never
	 * goes above 95.
	 */
	private SeekBar.OnSeekBarChangeListener progress_Listener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int distance;
			switch (seekBar.getId()) {
			case R.id.blur_seekbar_first:
				isStrong = true;
				blurStrong = progress * 0.01f;
				blur_value.setText(new StringBuilder(getString(R.string.main_blur_strong)).append(" : ").append(progress).toString());
				break;
			case R.id.blur_seekbar_second:
				distance = 100 - progress;
				if(progress < 5){
					distance = 95;
				}
				
				blur_pic.setDistance(distance);
				blur_value.setText(new StringBuilder(getString(R.string.main_blur_outsideline)).append(" : ").append(progress).toString());
				break;
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			blur_pic.fadeInLines();
			blur_value.setVisibility(View.VISIBLE);
		} 
		
		// The expensive re-blur runs only when the finger lifts, not on every progress change, and
		// only after the strength bar has been moved at least once.
		public void onStopTrackingTouch(SeekBar seekBar) { 
			blur_value.setVisibility(View.INVISIBLE);
			
			if(isStrong){
				Juliet.setStackBlurAllIndex(setStrongToRadius(true, 1), PictureController.preview_width, PictureController.preview_height);
				Juliet.getBlurIndex(preview);
			}
			
			blur_pic.fadeOutLines(1700);
			blur_pic.invalidate();
		} 
	};
	
	/**
	 * The maximum radius is the longer preview side divided by 50. A 1000x750 preview gives 20,
	 * and a strength of 0.4 then gives 8. The radius never drops below 3. For the full-size image
	 * the radius is divided by the preview-to-full ratio, and the compound assignment truncates
	 * back to int. For example, 8 with a ratio of 0.25 becomes 32, so the blur looks the same at
	 * the larger size. The floor of 3 is applied before that division.
	 */
	private int setStrongToRadius(boolean isPreview, float r){
		max_blurStrong = Math.max(PictureController.preview_width, PictureController.preview_height) / 50;
		int strong = (int) (max_blurStrong * blurStrong);
		if(strong < 3) strong = 3;
		if(!isPreview) strong /= r;
			
		return strong;
	}

	/**
	 * Preview bitmaps and Juliet's blur and preview data are freed first, before any full-size
	 * bitmap is allocated.
	 */
	private final Handler apply_handler = new Handler() {
		public void handleMessage(Message msg) {
			removeBitmap();
			removeCompareBitmap();
			blur_pic.removeBitmap();
			
			Juliet.removeStackBlur();
			Juliet.removePreviewIndex();
			
			Juliet.changeBitmapIndex();
			UndoRedo urDo = new UndoRedo();
			
			// With an empty undo list, the unblurred full-size image is saved first so there is a
			// base entry to undo back to.
			if(UndoRedo.list.size() == 0){
				preview = Bitmap.createBitmap(PictureController.width, PictureController.height, Config.ARGB_8888);
				Juliet.getPreviewIndex(preview.getWidth(), preview.getHeight(), preview);
				urDo.saveUnReImage(getApplicationContext(), preview, getString(R.string.main_blur_basic_blur));
				removeBitmap();
			} 
			
			// Ratio is preview size over full size along the dimension that viewType names. A
			// 1000-pixel preview of a 4000-pixel image gives 0.25.
			float ratio;
			if(PictureController.viewType == PictureController.WIDTH ){
				ratio = (float) PictureController.preview_width / PictureController.width;
			}else{
				ratio = (float) PictureController.preview_height / PictureController.height;	
			}

			Juliet.setStackBlurAllIndex(setStrongToRadius(false,ratio), PictureController.width, PictureController.height);
			
			// The shape position is stored per type at the selected_blur index; dividing by ratio
			// maps it from preview to full-size coordinates. The outer line is scaled the same way
			// and doubled.
			int x = (int) (blur_pic.previousX[blur_pic.selected_blur] / ratio);
			int y = (int) (blur_pic.previousY[blur_pic.selected_blur] / ratio);
			float outsideline = blur_pic.outter_size / ratio * 2;
			// The circle's radius is its inner size times its current scale factor, then mapped to
			// full size.
			if(blur_pic.selected_blur == 1){
				float radius = blur_pic.inner_size[1] * blur_pic.mCurrentScaleFactor[1] / ratio;
				Juliet.setOutfocusMaskAllIndex(x, y, PictureController.width, PictureController.height, radius, outsideline);
			}
			else if(blur_pic.selected_blur == 2){
				// The oval passes its height before its width, with its angle in radians.
				float rect_w = blur_pic.inner_size_long / ratio;
				float rect_h = blur_pic.inner_size[2] / ratio;
				float angle = (float) Math.toRadians(blur_pic.angle[2]);
				Juliet.setEllipseOutfocusMaskAllIndex(x, y, PictureController.width, PictureController.height, rect_h, rect_w, outsideline, angle);
			}
			else if(blur_pic.selected_blur == 0){
				// The linear band passes half its inner height and the tangent of its angle, so
				// the Juliet call receives a slope rather than an angle.
				float rect_h = blur_pic.linear_inner_rect.height() / 2.0f / ratio;
				float angle = (float) Math.tan(Math.toRadians(blur_pic.angle[0]));
				Juliet.setMiniatureMaskAllIndex(x, y, PictureController.width, PictureController.height, rect_h, outsideline, angle);
			}
			
			preview = Bitmap.createBitmap(PictureController.width, PictureController.height, Config.ARGB_8888);
			Juliet.getPreviewIndex(preview.getWidth(), preview.getHeight(), preview);
			
			// A new edit clears the redo list before the result is saved as an undo step.
			urDo.removeRedoList(getApplicationContext());
			urDo.saveUnReImage(getApplicationContext(), preview, getString(R.string.main_blur_basic_blur));
			
			// The blurred full-size result becomes Juliet's new original, and a downscaled copy
			// becomes its new preview. The local preview bitmap is then released before returning
			// to Activity_Main.
			Juliet.removeAllIndex();
			Juliet.setOriginalIndex(preview);
			preview = Bitmap.createScaledBitmap(preview, PictureController.preview_width, PictureController.preview_height, true);
			Juliet.setPreviewIndex(preview);
			removeBitmap();
			
			Intent intent_main = new Intent(getApplicationContext(), Activity_Main.class);
			startActivity(intent_main);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	/**
	 * Does nothing when preview is already null; otherwise it also disposes blur_pic before
	 * recycling the bitmap.
	 */
	private void removeBitmap(){
		if(preview != null){
			blur_pic.dispose();
			preview.recycle();
			preview = null;
		}
	}
	
	private void removeCompareBitmap(){
		if(compare != null){
			// The image view is cleared before recycling so it never tries to draw a recycled
			// bitmap.
			blur_compare.setImageBitmap(null);
			compare.recycle();
			compare = null;
		}
	}
	
	/**
	 * Shows the processing overlay, then either posts the apply work to apply_handler, where it
	 * runs on the main looper after this click returns, or opens the purchase dialog. The overlay
	 * stays up in both cases until the work or the dialog ends.
	 */
	public void blur_button_apply_listener(View v) {
		empty_view.setVisibility(View.VISIBLE);
		empty_text_view.setVisibility(View.VISIBLE);
		

		String blurName;
		if(blur_pic.selected_blur == 1){
			blurName = "Circle";
		}else if(blur_pic.selected_blur == 2){
			blurName = "Oval";
		}else{
			blurName = "Linear";
		}
		
		// only the linear blur can be applied in the free version
		if(blur_pic.selected_blur == 0){
			FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.Blur.toString(), FlurryLogEventCommon.FlurryKey.BlurValue.toString(), blurName);
			apply_handler.sendEmptyMessage(0);
		}else{
			createDialog().show();
		}
	}
	 
	
	/**
	 * Each way out of the dialog (cancel, buy or the negative button) hides the overlay that the
	 * apply button showed.
	 */
	private Dialog createDialog(){
		return new AlertDialog.Builder(this)
		.setTitle(getString(R.string.free_size_max))
		.setMessage(getString(R.string.free_size_msg))
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				empty_view.setVisibility(View.INVISIBLE);
				empty_text_view.setVisibility(View.INVISIBLE);
				dialog.dismiss();
			}
		}
		)
		.setPositiveButton(getString(R.string.free_button_buy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.BuyPro.toString(), FlurryLogEventCommon.FlurryKey.BuyPro.toString(), "");
				// Chooses the store page from Activity_Main.market, falling back to a market:
				// scheme URI, and keeps the intent in PictureController.market_intent.
				if(Activity_Main.market == MARKET.AMAZON){
					PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.privodex.tiltshift"));
				}
				else if(Activity_Main.market == MARKET.TSTORE)
				{
					PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tstore.co.kr/userpoc/game/viewProduct.omp?insDpCatNo=DP04003&insProdId=0000259521&prodGrdCd=PD004401&t_top=DP000504"));
				}
				else if(Activity_Main.market == MARKET.LGU)
				{
					PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid=Q04010055769&mid=&shop=&hpEziCon=nologin&query=Awesome&depth=A=27||B=8||C=0||D=0"));
				}
				else if(Activity_Main.market == MARKET.KT)
				{
					PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.olleh.com/appDetail?ptype=C&pid=51200006160128"));
				}
				else if(Activity_Main.market == MARKET.NAVER)
				{
					PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://nstore.naver.com/appstore/web/detail.nhn?productNo=510242"));
				}
				else if(Activity_Main.market == MARKET.SAMSUNG)
				{
					PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.privodex.tiltshift"));
				}
				else
				{
					PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privodex.tiltshift"));
				}
				
				startActivity(PictureController.market_intent);

				empty_view.setVisibility(View.INVISIBLE);
				empty_text_view.setVisibility(View.INVISIBLE);
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.free_button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				empty_view.setVisibility(View.INVISIBLE);
				empty_text_view.setVisibility(View.INVISIBLE);
				dialog.dismiss();
			}
		})
		.create();
	}

	public void blur_button_cancel_listener(View v) {
		goBack();
	}
	
	/**
	 * Back presses are ignored until view_size_handler has set isViewSet, which is about one
	 * second after onCreate.
	 */
	public void onBackPressed(){
		if(blur_pic.isViewSet)
			goBack();
	}
	
	/**
	 * All bitmaps are released before Activity_Main is started and this activity finishes.
	 */
	private void goBack(){
		empty_view.setVisibility(View.VISIBLE);
		blur_pic.removeBitmap();
		removeBitmap();
		removeCompareBitmap();

		Intent intent_main = new Intent(this, Activity_Main.class);
		startActivity(intent_main);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void setAdView(){
		Configuration config = getResources().getConfiguration();
		Locale systemLocale = config.locale;
		String strLanguage = systemLocale.getLanguage();

		// The system language code is compared with Japanese to choose AdlantisView; every other
		// language gets an AdView.
		if (strLanguage.equals(Locale.JAPANESE.toString())) {
			adlantisView = new AdlantisView(getApplicationContext()); 
			Util.setAdView(this, adlantisView);
		} else{
			admobView = new AdView(getApplicationContext());
			Util.setAdView(this, admobView);
		}
	}
	
	private void removeAdView(){
        RelativeLayout ad_layer = (RelativeLayout) findViewById(R.id.ad_layer);
        // Cleanup runs only when the ad layer exists and is visible, so the OLPC case, where the
        // layer was hidden, is skipped.
        if (ad_layer!= null && ad_layer.getVisibility() == View.VISIBLE){
            if(admobView != null){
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
