/*
 * Runs the filter-picking screen: on create it renders a small thumbnail of the current picture
 * through each filter in FilterAdapter.total into a horizontal strip, followed by one extra cell
 * that opens a buy dialog. Tapping a filter cell runs that filter on the preview-size picture and
 * shows the result over the unfiltered copy kept in compare, and the seek bar fades that result
 * and sets the opacity used on apply. Apply reruns the chosen filter at full size, blends it,
 * records undo images and returns to Activity_Main; cancel and back only free bitmaps and return.
 * Every image step goes through static Juliet calls, and each filter run is preceded by
 * removePreviewIndex and setPreviewIndex with the source bitmap, so the order of those calls
 * matters.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.privodex.tiltshiftfree_sub.FilterAdapter;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import java.util.ArrayList;
import java.util.Locale;

import jp.adlantis.android.AdlantisView;

public class Activity_Blur_Fx extends Activity {

	/**
	 * Id of the selected filter cell, which is also its index in filterAdapter.total; -1 means
	 * nothing is selected yet, and apply then just returns to the main screen.
	 */
	private int pastID = -1;
	/**
	 * Offset added to a cell id to get its selection-marker id. findViewById(id + SELECT_OFFSET)
	 * relies on this pairing.
	 */
	private final int SELECT_OFFSET = 100;
	private ImageView fx_original_picture;
	private ImageView fx_effected_picture;
	/**
	 * Filtered preview-size result shown in fx_effected_picture; it is recycled and rebuilt on
	 * every new selection.
	 */
	private Bitmap preview;
	/**
	 * Unfiltered picture read from Juliet before any filter runs; it is restored as the preview
	 * source before each filter run and before leaving the screen.
	 */
	private Bitmap compare;
	private ImageView fx_button_compare;
	private Bitmap thumbnail;
	private FilterAdapter filterAdapter = new FilterAdapter();
	private LinearLayout filter_layout;
	private ArrayList<Bitmap> thumbnail_list = new ArrayList<Bitmap>();
	private TextView fx_compare_info;
	private LinearLayout fx_sub;
	private ImageView fx_button_sub;
	/**
	 * Becomes true after the first thumbnail tap or sub-bar toggle; until then a thumbnail tap
	 * shows fx_sub automatically, and releasing the compare touch only brings fx_sub back once
	 * this is set.
	 */
	private boolean isFirstSelect;
	/**
	 * True when the user has hidden fx_sub with its toggle button, so releasing a compare touch
	 * does not reopen it.
	 */
	private boolean isSubOff;
	private ImageView empty_view;
	private TextView empty_text_view;
	/**
	 * Set to 255 minus the seek bar progress; it stays 0 until the bar reports a change, and at 0
	 * apply skips the alpha blend.
	 */
	private int opacity;
	private SeekBar fx_seekbar;
	private TextView fx_value;
	private AdlantisView adlantisView;
	private AdView admobView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a loaded picture none of the views are set up, the data is cleared and the
		// screen hands straight back to Activity_Main.
		if (PictureController.hasBitmap) {

			setContentView(R.layout.activity_blur_fx);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			fx_original_picture = (ImageView) findViewById(R.id.fx_original_picture);
			fx_effected_picture = (ImageView) findViewById(R.id.fx_effected_picture);
			fx_compare_info = (TextView) findViewById(R.id.fx_compare_info);
			fx_value = (TextView) findViewById(R.id.fx_value);

			fx_original_picture.setOnTouchListener(compare_listener);
			fx_effected_picture.setOnTouchListener(compare_listener);

			fx_sub = (LinearLayout) findViewById(R.id.fx_sub);
			fx_sub.setOnTouchListener(none_listener);

			fx_seekbar = (SeekBar) findViewById(R.id.fx_seekbar);
			fx_seekbar.setOnSeekBarChangeListener(seekbar_listener);
			fx_seekbar.setThumbOffset(0);

			fx_button_compare = (ImageView) findViewById(R.id.fx_button_compare);
			fx_button_compare.setOnTouchListener(compare_listener);

			filter_layout = (LinearLayout) findViewById(R.id.filter_layout);

			empty_view = (ImageView) findViewById(R.id.empty_view);
			empty_text_view = (TextView) findViewById(R.id.empty_text_view);
			// The int setAlpha overload takes 0 to 255, so 150 leaves this busy overlay partly
			// see-through.
			empty_view.setAlpha(150);
			empty_text_view.setText(getString(R.string.basic_process));
			empty_view.setOnTouchListener(none_listener);
			empty_text_view.setOnTouchListener(none_listener);

			// The sub bar starts hidden and is first shown by the first thumbnail tap or by its
			// toggle button.
			fx_sub.setVisibility(View.INVISIBLE);
			fx_button_sub = (ImageView) findViewById(R.id.fx_button_sub);

			// No ads on this screen for the OLPC market
			if (Activity_Main.market == MARKET.OLPC) {
				RelativeLayout ad_layer = (RelativeLayout) findViewById(R.id.ad_layer);
				ad_layer.setVisibility(View.GONE);

			} else {
				setAdView();
			}

			// compare is read at preview size and then set back as the preview source at the end
			// of onCreate, after the thumbnail passes have replaced that source.
			compare = Bitmap.createBitmap(PictureController.preview_width,
					PictureController.preview_height, Config.ARGB_8888);

			Juliet.getPreviewIndex(PictureController.preview_width,
					PictureController.preview_height, compare);
			fx_original_picture.setImageBitmap(compare);

			// Scales the preview into the thumbnail so every filter cell is rendered from the same
			// small source.
			thumbnail = Bitmap.createBitmap(PictureController.thumb_w,
					PictureController.thumb_h, Config.ARGB_8888);

			// Preview 를 thumb 로 변환한다.
			Juliet.setResizeBilinearThumbnail(PictureController.preview_width,
					PictureController.preview_height, PictureController.thumb_w,
					PictureController.thumb_h);
			Juliet.changeThumbPreviewIndex();

			// 모식도 작성
			Juliet.getPreviewIndex(PictureController.thumb_w,
					PictureController.thumb_h, thumbnail);

			LayoutInflater mInflater = LayoutInflater.from(this);

			// Runs one step past the end of total: indexes 0 to size-1 become filter cells and the
			// last index becomes the buy cell; with three filters, ids 0, 1 and 2 are filters and
			// id 3 is the buy cell.
			for (int i = 0; i <= filterAdapter.total.size(); i++) {

				View v = mInflater.inflate(R.layout.filter_adapter_layout,
						null);

				ViewHolder holder = new ViewHolder();

				holder.iv = (ImageView) v.findViewById(R.id.filter_img);
				holder.iv_select = (ImageView) v
						.findViewById(R.id.filter_select);
				holder.text = (TextView) v.findViewById(R.id.filter_txt);
				// The view id is the filter index, which thumbnail_listener uses both to find the
				// filter and, with SELECT_OFFSET added, its selection marker; with index 2 the
				// marker id is 102.
				v.setId(i);
				holder.iv_select.setId(i + SELECT_OFFSET);

				v.setTag(holder);

				if (i >= filterAdapter.total.size()) {
					// 유료 버전을 사용하는 뷰
					holder.iv.setImageResource(R.drawable.filter_free);
					holder.text.setText("");
					v.setOnClickListener(pro_listener);
				} else {
					// 필터 썸네일 뷰
					Juliet.removePreviewIndex();
					Juliet.setPreviewIndex(thumbnail);
					filterAdapter.total.get(i).setSize(thumbnail.getWidth(),
							thumbnail.getHeight());
					filterAdapter.total.get(i).process();

					// thumbnail_list is filled in the same order as total, so
					// thumbnail_list.get(i) holds the bitmap for filter i.
					thumbnail_list.add(Bitmap.createBitmap(
							thumbnail.getWidth(), thumbnail.getHeight(),
							Config.ARGB_8888));
					Juliet.getPreviewIndex(thumbnail.getWidth(),
							thumbnail.getHeight(), thumbnail_list.get(i));

					holder.iv.setImageBitmap(thumbnail_list.get(i));
					holder.text.setText(filterAdapter.total.get(i).filterName);
					v.setOnClickListener(thumbnail_listener);
				}
				filter_layout.addView(v);
			}

			// Puts compare back as the preview source so the first tap filters the preview-size
			// picture rather than the last thumbnail.
			Juliet.removePreviewIndex();
			Juliet.setPreviewIndex(compare);

		} else {
			PictureController.clearAllData();
			startActivity(new Intent(getApplicationContext(),
					Activity_Main.class));
			finish();
		}
	}

	/**
	 * Toggles the sub bar with a fade and swaps the button image, and records the user's choice in
	 * isSubOff for compare_listener.
	 */
	public void fx_button_sub_listener(View v) {
		isFirstSelect = true;

		if (fx_sub.isShown()) {
			isSubOff = true;
			fx_sub.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out));
			fx_sub.setVisibility(View.INVISIBLE);
			((ImageView) v).setImageResource(R.drawable.fx_sub_bar_off);
		} else {
			isSubOff = false;
			fx_sub.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_in));
			fx_sub.setVisibility(View.VISIBLE);
			((ImageView) v).setImageResource(R.drawable.fx_sub_bar_on);
		}
	}

	/**
	 * Shows the busy overlay first and then does the apply work through apply_handler as a
	 * message, so that work runs on a later pass of the UI thread's loop instead of inside this
	 * click.
	 */
	public void fx_button_apply_listener(View v) {
		empty_view.setVisibility(View.VISIBLE);
		empty_text_view.setVisibility(View.VISIBLE);
		apply_handler.sendEmptyMessage(0);
	}

	/**
	 * Handles the apply message on the thread that created the activity; both branches free
	 * bitmaps and thumbnails and finish into Activity_Main.
	 */
	private final Handler apply_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// With no filter selected there is nothing to apply, so it only restores compare as
			// the preview source and leaves like cancel does.
			if (pastID == -1) {
				Juliet.removePreviewIndex();
				// mainIndex 회수
				Juliet.setPreviewIndex(compare);
				removeBitmap();
				filter_layout.removeAllViews();

				for (int i = 0; i < thumbnail_list.size(); i++) {
					thumbnail_list.get(i).recycle();
				}
				thumbnail_list.clear();
				thumbnail_list = null;
				Intent intent_main = new Intent(getApplicationContext(),
						Activity_Main.class);
				startActivity(intent_main);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

			} else {
				FlurryLogEventCommon.logEventFlurryData(
						FlurryLogEventCommon.FlurryCategory.Filter.toString(),
						FlurryLogEventCommon.FlurryKey.FilterValue.toString(),
						filterAdapter.total.get(pastID).filterName);

				// Frees the preview-size bitmaps before the full-size work, because the next steps
				// allocate bitmaps at full width and height.
				removeBitmap();
				Juliet.removePreviewIndex();
				Juliet.changeBitmapIndex();
				filter_layout.removeAllViews();

				for (int i = 0; i < thumbnail_list.size(); i++) {
					thumbnail_list.get(i).recycle();
				}
				thumbnail_list.clear();
				thumbnail_list = null;

				// A new compare is built at full size to hold the picture before filtering; it is
				// the blend source and, when UndoRedo.list is empty, the first undo image.
				compare = Bitmap.createBitmap(PictureController.width,
						PictureController.height, Config.ARGB_8888);
				Juliet.getPreviewIndex(compare.getWidth(), compare.getHeight(),
						compare);

				UndoRedo u = new UndoRedo();
				// Only an empty undo list gets the unfiltered image saved first, so the first
				// applied filter can still be undone back to the picture it started from.
				if (UndoRedo.list.size() == 0) {
					u.saveUnReImage(getApplicationContext(), compare,
							filterAdapter.total.get(pastID).filterName);
				}
				filterAdapter.total.get(pastID).setSize(
						PictureController.width, PictureController.height);
				filterAdapter.total.get(pastID).process();
				// Alpha blending against compare is skipped only at opacity 0, where it changes nothing.
				if (opacity != 0)
					Juliet.setAlphaBlendIndex(opacity, compare);

				removeBitmap();
				preview = Bitmap.createBitmap(PictureController.width,
						PictureController.height, Config.ARGB_8888);
				Juliet.getPreviewIndex(PictureController.width,
						PictureController.height, preview);

				// A new applied result drops any redo history before the filtered image is saved
				// as the latest undo entry.
				u.removeRedoList(getApplicationContext());
				u.saveUnReImage(getApplicationContext(), preview,
						filterAdapter.total.get(pastID).filterName);

				// Resets all Juliet state so the filtered full-size image becomes the original,
				// and a copy scaled to preview size becomes the new preview.
				Juliet.removeAllIndex();
				Juliet.setOriginalIndex(preview);
				preview = Bitmap.createScaledBitmap(preview,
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
		}
	};
	
	/**
	 * Consumes every touch so taps on the overlay and the sub bar do not reach the views beneath
	 * them.
	 */
	private View.OnTouchListener none_listener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}; 

	private OnClickListener pro_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			createDialog().show();
		}
	};

	/**
	 * Handles taps on filter cells: tapping the selected cell again does nothing; any other cell
	 * moves the marker, runs its filter on compare and shows the result.
	 */
	private OnClickListener thumbnail_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only the very first selection opens the sub bar by itself; after that its visibility
			// follows the toggle button.
			if (!fx_sub.isShown() && !isFirstSelect) {
				fx_sub.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
				fx_sub.setVisibility(View.VISIBLE);
				fx_button_sub.setImageResource(R.drawable.fx_sub_bar_on);
			}

			isFirstSelect = true;

			// The overlay is shown while the filter runs and hidden once the new preview is set.
			if (pastID != v.getId()) {

				empty_view.setVisibility(View.VISIBLE);
				empty_text_view.setVisibility(View.VISIBLE);

				if (pastID != -1) {
					// Hides the previous cell's marker through its SELECT_OFFSET id.
					ImageView iv = (ImageView) findViewById(pastID + SELECT_OFFSET);
					iv.setVisibility(View.INVISIBLE);
				}

				ImageView iv = (ImageView) findViewById(v.getId() + SELECT_OFFSET);
				iv.setVisibility(View.VISIBLE);
				pastID = v.getId();

				// The old filtered preview is freed and compare becomes the source again, so each
				// selection filters the unfiltered picture, not the previous result.
				removePreviewBitmap();
				Juliet.removePreviewIndex();
				Juliet.setPreviewIndex(compare);
				filterAdapter.total.get(v.getId()).setSize(compare.getWidth(),
						compare.getHeight());
				filterAdapter.total.get(v.getId()).process();

				preview = Bitmap.createBitmap(compare.getWidth(),
						compare.getHeight(), Config.ARGB_8888);

				Juliet.getPreviewIndex(compare.getWidth(), compare.getHeight(),
						preview);
				fx_effected_picture.setImageBitmap(preview);
				empty_view.setVisibility(View.INVISIBLE);
				empty_text_view.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Drives the filtered image's transparency and shows a percentage label only while the thumb
	 * is being dragged.
	 */
	private SeekBar.OnSeekBarChangeListener seekbar_listener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			fx_value.setVisibility(View.INVISIBLE);
			fx_value.setText("");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			fx_value.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// The filtered image is drawn over the original, so lower progress shows more of the
			// original beneath it.
			fx_effected_picture.setAlpha(progress);

			// Inverse of progress for the apply blend; with progress 128, opacity is 127.
			opacity = 255 - progress;
			// With progress 128 this gives round(50.196) = 50, shown as 50 in the label.
			int count_opacity = Math.round((progress/255f)*100f);
			
			fx_value.setText(new StringBuilder(getString(R.string.fx_progress_text)).append(" : ").append(count_opacity).toString());
		}
	};

	/**
	 * Builds the buy dialog for the extra cell; cancel and the negative button hide the overlay,
	 * and the positive button logs the event and opens the store page for the current market.
	 */
	private Dialog createDialog() {

		return new AlertDialog.Builder(Activity_Blur_Fx.this)
				.setTitle(getString(R.string.free_size_max))
				.setMessage(getString(R.string.free_size_msg))
				.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						empty_view.setVisibility(View.INVISIBLE);
						empty_text_view.setVisibility(View.INVISIBLE);
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.free_button_buy),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								FlurryLogEventCommon.logEventFlurryData(
										FlurryLogEventCommon.FlurryCategory.BuyPro
												.toString(),
										FlurryLogEventCommon.FlurryKey.BuyPro
												.toString(), "");

								if (Activity_Main.market == MARKET.AMAZON) {
									PictureController.market_intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.privodex.tiltshift"));
									
								} else if (Activity_Main.market == MARKET.TSTORE) {
									PictureController.market_intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://www.tstore.co.kr/userpoc/game/viewProduct.omp?insDpCatNo=DP04003&insProdId=0000259521&prodGrdCd=PD004401&t_top=DP000504"));

								} else if (Activity_Main.market == MARKET.LGU) {

									PictureController.market_intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid=Q04010055769&mid=&shop=&hpEziCon=nologin&query=Awesome&depth=A=27||B=8||C=0||D=0"));

								} else if (Activity_Main.market == MARKET.KT) {

									PictureController.market_intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://market.olleh.com/appDetail?ptype=C&pid=51200006160128"));

								} else if (Activity_Main.market == MARKET.NAVER) {
									PictureController.market_intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://nstore.naver.com/appstore/web/detail.nhn?productNo=510242"));
								} else if (Activity_Main.market == MARKET.SAMSUNG) {
									PictureController.market_intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("samsungapps://ProductDetail/com.privodex.tiltshift"));
								} else
									PictureController.market_intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.privodex.tiltshift"));

								startActivity(PictureController.market_intent);
								empty_view.setVisibility(View.INVISIBLE);
								empty_text_view.setVisibility(View.INVISIBLE);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.free_button_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								empty_view.setVisibility(View.INVISIBLE);
								empty_text_view.setVisibility(View.INVISIBLE);
								dialog.dismiss();
							}
						}).create();
	}

	/**
	 * Leaves without applying anything, restoring compare as the preview source before compare is
	 * recycled.
	 */
	public void fx_button_cancel_listener(View v) {
		empty_view.setVisibility(View.VISIBLE);
		empty_text_view.setVisibility(View.VISIBLE);

		Juliet.removePreviewIndex();
		// mainIndex 회수
		Juliet.setPreviewIndex(compare);
		removeBitmap();
		filter_layout.removeAllViews();

		for (int i = 0; i < thumbnail_list.size(); i++) {
			thumbnail_list.get(i).recycle();
		}
		thumbnail_list.clear();
		thumbnail_list = null;
		Intent intent_main = new Intent(Activity_Blur_Fx.this,
				Activity_Main.class);
		startActivity(intent_main);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Pressing on the compare button or either picture hides the filtered image to show the
	 * original beneath it, and releasing restores it.
	 */
	private View.OnTouchListener compare_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isTouch = false;
			// Only down and up are consumed; other actions such as move return false.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				fx_button_compare.setImageResource(R.drawable.fx_sub_compare_on);
				fx_effected_picture.setVisibility(View.INVISIBLE);
				fx_compare_info.setVisibility(View.VISIBLE);
				if (fx_sub.isShown()) {
					fx_sub.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_out));
					fx_sub.setVisibility(View.INVISIBLE);
				}
				isTouch = true;
				break;
			case MotionEvent.ACTION_UP:
				fx_button_compare.setImageResource(R.drawable.fx_sub_compare);
				fx_effected_picture.setVisibility(View.VISIBLE);
				fx_compare_info.setVisibility(View.INVISIBLE);
				// The sub bar returns only if the user has not hidden it and a first selection or
				// toggle has happened.
				if (!isSubOff) {
					if (isFirstSelect) {
						fx_sub.setAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.fade_in));
						fx_sub.setVisibility(View.VISIBLE);
					}
				}

				isTouch = true;
				break;
			}
			return isTouch;
		}
	};

	/**
	 * Clears both image views before recycling so they do not keep drawing recycled bitmaps; each
	 * bitmap is nulled, so calling this twice is harmless.
	 */
	private void removeBitmap() {

		fx_original_picture.setImageBitmap(null);
		fx_effected_picture.setImageBitmap(null);
		if (preview != null) {
			preview.recycle();
			preview = null;
		}
		if (compare != null) {
			compare.recycle();
			compare = null;
		}
		if (thumbnail != null) {
			thumbnail.recycle();
			thumbnail = null;
		}
	}

	/**
	 * Frees only the filtered preview and keeps compare and thumbnail for the next selection.
	 */
	private void removePreviewBitmap() {

		fx_effected_picture.setImageBitmap(null);
		if (preview != null) {
			preview.recycle();
			preview = null;
		}
	}
	
	/**
	 * Same path as cancel: restores compare as the preview source, frees bitmaps and thumbnails
	 * and returns to the main screen.
	 */
	@Override
	public void onBackPressed() {
		
		empty_view.setVisibility(View.VISIBLE);
		empty_text_view.setVisibility(View.VISIBLE);

		Juliet.removePreviewIndex();
		Juliet.setPreviewIndex(compare);
		removeBitmap();
		filter_layout.removeAllViews();

		for (int i = 0; i < thumbnail_list.size(); i++) {
			thumbnail_list.get(i).recycle();
		}
		thumbnail_list.clear();
		thumbnail_list = null;

		Intent intent_main = new Intent(Activity_Blur_Fx.this,
				Activity_Main.class);
		startActivity(intent_main);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Holds the three child views of one strip cell, stored as the cell's tag.
	 */
	static class ViewHolder {
		ImageView iv;
		ImageView iv_select;
		TextView text;
	}

	/**
	 * A device language of "ja" gets an AdlantisView and every other language gets an AdMob
	 * AdView.
	 */
	private void setAdView(){
		
		final Locale systemLocale = getResources().getConfiguration().locale;
	    final String strLanguage = systemLocale.getLanguage();	
	    
	    if (strLanguage.equals(Locale.JAPANESE.toString())) {
	    	adlantisView = new AdlantisView(this.getApplicationContext());
	    	Util.setAdView(this, adlantisView);
	    	
	    } else {
	    	admobView = new AdView(this.getApplicationContext());
	    	Util.setAdView(this, admobView);
	    }
	}
	
	/**
	 * Called from onDestroy; it does nothing when the ad layer is missing or not visible.
	 */
	private void removeAdView(){
		
		RelativeLayout ad_layer = (RelativeLayout) findViewById(R.id.ad_layer);
		// With no picture loaded onCreate never sets a content view, so this lookup finds nothing
		// and the method returns.
		if( ad_layer == null ) return; 
		
		if(ad_layer.getVisibility() != View.VISIBLE ) return;
		
		if( admobView != null ){
			admobView.destroy();
			admobView = null;
		}
		
		ad_layer.removeAllViews();
		ad_layer.setVisibility(View.GONE);
	}
	
	/**
	 * Ad cleanup runs after the framework's own onDestroy.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		removeAdView();
	}
}
