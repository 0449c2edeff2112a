/*
 * Runs the main editing screen: it shows the current picture, opens one of six main menus whose
 * sub-menu appears in a flipper above a bar, and sends sub-menu taps to picture loading (gallery,
 * camera, media-store lookup), to other editing activities (this screen finishes itself after
 * starting them), or to saving and sharing. A newly loaded picture goes through a size choice,
 * then bitmap_create_handler decodes the file and builds the preview and the "Original" compare
 * bitmap. Later rebuilds come from Juliet, and undo and redo decode snapshot files listed in
 * UndoRedo. Picture and history state is shared through static fields of PictureController and
 * UndoRedo, so it outlives this activity being finished and recreated. empty_view is a
 * touch-swallowing overlay made visible around loading and saving steps.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.Util;
import com.privodex.tiltshiftfree_sub.Intent_function;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.adlantis.android.AdlantisView;

public class Activity_Main extends Activity {

	/**
	 * Images table on primary external storage; the fallback lookup reads it and saveImage inserts
	 * the saved JPEG's row into it.
	 */
	private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	// Navigation menu widgets.
	private ImageView image;
	/**
	 * Edited picture shown in image, created at preview_width x preview_height on each rebuild and
	 * recycled by removeBitmap. main_button_listener ignores taps while it is null, so menus can
	 * only be switched once a picture is loaded.
	 */
	private Bitmap preview;
	/**
	 * Bitmap shown while the picture is held down and drawn into the save layer, sized
	 * compare_width x compare_height; reset_listener does nothing while it is null.
	 */
	private Bitmap compare;
	/**
	 * Holds the six sub-menus as children in the order CAMERA to SAVE; check_view_id shows the
	 * child whose index equals the menu constant.
	 */
	private ViewFlipper flipper_SubMenu;
	private ViewGroup.LayoutParams flipper_params;
	/**
	 * Pixel heights of each sub-menu's background bitmap, read once in onCreate; check_view_id
	 * gives the flipper the height of the sub-menu it shows.
	 */
	private int param_height_1, param_height_2, param_height_3, param_height_4, param_height_5, param_height_6;
	/**
	 * Half the width of the first sub-menu's background; check_view_id uses it as the half width
	 * of every sub-menu when centring it over a bar segment.
	 */
	private int flipper_sub_w;
	private LinearLayout main_bar_layout;
	private ImageView main_bar_1, main_bar_2, main_bar_3, main_bar_4, main_bar_5, main_bar_6;
	/**
	 * Open main menu as one of CAMERA to SAVE, or NONE (-1) when closed. sub_button,
	 * sub_menu_action and toggle_main_icon all branch on it.
	 */
	private int check_main_button_isSelected = -1;
	private ImageView main_button_camera, main_button_crop, main_button_blur, main_button_color, main_button_border, main_button_save;
	private ImageView main_camera_load, main_camera_take, main_camera_user, main_camera_setting;
	private ImageView main_crop_rotate, main_crop_crop;
	private ImageView main_blur_basic_blur, main_blur_fx;
	private ImageView main_color_exposure, main_color_color, main_color_wb;
	private ImageView main_border_border, main_border_vignetting;
	private ImageView main_save_save, main_save_share;
	private ImageView main_undo, main_redo, main_reset;
	private ImageView main_undo_count, main_redo_count;
	private TextView main_compare_info;
	/**
	 * Set by the reset dialog before the decode message is handled; bitmap_create_handler passes
	 * it to setResizeBitmap and then clears it.
	 */
	private boolean isReset;
	/**
	 * Overlay whose touch listener consumes every event, so while visible it swallows the touches
	 * that reach it.
	 */
	private ImageView empty_view;

	private ImageView save_bg;
	private ImageView save_img1,save_img2;
	private ImageView save_bar;
	private TextView save_text;
	private RelativeLayout save_layout;

	/**
	 * One toast reused by undo and redo; setText on it replaces the previous message.
	 */
	private Toast toast;
	private UndoRedo urDo = new UndoRedo();
	/**
	 * Undo position recorded by undo_redo_activity_action and restored in onCreate; -1 means none
	 * recorded.
	 */
	private int startIndex = -1;
	/**
	 * Set at the end of saveImage; save_handler closes the save layer only once this is true and
	 * page has reached 3.
	 */
	private boolean isSaveFin;
	/**
	 * Frame of the save progress animation, 0 to 3, advanced by save_handler and reset to 0 when
	 * the layer closes.
	 */
	private int page;
	private boolean isTiltProFolder;
	private boolean isShare;
	/**
	 * Uri of the JPEG written by saveImage, or null when the write failed; the share intents
	 * attach it.
	 */
	private Uri savedFileURI;
	/**
	 * Argument to reset_main_button that closes every menu; it lies outside the menu indices 0 to
	 * 5 and NONE.
	 */
	private static final int BACK_BUTTON = 100;
	private boolean isBackPressed;
	/**
	 * Size choices from PictureController.getSizeList; rows 0 and 1 load the picture, rows 2 and 3
	 * open a store page. The adapter reads it by position.
	 */
	private ArrayList<Point> size;
	private Dialog mDialog;

	/**
	 * Main menu indices; they double as ViewFlipper child indices in check_view_id, so the flipper
	 * children must stay in this order.
	 */
	private static final int NONE = -1;
	private static final int CAMERA = 0;
	private static final int CROP = 1;
	private static final int BLUR = 2;
	private static final int COLOR = 3;
	private static final int BORDER = 4;
	private static final int SAVE = 5;

	/**
	 * Dialog ids understood by createDialog.
	 */
	private final int ARM = 0;
	private final int RESET = 1;
	private final int SDCARD = 2;
	private final int MEMORY = 3;
	private final int REVIEW = 4;

	public static enum MARKET {
		TEST, LVL, TSTORE, AMAZON, SAMSUNG, QIIP, LGU, KT, CHINA, NAVER, OLPC, 
	}

	public static final MARKET market = MARKET.LVL;

	private Intent_function intent_function;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Used by the blocking notice dialogs: MENU or SEARCH finishes the activity, and returning
	 * false leaves the key to the dialog's normal handling.
	 */
	DialogInterface.OnKeyListener onKey = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				finish();
				break;
			case KeyEvent.KEYCODE_SEARCH:
				finish();
				break;
			}
			return false;
		}
	};
	private String armMsg;
	private String curMarket;
	private boolean isInstallFirst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Density is stored before any layout or bitmap work below that may read it from
		// PictureController.
		PictureController.densityDPI =  displayMetrics.densityDpi;

		setContentView(R.layout.activity_main);

		// Keep the screen awake
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		image = (ImageView) this.findViewById(R.id.main_pic);

		main_button_camera = (ImageView) this.findViewById(R.id.main_button_camera);
		main_button_crop = (ImageView) this.findViewById(R.id.main_button_crop);
		main_button_blur = (ImageView) this.findViewById(R.id.main_button_blur);
		main_button_color = (ImageView) this.findViewById(R.id.main_button_color);
		main_button_border = (ImageView) this.findViewById(R.id.main_button_border);
		main_button_save = (ImageView) this.findViewById(R.id.main_button_save);

		main_reset = (ImageView) this.findViewById(R.id.main_reset);
		main_undo = (ImageView) this.findViewById(R.id.main_undo);
		main_redo = (ImageView) this.findViewById(R.id.main_redo);

		main_undo_count = (ImageView) this.findViewById(R.id.main_undo_count);
		main_redo_count = (ImageView) this.findViewById(R.id.main_redo_count);

		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		flipper_SubMenu = (ViewFlipper) this.findViewById(R.id.flipper_SubMenu);
		// The flipper's own LayoutParams object; check_view_id changes its height and left margin
		// in place.
		flipper_params = this.flipper_SubMenu.getLayoutParams();
		LinearLayout submenu1 = (LinearLayout) this.findViewById(R.id.submenu1);
		LinearLayout submenu2 = (LinearLayout) this.findViewById(R.id.submenu2);
		LinearLayout submenu3 = (LinearLayout) this.findViewById(R.id.submenu3);
		LinearLayout submenu4 = (LinearLayout) this.findViewById(R.id.submenu4);
		LinearLayout submenu5 = (LinearLayout) this.findViewById(R.id.submenu5);
		LinearLayout submenu6 = (LinearLayout) this.findViewById(R.id.submenu6);

		// The sub-menu containers consume touches on their empty areas.
		submenu1.setOnTouchListener(none_listener);
		submenu2.setOnTouchListener(none_listener);
		submenu3.setOnTouchListener(none_listener);
		submenu4.setOnTouchListener(none_listener);
		submenu5.setOnTouchListener(none_listener);
		submenu6.setOnTouchListener(none_listener);

		// The backgrounds must be BitmapDrawables or these casts throw; the bitmaps' pixel sizes,
		// not the layout sizes, drive the flipper geometry.
		param_height_1 = ((BitmapDrawable) submenu1.getBackground()).getBitmap().getHeight();
		param_height_2 = ((BitmapDrawable) submenu2.getBackground()).getBitmap().getHeight();
		param_height_3 = ((BitmapDrawable) submenu3.getBackground()).getBitmap().getHeight();
		param_height_4 = ((BitmapDrawable) submenu4.getBackground()).getBitmap().getHeight();
		param_height_5 = ((BitmapDrawable) submenu5.getBackground()).getBitmap().getHeight();
		param_height_6 = ((BitmapDrawable) submenu6.getBackground()).getBitmap().getHeight();

		flipper_sub_w = ((BitmapDrawable) submenu1.getBackground()).getBitmap().getWidth() / 2;

		main_bar_layout	= (LinearLayout) this.findViewById(R.id.main_bar_layout);
		main_bar_1	= (ImageView) this.findViewById(R.id.main_bar_1);
		main_bar_2	= (ImageView) this.findViewById(R.id.main_bar_2);
		main_bar_3	= (ImageView) this.findViewById(R.id.main_bar_3);
		main_bar_4	= (ImageView) this.findViewById(R.id.main_bar_4);
		main_bar_5	= (ImageView) this.findViewById(R.id.main_bar_5);
		main_bar_6	= (ImageView) this.findViewById(R.id.main_bar_6);

		main_camera_load		= (ImageView) this.findViewById(R.id.main_camera_load);
		main_camera_take		= (ImageView) this.findViewById(R.id.main_camera_take);
		main_camera_user		= (ImageView) this.findViewById(R.id.main_camera_user);
		main_camera_setting		= (ImageView) this.findViewById(R.id.main_camera_setting);
		main_crop_rotate		= (ImageView) this.findViewById(R.id.main_crop_rotate);
		main_crop_crop			= (ImageView) this.findViewById(R.id.main_crop_crop);
		main_blur_basic_blur	= (ImageView) this.findViewById(R.id.main_blur_basic_blur);
		main_blur_fx	= (ImageView) this.findViewById(R.id.main_blur_fx);
		main_color_exposure		= (ImageView) this.findViewById(R.id.main_color_exposure);
		main_color_color		= (ImageView) this.findViewById(R.id.main_color_color);
		main_color_wb			= (ImageView) this.findViewById(R.id.main_color_wb);
		main_border_border		= (ImageView) this.findViewById(R.id.main_border_border);
		main_border_vignetting			= (ImageView) this.findViewById(R.id.main_border_vignetting);
		main_save_save			= (ImageView) this.findViewById(R.id.main_save_save);
		main_save_share			= (ImageView) this.findViewById(R.id.main_save_share);

		empty_view = (ImageView) this.findViewById(R.id.empty_view);
		empty_view.setOnTouchListener(none_listener);

		save_layout = (RelativeLayout) this.findViewById(R.id.save_layout);
		save_text =  (TextView) this.findViewById(R.id.save_text);
		save_bg =  (ImageView) this.findViewById(R.id.save_bg);
		save_img1 =  (ImageView) this.findViewById(R.id.save_img1);
		save_img2 =  (ImageView) this.findViewById(R.id.save_img2);
		save_bar =  (ImageView) this.findViewById(R.id.save_bar);
		save_bg.setAlpha(200); //255 is Full

		main_compare_info =  (TextView) this.findViewById(R.id.main_compare_info);

		image.setOnTouchListener(compare_listener);
		main_reset.setOnClickListener(reset_listener);
		main_undo.setOnClickListener(undo_listener);
		main_redo.setOnClickListener(redo_listener);

		main_button_camera.setOnClickListener(main_button_listener);
		main_button_crop.setOnClickListener(main_button_listener);
		main_button_blur.setOnClickListener(main_button_listener);
		main_button_color.setOnClickListener(main_button_listener);
		main_button_border.setOnClickListener(main_button_listener);
		main_button_save.setOnClickListener(main_button_listener);

		main_button_camera.setSelected(false);
		main_button_crop.setSelected(false);
		main_button_color.setSelected(false);
		main_button_border.setSelected(false);
		main_button_save.setSelected(false);

		main_camera_load.setOnTouchListener(sub_button);
		main_camera_take.setOnTouchListener(sub_button);
		main_camera_user.setOnTouchListener(sub_button);
		main_camera_setting.setOnTouchListener(sub_button);
		main_crop_rotate.setOnTouchListener(sub_button);
		main_crop_crop.setOnTouchListener(sub_button);
		main_blur_basic_blur.setOnTouchListener(sub_button);
		main_blur_fx.setOnTouchListener(sub_button);
		main_color_exposure.setOnTouchListener(sub_button);
		main_color_color.setOnTouchListener(sub_button);
		main_color_wb.setOnTouchListener(sub_button);
		main_border_border.setOnTouchListener(sub_button);
		main_border_vignetting.setOnTouchListener(sub_button);
		main_save_save.setOnTouchListener(sub_button);
		main_save_share.setOnTouchListener(sub_button);

		intent_function = new Intent_function(this);

		// Private preference file holding isInstallFirst, Version, isNewbie and isTiltProFolder.
		pref = getSharedPreferences("pref", MODE_PRIVATE);
		editor = pref.edit();

		// isAllow is a static flag that handler_start sets, so these checks run once per process.
		// No mounted storage or under 10 MB free shows a dialog whose OK ends the app.
		if (PictureController.isAllow == false) {
			if(!CheckSDCardState()) {
				createDialog(SDCARD).show();
			} else if(getAvailableExternalMemorySize() < 10){
				createDialog(MEMORY).show();
			}
			setARM();
			checkVersion();
		}

		// Written false at once, so the store label is reported on the first launch after install.
		isInstallFirst = pref.getBoolean("isInstallFirst", true);
		if (isInstallFirst) {
			isInstallFirst = false;
			editor.putBoolean("isInstallFirst", isInstallFirst);
			editor.commit();
			checkMarket();
		}

		// OLPC builds hide the ad layer; removeAdView later finds it GONE and skips it.
		if (market != MARKET.OLPC )
			setAdView();
		else {
			RelativeLayout ad_layer = (RelativeLayout) this.findViewById(R.id.ad_layer);
			ad_layer.setVisibility(View.GONE);
		}

		// Nothing is shown yet; both methods do nothing when their bitmap is null.
		removeBitmap();
		removeCompare();

		if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
			PictureController.pictureURI = (Uri) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
			undo_redo_reset();

			if (PictureController.pictureURI.toString().startsWith("file://")) {
				PictureController.path = PictureController.pictureURI.getPath();
				PictureController.setPictureDegree(String.valueOf(Util.getOrientationFromExif(PictureController.path)));
				setSizePictureBitmap();
			} else {
				set_camera_info();
				checkNullPointException();

				main_button_camera.setImageResource(R.drawable.main_bt_camera_on);
				main_button_camera.setBackgroundResource(R.drawable.main_bt_on);
				main_button_camera.setSelected(true);
				check_main_button_isSelected = check_view_id(main_button_camera.getId());
				flipper_SubMenu.setVisibility(View.VISIBLE);
				main_bar_layout.setVisibility(View.VISIBLE);				
			}
		} else {
			// No picture held in PictureController, so the camera menu is opened for loading one.
			if (PictureController.hasBitmap == false ) {
				main_button_camera.setImageResource(R.drawable.main_bt_camera_on);
				main_button_camera.setBackgroundResource(R.drawable.main_bt_on);
				main_button_camera.setSelected(true);
				check_main_button_isSelected = check_view_id(main_button_camera.getId());

				flipper_SubMenu.setVisibility(View.VISIBLE);
				main_bar_layout.setVisibility(View.VISIBLE);
			} else {
				// Returning with a picture: preview and compare are rebuilt through Juliet at the
				// sizes stored in PictureController rather than by decoding the file again.
				preview = Bitmap.createBitmap(PictureController.preview_width,
						PictureController.preview_height, Config.ARGB_8888);
				Juliet.getPreviewIndex(PictureController.preview_width, PictureController.preview_height, preview);
				image.setImageBitmap(preview);

				compare = Bitmap.createBitmap(PictureController.compare_width, PictureController.compare_height,  Config.ARGB_8888);
				Juliet.getCompareIndex(compare.getWidth() , compare.getHeight(), compare);

				main_reset.setImageResource(R.drawable.main_reset_switch);
				startIndex = -1;
				// Restores the counters. Example: 4 entries with currentIndex 2 show undo count
				// count_index[2] and redo count count_index[4-1-2] = count_index[1], with redo
				// switched on; undo switches on only when startIndex is above 0.
				if (UndoRedo.list.size() > 1) {
					startIndex = UndoRedo.currentIndex;
					if (count_index[startIndex]!=0)
						main_undo.setImageResource(R.drawable.undo_switch);
					main_undo_count.setImageResource(count_index[startIndex]);
					if (UndoRedo.list.size()-1 > startIndex) {
						main_redo.setImageResource(R.drawable.redo_switch);
						main_redo_count.setImageResource(count_index[UndoRedo.list.size()-1 - startIndex]);
					}
				}
			}
		}
	}

	/**
	 * Sets isNewbie whenever the stored version name differs from the installed one, including the
	 * first run where the stored value is "null", then stores the current name. If the package
	 * lookup throws, "error" is compared and stored instead.
	 */
	private void checkVersion() {
		// check Version
		String version = "error";
		try {
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = i.versionName;
		} catch (NameNotFoundException e) { }
		String savedVersion = pref.getString("Version", "null");

		if(!version.equals(savedVersion))
			editor.putBoolean("isNewbie", true);

		editor.putString("Version", version);
		editor.commit();
	}

	/**
	 * Maps market to a label and logs one analytics event with it; values without a branch here,
	 * such as TEST, LVL, QIIP and CHINA, are reported as "GOOGLE".
	 */
	private void checkMarket() {
		if (market == MARKET.AMAZON ) curMarket = "AMAZON";
		else if (market == MARKET.TSTORE ) curMarket = "TSTORE";
		else if (market == MARKET.LGU ) curMarket = "LGU";
		else if (market == MARKET.KT ) curMarket = "KT";
		else if (market == MARKET.NAVER ) curMarket = "NAVER";
		else if (market == MARKET.SAMSUNG ) curMarket = "SAMSUNG";
		else if (market == MARKET.OLPC ) curMarket = "OLPC";
		else curMarket = "GOOGLE";
		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.Market.toString(),
				FlurryLogEventCommon.FlurryCategory.Market.toString(),curMarket);	
	}

	/**
	 * PictureController.save_count counts saves; the review dialog is considered on exactly the
	 * third save while isNewbie is true. isNewbie is cleared there, so the prompt is not offered
	 * again until checkVersion sets it after a version change; one market value clears it without
	 * showing the dialog.
	 */
	private void checkSaveCountForReview() {
		PictureController.save_count++;
		boolean isNewbie = pref.getBoolean("isNewbie", true);
		if (isNewbie && PictureController.save_count == 3) {
			editor.putBoolean("isNewbie", false);
			editor.commit();

			if (market == MARKET.SAMSUNG) return;
			createDialog(REVIEW).show();
		}
	}

	/**
	 * Free external storage in whole megabytes, 0 when not mounted. Example: 5000 free blocks of
	 * 4096 bytes are 20,480,000 bytes, and integer division by 1,048,576 gives 19.
	 */
	private long getAvailableExternalMemorySize() {
		long size = 0;

		if(CheckSDCardState()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize / 1048576;
		}
		return size;
	}

	/**
	 * Drops the whole undo history: the snapshot folder, the list, and the button images; resource
	 * 0 leaves both count images empty.
	 */
	private void undo_redo_reset() {
		urDo.removeFolder(getApplicationContext(),null);
		UndoRedo.list.clear();
		main_undo.setImageResource(R.drawable.main_undo_off);
		main_redo.setImageResource(R.drawable.main_redo_off);
		main_undo_count.setImageResource(0);
		main_redo_count.setImageResource(0);
	}

	/**
	 * Called before handing over to another activity or saving. urDo.resetImage gets -1 for a save
	 * and the recorded startIndex otherwise, and startIndex then takes the new
	 * UndoRedo.currentIndex. Preview and compare are rebuilt through Juliet on a save, but
	 * otherwise only while hasBitmap is true.
	 */
	private void undo_redo_activity_action(boolean isSave) {
		if (isSave) {
			urDo.resetImage(-1);
			startIndex =  UndoRedo.currentIndex;
			preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
			Juliet.getPreviewIndex(PictureController.preview_width, PictureController.preview_height, preview);
			image.setImageBitmap(preview);
			compare = Bitmap.createBitmap(PictureController.compare_width, PictureController.compare_height, Config.ARGB_8888);
			Juliet.getCompareIndex(compare.getWidth() , compare.getHeight(), compare);
		} else {
			urDo.resetImage(startIndex);
			startIndex =  UndoRedo.currentIndex;

			if(PictureController.hasBitmap) {
				preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
				Juliet.getPreviewIndex(PictureController.preview_width, PictureController.preview_height, preview);
				image.setImageBitmap(preview);
				compare = Bitmap.createBitmap(PictureController.compare_width, PictureController.compare_height, Config.ARGB_8888);
				Juliet.getCompareIndex(compare.getWidth() , compare.getHeight(), compare);
			}
		}
	}

	/**
	 * Builds, without showing, the dialog for one of ARM to REVIEW; any other id returns null.
	 */
	private Dialog createDialog(int ID) {
		AlertDialog alertDialog = null;
		switch (ID) {
		case ARM:
			alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.basic_notice)
			.setMessage(armMsg)
			.setCancelable(false) 
			.setOnKeyListener(onKey)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// Finishing and then killing the process ends the whole app, not just this screen.
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).create();
			break;
		case RESET:
			alertDialog= new AlertDialog.Builder(this)
			.setTitle(getString(R.string.main_reset_title))
			.setMessage(getString(R.string.main_reset_msg))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.Reset.toString(),
							FlurryLogEventCommon.FlurryKey.ResetValue.toString(),"Reset");
					// The message is handled after this click returns, so isReset is already true
					// when bitmap_create_handler reads it, and the undo history is cleared before
					// the picture is decoded again.
					bitmap_create_handler.sendEmptyMessage(0);
					isReset = true;
					undo_redo_reset();
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			break;
		case SDCARD:
			alertDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.main_sdcard_title))
			.setCancelable(false)
			.setMessage(getString(R.string.main_sdcard_msg))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());

				}
			}).create();
			break;
		case MEMORY:
			alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.basic_notice)
			.setMessage(R.string.main_memory)
			.setCancelable(false)
			.setOnKeyListener(onKey)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).create();
			break;
		case REVIEW:
			alertDialog= new AlertDialog.Builder(this)
			.setMessage(R.string.main_review_msg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Uri marketUri;
					if (market == MARKET.AMAZON) 
						marketUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.privodex.tiltshiftfree");
					else if (market == MARKET.TSTORE) 
						marketUri = Uri.parse("http://www.tstore.co.kr/userpoc/game/viewProduct.omp?t_top=DP000503&dpCatNo=DP03016&insDpCatNo=DP03016&insProdId=0000296858&prodGrdCd=PD004402");
					else if (market == MARKET.LGU) 
						marketUri = Uri.parse("http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid=Q04010266364");
					else if (market == MARKET.KT) 
						marketUri = Uri.parse("http://market.olleh.com/appDetail?ptype=C&pid=51200010270087");
					else if (market == MARKET.NAVER) 
						marketUri = Uri.parse("http://nstore.naver.com/appstore/web/detail.nhn?productNo=441359");
					else 
						marketUri = Uri.parse("market://details?id=com.privodex.tiltshiftfree");
					Intent intent = new Intent(Intent.ACTION_VIEW,marketUri);
					startActivity(intent);
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			break;
		}
		return alertDialog;
	}

	/**
	 * Runs the item with view id view_idx in the menu named by check_main_button_isSelected, after
	 * logging its short resource name. Camera load and take come back through onActivityResult;
	 * save and share stay on this screen; the remaining items start another activity and finish
	 * this one, so bitmaps are freed and the undo position recorded first.
	 */
	private void sub_menu_action(int view_idx) {

		// instead of resource id, use the last name to log flurry values
		String valueString = PictureController.getResourceName(this.getPackageName() , getResources().getResourceName(view_idx));

		// With NONE no branch matches and the tap is only turned into an analytics name.
		int submenu_idx = check_main_button_isSelected;
		if (submenu_idx == CAMERA) {

			FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.CameraMenu.toString(),
					FlurryLogEventCommon.FlurryKey.CameraMenuValue.toString(),valueString);

			switch (view_idx) {

			case R.id.main_camera_load:
				Intent intent_gallery = intent_function.load_gallery();
				// The request code is matched in onActivityResult.
				startActivityForResult(intent_gallery, Intent_function.REQ_IMAGE_SELECT);
				break;
			case R.id.main_camera_take:
				Intent intent_camera = intent_function.load_camera();

				// A null intent starts nothing; a centred toast is shown instead.
				if (intent_camera != null) {
					startActivityForResult(intent_camera, Intent_function.REQ_TAKE_PICTURE);
				} else {
					Toast hasNoCam = Toast.makeText(getApplicationContext(), getString(R.string.main_camera_hasNoCamera), Toast.LENGTH_SHORT);
					hasNoCam.setGravity(Gravity.CENTER, 0, 0);
					hasNoCam.show();
				}
				break;
			case R.id.main_camera_user:
				// Only the preview is freed here; compare stays until this activity is destroyed.
				removeBitmap();
				undo_redo_activity_action(false);
				Intent intent_manual = new Intent(this , Activity_Main_Manual.class);
				startActivity(intent_manual);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.main_camera_setting:
				removeBitmap();
				undo_redo_activity_action(false);
				Intent intent_setting = new Intent(this, Activity_Main_Setting.class);
				startActivity(intent_setting);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}
		// CROP
		else if (submenu_idx == CROP) {

			FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.MainMenu.toString(),
					FlurryLogEventCommon.FlurryKey.MainMenuValue.toString(),valueString);
			// Frees both bitmaps and records the undo position before the editor starts; this
			// screen finishes right after.
			removeBitmap();
			removeCompare();
			undo_redo_activity_action(false);

			switch (view_idx) {

			case R.id.main_crop_rotate:
				Intent intent_rotate = new Intent(this, Activity_Crop_Rotate.class);
				startActivity(intent_rotate);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.main_crop_crop:
				Intent intent_crop = new Intent(this, Activity_Crop_Crop.class);
				startActivity(intent_crop);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}

		}
		// BLUR
		else if (submenu_idx == BLUR) {

			FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.MainMenu.toString(),
					FlurryLogEventCommon.FlurryKey.MainMenuValue.toString(),valueString);
			removeBitmap();
			removeCompare();
			undo_redo_activity_action(false);

			switch (view_idx) {

			case R.id.main_blur_basic_blur:
				Intent intent_basic_blur = new Intent(this, Activity_Blur_Live_Blur.class);
				startActivity(intent_basic_blur);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case R.id.main_blur_fx:
				Intent intent_fx = new Intent(this, Activity_Blur_Fx.class);
				startActivity(intent_fx);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}
		// COLOR
		else if (submenu_idx == COLOR) {

			FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.MainMenu.toString(),
					FlurryLogEventCommon.FlurryKey.MainMenuValue.toString(),valueString);
			removeBitmap();
			removeCompare();
			undo_redo_activity_action(false);

			// The three colour items share one intent and differ only by the "menuID" extra.
			Intent intent_color = new Intent(this, Activity_Color_Color.class);
			switch (view_idx) {

			case R.id.main_color_exposure:
				intent_color.putExtra("menuID", "Exposure");
				startActivity(intent_color);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.main_color_color:
				intent_color.putExtra("menuID", "Color");
				startActivity(intent_color);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.main_color_wb:
				intent_color.putExtra("menuID", "White Balance");
				startActivity(intent_color);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		} 
		// BORDER
		else if (submenu_idx == BORDER) {
			FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.MainMenu.toString(),
					FlurryLogEventCommon.FlurryKey.MainMenuValue.toString(),valueString);

			removeBitmap();
			removeCompare();
			undo_redo_activity_action(false);

			switch (view_idx) {

			case R.id.main_border_vignetting: 
				Intent intent_vignetting = new Intent(this, Activity_Border_Vignetting.class);
				startActivity(intent_vignetting);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.main_border_border: 
				Intent intent_border = new Intent(this, Activity_Border_LiveBorder.class);
				startActivity(intent_border);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}
		// ===============
		// SAVE
		// =============== 
		else if (submenu_idx == SAVE) {

			FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.SaveMenu.toString(),
					FlurryLogEventCommon.FlurryKey.SaveMenuValue.toString(),valueString);

			removeBitmap();
			removeCompare();
			// undo_redo_activity_action(true) rebuilds preview and compare, saveImage frees and
			// rebuilds them once more, and that final pair is drawn into the save layer.
			// empty_view stays visible until save_handler closes the layer.
			undo_redo_activity_action(true);
			empty_view.setVisibility(View.VISIBLE);

			switch (view_idx) {

			case R.id.main_save_save:
				saveImage();

				// visible "save_layer"
				save_layout.setVisibility(View.VISIBLE);

				save_img1.setImageBitmap(compare);
				save_img2.setImageBitmap(preview);
				// Starts the progress animation; its first frame changes 800 ms later.
				save_handler.sendEmptyMessageDelayed(0, 800);
				break;

			case R.id.main_save_share:
				// Makes save_handler open the share chooser instead of counting the save for the
				// review prompt; saveImage clears it when the write fails.
				isShare = true;
				saveImage();

				// visible "save_layer"
				save_layout.setVisibility(View.VISIBLE);

				save_img1.setImageBitmap(compare);
				save_img2.setImageBitmap(preview);
				save_handler.sendEmptyMessageDelayed(0, 800);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result clears the undo history before anything else.
		if (resultCode == RESULT_OK) {
			undo_redo_reset();
			empty_view.setVisibility(View.VISIBLE);
			if(requestCode == Intent_function.REQ_IMAGE_SELECT || requestCode == Intent_function.REQ_TAKE_PICTURE) {
				removeBitmap();
				removeCompare();
				Juliet.removeAllIndex();
				Juliet.removeCompareIndex();

				System.gc();

				if(requestCode == Intent_function.REQ_TAKE_PICTURE) {
					// camera_Exception decides which lookup is tried first; each lookup falls back
					// to the other on failure.
					if (intent_function.camera_Exception()) set_camera_info_forException();
					else set_camera_info();
				} else if(requestCode == Intent_function.REQ_IMAGE_SELECT) {
					PictureController.pictureURI = data.getData();
					if (PictureController.pictureURI.toString().startsWith("file://")) {
						PictureController.path = PictureController.pictureURI.getPath();
						PictureController.setPictureDegree(String.valueOf(Util.getOrientationFromExif(PictureController.path)));
					} else 
						set_camera_info();
				}
				checkNullPointException();
			}
		} else {
			Log.i("test", "Intent Fail");
		}
	}
	private void checkNullPointException() {
		// The picture is loaded unless both flags are set; then the one shown before is gone too.
		// Both flags are cleared afterwards so the next load starts fresh.
		if(!isNullPoint[0] || !isNullPoint[1]) 
			setSizePictureBitmap();
		else
			PictureController.hasBitmap = false;

		empty_view.setVisibility(View.INVISIBLE);
		isNullPoint[1] = isNullPoint[0] = false;	
	}

	/**
	 * Resolves PictureController.pictureURI through the media store to a path, row id and
	 * rotation, stored in PictureController. With both failure flags set it only shows a toast,
	 * which also ends the mutual fallback: this query throws, [0] is set, the fallback throws, [1]
	 * is set, and the call back here finds both set.
	 */
	private void set_camera_info() {
		String[] projection = new String[] {MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME ,MediaStore.Images.ImageColumns.DATE_TAKEN,MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns.ORIENTATION};

		if (isNullPoint[0] && isNullPoint[1]) {
			Toast.makeText(this, "Load fail. Plz try again. lol", Toast.LENGTH_SHORT).show();
		} else {
			try { 
				Cursor cursor = getContentResolver().query(PictureController.pictureURI, projection, null, null, null);
				cursor.moveToFirst();

				int bucketColumn = cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
				int dateColumn = cursor.getColumnIndex(Images.Media.DATE_TAKEN);

				int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int orientColumn	= cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

				// Bucket name and date are read but not kept.
				cursor.getString(bucketColumn);
				cursor.getString(dateColumn);
				long id_long = cursor.getLong(idColumn);
				String path = cursor.getString(pathColumn);
				int orientation = cursor.getInt(orientColumn);

				// The media store's orientation is used unless it is 0; then the EXIF value is
				// used. Example: store 0 and EXIF 90 give 90; store 180 and EXIF 90 keep 180.
				int orientationExif = Util.getOrientationFromExif(path);

				if(orientation == 0 && orientationExif != 0) 
					orientation = orientationExif;

				PictureController.path = path;
				PictureController.id = id_long;
				PictureController.setPictureDegree(String.valueOf(orientation));

				// A lookup that completes after an earlier failure sets [1] too, so both flags are
				// set when checkNullPointException runs.
				if(isNullPoint[0])
					isNullPoint[1] = true;

				cursor.close();
			}
			catch (RuntimeException EX) {
				// A failed query (no cursor, or no row for the Uri) tries the other lookup
				// method; the two methods call each other on failure.
				isNullPoint[0] = true;
				set_camera_info_forException();
			}
		}
	}

	/**
	 * Fallback lookup that ignores pictureURI and takes the path, orientation and id from the last
	 * row of the whole external images table, with the same orientation rule and flag handling as
	 * set_camera_info.
	 */
	private void set_camera_info_forException() {
		if (isNullPoint[0] && isNullPoint[1]) 
			Toast.makeText(this, "Load fail. Plz try again. lol", Toast.LENGTH_SHORT).show();
		else {
			try {
				Cursor cursor = getContentResolver().query(STORAGE_URI, null, null, null, null);
				cursor.moveToLast();
				String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
				int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				long id_long = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

				int orientationExif = Util.getOrientationFromExif(path);

				if(orientation == 0 && orientationExif != 0) 
					orientation = orientationExif;

				PictureController.path = path;
				PictureController.id = id_long;
				PictureController.setPictureDegree(String.valueOf(orientation));

				if(isNullPoint[0])
					isNullPoint[1] = true;

				cursor.close();
			}
			catch (RuntimeException EX) {
				// Marks the second failure and tries the Uri lookup, which shows the toast if [0]
				// is set already.
				isNullPoint[1] = true;
				set_camera_info();
			}
		}
	}

	/**
	 * getOriginalSize reports whether the picture's size could be read. With more than one size
	 * choice a dialog asks and its row clicks post the decode; with one choice that size is used
	 * at full scale (inSampleSize 1) and the decode is posted at once.
	 */
	private void setSizePictureBitmap() {

		if (PictureController.getOriginalSize()) {
			size = PictureController.getSizeList();
			if (size.size() > 1) {
				ListView list = new ListView(this);
				list.setAdapter(new ListViewDialogAdapter(this));
				list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				list.setScrollingCacheEnabled(false);
				list.setBackgroundColor(Color.WHITE);
				list.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Each touch on the list is rewritten to ACTION_UP before the list handles
						// it.
						event.setAction(MotionEvent.ACTION_UP);
						return false;
					}
				});
				mDialog = new Dialog(this);
				mDialog.setTitle(R.string.main_load_size_title);
				mDialog.setContentView(list);
				// Not cancelable, so a row click is the way out of the dialog.
				mDialog.setCancelable(false);
				mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
				mDialog.getWindow().setTitleColor(Color.WHITE);
				mDialog.setOnCancelListener(new Dialog.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						PictureController.hasBitmap = false;
					}
				});
				mDialog.show();
			} else {
				PictureController.width = size.get(0).x;
				PictureController.height = size.get(0).y;
				PictureController.reset_width = size.get(0).x;
				PictureController.reset_height = size.get(0).y;
				PictureController.options.inSampleSize = 1;
				FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.PictureSize.toString(),
						FlurryLogEventCommon.FlurryKey.SizeValue.toString(),"0");
				bitmap_create_handler.sendEmptyMessage(0);				
			}
		} else {
			// The picture shown before was already freed, so none is left.
			PictureController.hasBitmap = false;
			Toast.makeText(this, "\uc0ac\uc9c4 \ud68d\ub4dd \uc2e4\ud328", Toast.LENGTH_SHORT).show();
		}
	}

	// Init widget
	private void reset_main_bar() {
		// All six bar segments back to the off background.
		main_bar_1.setBackgroundResource(R.drawable.main_bar_off);
		main_bar_2.setBackgroundResource(R.drawable.main_bar_off);
		main_bar_3.setBackgroundResource(R.drawable.main_bar_off);
		main_bar_4.setBackgroundResource(R.drawable.main_bar_off);
		main_bar_5.setBackgroundResource(R.drawable.main_bar_off);
		main_bar_6.setBackgroundResource(R.drawable.main_bar_off);
	}
	/**
	 * BACK_BUTTON closes every menu and resets all bars; CAMERA to SAVE switch off only that one
	 * main button.
	 */
	private void reset_main_button(int check) {
		if (check == BACK_BUTTON) {
			flipper_SubMenu.setVisibility(View.INVISIBLE);
			// Runs while check_main_button_isSelected still names the open menu, since
			// toggle_main_icon picks the icon by it.
			toggle_main_icon(false);

			main_button_camera.setBackgroundResource(R.drawable.main_bt_off);
			main_button_crop.setBackgroundResource(R.drawable.main_bt_off);
			main_button_blur.setBackgroundResource(R.drawable.main_bt_off);
			main_button_color.setBackgroundResource(R.drawable.main_bt_off);
			main_button_border.setBackgroundResource(R.drawable.main_bt_off);
			main_button_save.setBackgroundResource(R.drawable.main_bt_off);

			main_button_camera.setSelected(false);
			main_button_crop.setSelected(false);
			main_button_blur.setSelected(false);
			main_button_color.setSelected(false);
			main_button_border.setSelected(false);
			main_button_save.setSelected(false);

			check_main_button_isSelected = NONE;
			reset_main_bar();
		}  else if (check == CAMERA) {
			main_button_camera.setBackgroundResource(R.drawable.main_bt_off);
			main_button_camera.setSelected(false);

		} else if (check == CROP) {
			main_button_crop.setBackgroundResource(R.drawable.main_bt_off);
			main_button_crop.setSelected(false);
		} else if (check == BLUR) {
			main_button_blur.setBackgroundResource(R.drawable.main_bt_off);
			main_button_blur.setSelected(false);
		} else if (check == COLOR) {
			main_button_color.setBackgroundResource(R.drawable.main_bt_off);
			main_button_color.setSelected(false);
		} else if (check == BORDER) {
			main_button_border.setBackgroundResource(R.drawable.main_bt_off);
			main_button_border.setSelected(false);
		} else if (check == SAVE) {
			main_button_save.setBackgroundResource(R.drawable.main_bt_off);
			main_button_save.setSelected(false);
		}
	}

	/**
	 * Switches only the icon of the menu in check_main_button_isSelected between its on and plain
	 * image; with NONE nothing changes, so callers switch off before changing the field and switch
	 * on after.
	 */
	private void toggle_main_icon(boolean on) {
		if (on) {
			switch (check_main_button_isSelected) {
			case CAMERA:
				main_button_camera.setImageResource(R.drawable.main_bt_camera_on);
				break;
			case CROP:
				main_button_crop.setImageResource(R.drawable.main_bt_crop_on);
				break;
			case BLUR:
				main_button_blur.setImageResource(R.drawable.main_bt_blur_on);
				break;
			case COLOR:
				main_button_color.setImageResource(R.drawable.main_bt_color_on);
				break;
			case BORDER:
				main_button_border.setImageResource(R.drawable.main_bt_border_on);
				break;
			case SAVE:
				main_button_save.setImageResource(R.drawable.main_bt_save_on);
				break;
			}
		} else {
			switch (check_main_button_isSelected) {
			case CAMERA:
				main_button_camera.setImageResource(R.drawable.main_bt_camera);
				break;
			case CROP:
				main_button_crop.setImageResource(R.drawable.main_bt_crop);
				break;
			case BLUR:
				main_button_blur.setImageResource(R.drawable.main_bt_blur);
				break;
			case COLOR:
				main_button_color.setImageResource(R.drawable.main_bt_color);
				break;
			case BORDER:
				main_button_border.setImageResource(R.drawable.main_bt_border);
				break;
			case SAVE:
				main_button_save.setImageResource(R.drawable.main_bt_save);
				break;	
			}
		}
	}

	/**
	 * Maps a main button's view id to its menu index, lights that bar segment, gives the flipper
	 * that sub-menu's height and child, and positions it centred over the segment. The camera case
	 * uses flipper_sub_w as its centre, which gives a left margin of 0.
	 */
	private int check_view_id(int v_index) {
		int id=0;
		int centerX = 0;

		switch (v_index) {
		case R.id.main_button_camera: // - CAMERA
			id = CAMERA;
			main_bar_1.setBackgroundResource(R.drawable.main_br_on);
			flipper_params.height = param_height_1;
			centerX = flipper_sub_w;
			break;
		case R.id.main_button_crop: // - CROP
			id = CROP;
			main_bar_2.setBackgroundResource(R.drawable.main_br_on);
			flipper_params.height = param_height_2;
			// Segment centre is its right edge minus half its width, in main_bar_layout's
			// coordinates, so it needs the bar already laid out.
			centerX = main_bar_2.getRight() - (main_bar_2.getWidth() / 2);
			break;
		case R.id.main_button_blur: // - BLUR
			id = BLUR;
			main_bar_3.setBackgroundResource(R.drawable.main_br_on);
			flipper_params.height = param_height_3;
			centerX = main_bar_3.getRight() - (main_bar_3.getWidth() / 2);
			break;
		case R.id.main_button_color: // - COLOR
			id = COLOR;
			main_bar_4.setBackgroundResource(R.drawable.main_br_on);
			flipper_params.height = param_height_4;
			centerX = main_bar_4.getRight() - (main_bar_4.getWidth() / 2);
			break;
		case R.id.main_button_border: // - BORDER
			id = BORDER;
			main_bar_5.setBackgroundResource(R.drawable.main_br_on);
			flipper_params.height = param_height_5;
			centerX = main_bar_5.getRight() - (main_bar_5.getWidth() / 2);
			break;
		case R.id.main_button_save: // - SAVE
			id = SAVE;
			main_bar_6.setBackgroundResource(R.drawable.main_br_on);
			flipper_params.height = param_height_6;
			centerX = main_bar_6.getRight() - (main_bar_6.getWidth() / 2);
			break;
		default:
			id = NONE;
			break;
		}

		flipper_SubMenu.setLayoutParams(flipper_params);
		flipper_SubMenu.setDisplayedChild(id);

		// Sub_menu position
		int margin_l = centerX - flipper_sub_w;
		// if Left of sub_menu get out the screen left then move the center
		if (margin_l < 0) {
			margin_l = 0;
			// if Right of sub_menu get out the screen right then move the center
		} else if ((margin_l != 0) && ((centerX + flipper_sub_w) > main_bar_layout.getWidth())) {
			margin_l -= ((centerX + flipper_sub_w) - main_bar_layout.getWidth());			
		}

		((RelativeLayout.LayoutParams) flipper_params).leftMargin = margin_l;
		return id;
	}

	/**
	 * Writes the full-size picture as a JPEG to external storage, registers it in the media store
	 * and rebuilds the screen bitmaps. Preview and compare are freed before the full-size
	 * ARGB_8888 bitmap is allocated; at 4 bytes per pixel a 3000 x 2000 picture takes 24,000,000
	 * bytes.
	 */
	private void saveImage() {
		removeBitmap();
		removeCompare();
		Bitmap saveImg = Bitmap.createBitmap(PictureController.width, PictureController.height, Config.ARGB_8888);
		Juliet.getOriginalIndex(saveImg.getWidth() , saveImg.getHeight(), saveImg);

		// Defaults to true, choosing the app's own folder; a stored false chooses the camera
		// folder, and the save message differs to match.
		isTiltProFolder = pref.getBoolean("isTiltProFolder", true);

		String imgPath;

		if (isTiltProFolder) {
			imgPath = Environment.getExternalStorageDirectory().toString() + "/Awesome Miniature";
			save_text.setText(getString(R.string.main_save_fx_msg));
		} else {
			imgPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
			save_text.setText(getString(R.string.main_save_camera_msg));
		}
		// The file name carries the current time in milliseconds.
		String imgName = String.format("Awesome_%d.jpg", System.currentTimeMillis());

		String filePath = imgPath + "/" + imgName;

		File dir = new File(imgPath);
		if (!dir.exists()){
			dir.mkdirs();
		}

		OutputStream outputStream;
		savedFileURI = null;
		try {
			File file = new File(imgPath, imgName);

			outputStream = new FileOutputStream(file);
			if (saveImg != null) {
				saveImg.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
			}
			outputStream.close();

			savedFileURI = Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			Log.e("test", "file not found") ;
		} catch (IOException e) {
			Log.e("test", "IO") ;
		}
		if (savedFileURI == null) {
			// Nothing was saved: the save layer says so, and no media row or share follows.
			save_text.setText(getString(R.string.main_save_fail));
			isShare = false;
		}

		// File.length is 0 for a file that was not written; the media row is inserted only when
		// the write succeeded.
		long size = new File(imgPath, imgName).length();
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, filePath);
		values.put(Images.Media.TITLE, "Awesome Miniature");
		values.put(Images.Media.DISPLAY_NAME, imgName);
		values.put(Images.Media.ORIENTATION, 0);
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.SIZE, size);	
		if (savedFileURI != null)
			cr.insert(STORAGE_URI, values);

		// The full-size bitmap is freed before the new preview and compare are allocated.
		saveImg.recycle();
		saveImg = null;

		preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);
		Juliet.getPreviewIndex( preview.getWidth(), preview.getHeight(), preview);
		image.setImageBitmap(preview);

		compare = Bitmap.createBitmap(PictureController.compare_width, PictureController.compare_height, Config.ARGB_8888);
		Juliet.getCompareIndex(compare.getWidth() , compare.getHeight(), compare);

		isSaveFin = true;
		flurry_save_event();
	}

	/**
	 * Reports the filter, undo and redo counts gathered since the last save, then zeroes them so
	 * the next save reports its own counts.
	 */
	private void flurry_save_event() {

		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.FilterCount.toString(),
				FlurryLogEventCommon.FlurryKey.FilterCountValue.toString(),PictureController.flurry_filter_count + "");

		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.UndoCount.toString(),
				FlurryLogEventCommon.FlurryKey.UndoCountValue.toString(),PictureController.flurry_undo_count + "");

		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.RedoCount.toString(),
				FlurryLogEventCommon.FlurryKey.RedoMaxValue.toString(),PictureController.flurry_redo_count + "");

		PictureController.flurry_filter_count = 0;
		PictureController.flurry_redo_count = 0;
		PictureController.flurry_undo_count = 0;

	}

	/**
	 * True only when external storage is mounted with read and write access.
	 */
	private boolean CheckSDCardState() {
		return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The ImageView is cleared before recycling so it never draws a recycled bitmap; nothing
	 * happens when there is no preview.
	 */
	private void removeBitmap() {
		if (preview != null) {
			image.setImageBitmap(null);
			preview.recycle();
			preview = null;			
		}
	}

	/**
	 * Clears image as well, even if it is showing the preview.
	 */
	private void removeCompare() {
		if (compare != null) {
			image.setImageBitmap(null);
			compare.recycle();
			compare = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (isBackPressed == false) {
			isBackPressed = true;
			Toast.makeText(this, getText(R.string.alert_exit), Toast.LENGTH_SHORT).show();
			// A second back press within 3000 ms exits; after that the first press has to be
			// repeated.
			new CountDownTimer(3000, 1000) {
				public void onTick(long millisUntilFinished) {
				}
				public void onFinish() {
					isBackPressed = false;
				}
			}.start();
		} else {
			// Second press: ends the analytics session, then finishes and kills the process.
			FlurryLogEventCommon.endFlurrySession(this.getApplicationContext());
			System.gc();
			moveTaskToBack(true);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * [0] is set when the Uri's media lookup throws; [1] is set when the fallback lookup throws
	 * too, or when a lookup completes after such a failure. When both are set, further lookups
	 * only show a toast.
	 */
	private boolean[] isNullPoint = new boolean[2];

	/**
	 * Shows the overlay and posts the start message; handler_start hides it after onCreate
	 * returns, since the message waits in the main queue.
	 */
	private void setARM() {
		empty_view.setVisibility(View.VISIBLE);
		startArmCheck();
	}
	public void startArmCheck() {
		handler_start.sendEmptyMessage(0);
	}
	/**
	 * Platform callback for showDialog; builds a notice like the ARM dialog but its OK only
	 * finishes the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
		.setTitle(R.string.basic_notice)
		.setMessage(armMsg)
		.setCancelable(false) 
		.setOnKeyListener(onKey)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).create();
	}

	/**
	 * Picks the ad view by system language: Japanese gets AdlantisView, any other language AdView;
	 * Util.setAdView attaches it.
	 */
	private void setAdView() {
		Locale systemLocale= getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();

		if (strLanguage.equals(Locale.JAPANESE.toString())) {
			adlantisView = new AdlantisView(getApplicationContext());
			Util.setAdView(this, adlantisView);
		} else {
			admobView = new AdView(getApplicationContext());
			Util.setAdView(this, admobView);
		}
	}

	private AdlantisView adlantisView;
	private AdView admobView; 

	/**
	 * Fills the size dialog with one row per entry of size, recycling rows through ViewHolder.
	 * Rows 0 and 1 load the picture at that size; rows 2 and 3 open a store page.
	 */
	class ListViewDialogAdapter extends BaseAdapter {

		class ViewHolder {
			TextView dialog_text_title;
			TextView dialog_text_size;
			TextView dialog_text_info;
		}

		private LayoutInflater mInflater;

		public ListViewDialogAdapter(Context context) {
			mInflater = LayoutInflater.from(context);			
		}

		@Override
		public int getCount() {
			return size.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_size_text, null);
				holder = new ViewHolder();
				holder.dialog_text_title = (TextView) convertView.findViewById(R.id.dialog_text_title);
				holder.dialog_text_size = (TextView) convertView.findViewById(R.id.dialog_text_size);
				holder.dialog_text_info = (TextView) convertView.findViewById(R.id.dialog_text_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rotated pictures show the stored size swapped: 3000 x 2000 at 90 degrees reads 2000
			// x 3000.
			int w, h;
			if(PictureController.degree == 90 || PictureController.degree == 270) {
				w = size.get(position).y;
				h = size.get(position).x;
			} else {
				w = size.get(position).x;
				h = size.get(position).y;
			}
			if (position == 0) { 
				holder.dialog_text_title.setText(getString(R.string.main_load_size_fast)); 	
				holder.dialog_text_size.setText(w + " x " + h);
				holder.dialog_text_info.setText(getString(R.string.main_load_size_fast_text));
			} else if (position == 1 ) { 
				holder.dialog_text_title.setText(Html.fromHtml("<font color=#00aaff>" + getString(R.string.main_load_size_normal) + "</font>")); 	
				holder.dialog_text_size.setText(Html.fromHtml("<font color=#00aaff>" + w + " x " + h + "</font>"));
				holder.dialog_text_info.setText(getString(R.string.main_load_size_normal_text));
			} else if (position == 2 ) { 
				holder.dialog_text_title.setText(Html.fromHtml("<font color=#ffa300>" + getString(R.string.free_size_max) + "</font>")); 
				// A width of -1 leaves the size text as it was.
				if (w != -1) holder.dialog_text_size.setText(Html.fromHtml("<font color=#ffa300>" + w + " x " + h + "</font>"));
				holder.dialog_text_info.setText(getString(R.string.free_size_msg));
			} else if (position == 3 ) { 
				holder.dialog_text_title.setText(Html.fromHtml("<font color=#ff4433>" + getString(R.string.free_size_max) + "</font>")); 
				if (w != -1) holder.dialog_text_size.setText(Html.fromHtml("<font color=#ff4433>" + w + " x " + h + "</font>"));
				holder.dialog_text_info.setText(getString(R.string.free_size_msg));
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					if (mDialog.isShowing()) mDialog.dismiss();
					// When viewType is WIDTH the width decides the sample size; for any other value
					// the height does.
					if (PictureController.viewType == PictureController.WIDTH)
						setSampleSize(PictureController.width, size.get(position).x);
					else setSampleSize(PictureController.height, size.get(position).y);

					// Rows above 1 load nothing: they log an event and open the store page chosen
					// by market, and hasBitmap is left unchanged.
					if (position > 1) {
						FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.BuyPro.toString(),
								FlurryLogEventCommon.FlurryKey.BuyPro.toString(),"");

						if (market == MARKET.AMAZON) 
							PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.privodex.tiltshift"));
						else if (market == MARKET.TSTORE) 
							PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tstore.co.kr/userpoc/game/viewProduct.omp?insDpCatNo=DP04003&insProdId=0000259521&prodGrdCd=PD004401&t_top=DP000504"));
						else if (market == MARKET.LGU) 
							PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid=Q04010055769&mid=&shop=&hpEziCon=nologin&query=Awesome&depth=A=27||B=8||C=0||D=0"));
						else if (market == MARKET.KT) 
							PictureController.market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.olleh.com/appDetail?ptype=C&pid=51200006160128")); 
						else if (market == MARKET.NAVER) 
							PictureController.market_intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://nstore.naver.com/appstore/web/detail.nhn?productNo=510242"));
						else if (market == MARKET.SAMSUNG) 
							PictureController.market_intent = new Intent(Intent.ACTION_VIEW,Uri.parse("samsungapps://ProductDetail/com.privodex.tiltshift"));
						else
							PictureController.market_intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.privodex.tiltshift"));

						startActivity(PictureController.market_intent);
					} else {
						// The chosen size becomes both the working and the reset size before the
						// decode is posted.
						PictureController.width = size.get(position).x;
						PictureController.height = size.get(position).y;
						PictureController.reset_width = size.get(position).x;
						PictureController.reset_height = size.get(position).y;

						FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.PictureSize.toString(),
								FlurryLogEventCommon.FlurryKey.SizeValue.toString(),position+"");

						bitmap_create_handler.sendEmptyMessage(0);
					}
				}
			});

			return convertView;
		} 

		/**
		 * Decode divisor from how many times the chosen size fits into the original: 4000 against
		 * 1000 gives 4, against 1500 gives 2 (4000 >= 3000), against 3000 gives 1.
		 */
		public void setSampleSize(int originalSize, int selectedSize) {
			if (originalSize >= selectedSize*4) {
				PictureController.options.inSampleSize = 4;
			} else if (originalSize >= selectedSize*2) {
				PictureController.options.inSampleSize = 2;
			} else PictureController.options.inSampleSize = 1;
		}
	};



	///////////////////////////////////////////////////////////////////////////////////
	// Main buttons																	//
	//////////////////////////////////////////////////////////////////////////////////

	private Integer[] count_index = new Integer[] {
			0, R.drawable.main_count_1, R.drawable.main_count_2, R.drawable.main_count_3,
			R.drawable.main_count_4, R.drawable.main_count_5,
			R.drawable.main_count_6, R.drawable.main_count_7,
			R.drawable.main_count_8, R.drawable.main_count_9
	};

	/**
	 * Attached to the six sub-menu containers and empty_view; returning true consumes every touch
	 * on them.
	 */
	private OnTouchListener none_listener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Tapping the open menu's button closes it; tapping another resets the old button and bar and
	 * opens the new menu. Nothing happens while there is no preview.
	 */
	private OnClickListener main_button_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (preview == null) return;

			if(v.isSelected()) {

				toggle_main_icon(false);

				v.setBackgroundResource(R.drawable.main_bt_off);
				v.setSelected(false);
				flipper_SubMenu.setVisibility(View.INVISIBLE);
				main_bar_layout.setVisibility(View.INVISIBLE);
				check_main_button_isSelected = NONE;
				reset_main_bar();
			} else {
				v.setBackgroundResource(R.drawable.main_bt_on);
				v.setSelected(true);

				if (check_main_button_isSelected != NONE) {
					reset_main_button(check_main_button_isSelected);
					reset_main_bar();
				}
				// The old icon is switched off while the field still names its menu; check_view_id
				// then sets the field and the new icon is switched on.
				toggle_main_icon(false);
				check_main_button_isSelected = check_view_id(v.getId());
				toggle_main_icon(true);
				flipper_SubMenu.setVisibility(View.VISIBLE);
				main_bar_layout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Down highlights the item in the open menu's colour and consumes the press; with no menu open
	 * it returns false and consumes nothing. Up clears the highlight and runs sub_menu_action,
	 * with no check of where the finger was lifted.
	 */
	private OnTouchListener sub_button = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				switch (check_main_button_isSelected) {
				case CAMERA:
					v.setBackgroundResource(R.drawable.main_cam_on);
					break;
				case CROP:
					v.setBackgroundResource(R.drawable.main_crp_on);
					break;				
				case BLUR:
					v.setBackgroundResource(R.drawable.main_blur_on);
					break;				
				case COLOR:
					v.setBackgroundResource(R.drawable.main_cr_on);
					break;				
				case BORDER:
					v.setBackgroundResource(R.drawable.main_bd_on);
					break;				
				case SAVE:
					v.setBackgroundResource(R.drawable.main_sav_on);
					break;
				default:
					return false;
				}
				return true;
			}
			case MotionEvent.ACTION_UP: {
				v.setBackgroundColor(0x00000000);
				sub_menu_action(v.getId());

				return true;
			}
			}
			return false;
		}
	};

	/////////////////////////////////////////////////////////////////////////////
	// Undo, Reset, Redo, Compare button action
	/////////////////////////////////////////////////////////////////////////////
	private OnClickListener reset_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (compare == null) return;
			createDialog(RESET).show();
		}
	};
	/**
	 * Steps one entry back in UndoRedo when possible and shows that entry's snapshot file as the
	 * preview; compare is left as is. The toast names the entry just undone (currentIndex + 1).
	 * Example: 5 entries going from index 3 to 2 show undo count 2 and redo count 5-1-2 = 2.
	 */
	private OnClickListener undo_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			empty_view.setVisibility(View.VISIBLE);
			if ( ! UndoRedo.list.isEmpty() && urDo.changeCurrentIndex(true)) {
				if (UndoRedo.currentIndex == 0) 
					main_undo.setImageResource(R.drawable.main_undo_off);
				main_redo.setImageResource(R.drawable.redo_switch);
				main_undo_count.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.count_fade));
				main_redo_count.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.count_fade));
				main_undo_count.setImageResource(count_index[UndoRedo.currentIndex]);
				main_redo_count.setImageResource(count_index[UndoRedo.list.size()-1 - UndoRedo.currentIndex]);

				toast.setText("Undo : " + UndoRedo.list.get(UndoRedo.currentIndex + 1 ).function);
				toast.show();

				Options options = urDo.getSize(UndoRedo.currentIndex);
				removeBitmap();
				preview = BitmapFactory.decodeFile(UndoRedo.list.get(UndoRedo.currentIndex).path, options);
				image.setImageBitmap(preview);
				PictureController.flurry_undo_count++;
			}
			// Logged when nine steps are available to redo, the highest count count_index has an
			// image for.
			if (UndoRedo.list.size()-1 - UndoRedo.currentIndex == 9) {
				FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.RedoMax.toString(),
						FlurryLogEventCommon.FlurryKey.RedoMaxValue.toString(),"");
			}
			empty_view.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Steps one entry forward when possible, naming the entry that is now current; redo switches
	 * off once currentIndex reaches the last entry.
	 */
	private OnClickListener redo_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			empty_view.setVisibility(View.VISIBLE);
			if ( ! UndoRedo.list.isEmpty() && urDo.changeCurrentIndex(false)) {
				if (UndoRedo.currentIndex == UndoRedo.list.size()-1) 
					main_redo.setImageResource(R.drawable.main_redo_off);
				main_undo.setImageResource(R.drawable.undo_switch);
				main_undo_count.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.count_fade));
				main_redo_count.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.count_fade));
				main_redo_count.setImageResource(count_index[UndoRedo.list.size()-1 - UndoRedo.currentIndex]);
				main_undo_count.setImageResource(count_index[UndoRedo.currentIndex]);

				toast.setText("Redo : " + UndoRedo.list.get(UndoRedo.currentIndex).function);
				toast.show();

				Options options = urDo.getSize(UndoRedo.currentIndex);
				removeBitmap();
				preview = BitmapFactory.decodeFile(UndoRedo.list.get(UndoRedo.currentIndex).path, options);
				image.setImageBitmap(preview);
				PictureController.flurry_redo_count++;
			}
			empty_view.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Holding a finger on the picture shows compare under the "Original" label and lifting
	 * restores preview; without a preview the event is left unconsumed.
	 */
	private OnTouchListener compare_listener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean returnValue=true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (preview != null) {
					image.setImageBitmap(preview);
					main_compare_info.setVisibility(View.INVISIBLE);
				} else returnValue=false;
				break;
			case MotionEvent.ACTION_DOWN:
				if (preview != null) {
					image.setImageBitmap(compare);
					main_compare_info.setText("Original");
					main_compare_info.setVisibility(View.VISIBLE);
				} else returnValue=false;
				break;
			default:
				returnValue = false;
				break;
			}
			return returnValue;
		}
	};

	/////////////////////////////////////////////////////////////////////////////
	// Handler
	/////////////////////////////////////////////////////////////////////////////
	private Handler bitmap_create_handler = new Handler() {
		// Decodes the picture file with PictureController.options, hands it with isReset to
		// setResizeBitmap, then builds preview and compare through Juliet, compare taking the
		// preview's size. Posted from the reset dialog and the size choice, so it runs on the main
		// thread after the caller returns.
		public void handleMessage(android.os.Message msg) {
			empty_view.setVisibility(View.VISIBLE);

			removeBitmap();
			removeCompare();
			Juliet.removeAllIndex();
			Juliet.removeCompareIndex();

			preview = BitmapFactory.decodeFile(PictureController.path, PictureController.options);
			// setResizeBitmap must be finished with the decoded bitmap on return, since
			// removeBitmap recycles it next.
			PictureController.setResizeBitmap(isReset, preview);

			removeBitmap();
			preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Config.ARGB_8888);						
			Juliet.getPreviewIndex(preview.getWidth(), preview.getHeight(), preview);
			image.setImageBitmap(preview);

			PictureController.compare_width = PictureController.preview_width;
			PictureController.compare_height = PictureController.preview_height;
			compare = Bitmap.createBitmap(PictureController.compare_width , PictureController.compare_height, Config.ARGB_8888);
			// In this file setCompareIndex is called only here, before getCompareIndex; other
			// rebuilds call getCompareIndex alone.
			Juliet.setCompareIndex(compare.getWidth() , compare.getHeight());
			Juliet.getCompareIndex(compare.getWidth() , compare.getHeight(), compare);

			isReset = false;
			empty_view.setVisibility(View.INVISIBLE);
			main_reset.setImageResource(R.drawable.main_reset_switch);
			PictureController.hasBitmap = true;
		}
	};

	/**
	 * Plays the save progress bar: frames save_2, save_3 and save_4 appear at 800, 1500 and 1700
	 * ms, and the layer closes at 2400 ms once isSaveFin is set. Closing resets the menus, then
	 * either shares or counts the save.
	 */
	private Handler save_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isSaveFin && page == 3) {
				page = 0;
				isSaveFin = false;
				save_bar.setImageResource(R.drawable.save_1);
				save_layout.setVisibility(View.GONE);
				save_img1.setImageBitmap(null);
				save_img2.setImageBitmap(null);
				reset_main_button(BACK_BUTTON);
				empty_view.setVisibility(View.INVISIBLE);
				if (isShare) {
					isShare = false;
					Intent intent_share = new Intent(Intent.ACTION_SEND);
					intent_share.setType("image/jpeg");
					List<Intent> intent_share_target = new ArrayList <Intent> ();
					// Each app accepting image/jpeg, except the two packages named here, gets its
					// own targeted intent carrying the saved file; the first becomes the chooser's
					// main intent and the rest are added as initial intents.
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent_share, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo info : list) {
						if (
								!info.activityInfo.packageName.equals("com.privodex.tiltshift") && 
								!info.activityInfo.packageName.equals("com.privodex.tiltshiftfree")
								) {
							Intent intent_share_list = new Intent(Intent.ACTION_SEND);
							intent_share_list.setType("image/jpeg");
							intent_share_list.putExtra(Intent.EXTRA_STREAM, savedFileURI);
							intent_share_list.setPackage(info.activityInfo.packageName);
							intent_share_target.add(intent_share_list);
						}
					}
					Intent chooserIntent = Intent.createChooser(intent_share_target.remove(0), getString(R.string.main_save_share_title));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intent_share_target.toArray(new Parcelable[]{}));
					startActivity(chooserIntent);
				} else  checkSaveCountForReview();
			} else {
				// While isSaveFin is still false at page 3, save_5 is shown and the message
				// repeats every 350 ms.
				int delay = 0;
				if (page == 0) {
					save_bar.setImageResource(R.drawable.save_2);
					page = 1;
					delay = 700;
				} else if (page == 1) {
					save_bar.setImageResource(R.drawable.save_3);
					page = 2;
					delay = 200;
				} else if (page == 2) {
					save_bar.setImageResource(R.drawable.save_4);
					page = 3;
					delay = 700;
				} else if (page == 3) {
					save_bar.setImageResource(R.drawable.save_5);
					delay = 350;
				}
				save_handler.sendEmptyMessageDelayed(0, delay);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeAdView();
	}

	/**
	 * Only the AdView reference is destroyed; the layer's children are removed whichever ad view
	 * it holds.
	 */
	private void removeAdView() {

		RelativeLayout ad_layer = (RelativeLayout) this.findViewById(R.id.ad_layer);	

		if (ad_layer != null) {
			// The AdView is destroyed only when the ad layer is in use (not GONE).
			if (ad_layer.getVisibility() == View.VISIBLE) {
				if (admobView != null) {
					admobView.destroy();
					admobView = null;
				}
				ad_layer.removeAllViews();
				ad_layer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ends the start-up gate: hides the overlay shown by setARM and sets isAllow so later onCreate
	 * calls skip the storage and version checks.
	 */
	public Handler handler_start = new Handler() {
		public void handleMessage(android.os.Message msg) {
			empty_view.setVisibility(View.INVISIBLE);
			PictureController.isAllow = true;
		}
	};
}
