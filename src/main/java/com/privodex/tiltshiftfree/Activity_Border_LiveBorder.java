/*
 * Lets the user pick one of 32 borders for the loaded picture, preview it live, then draw it into
 * the full-size picture. If PictureController has no bitmap, onCreate returns to Activity_Main.
 * Otherwise it fills a preview bitmap through Juliet and checks once a second until the image view
 * has a measured size, then sizes border_view over the shown picture and unlocks it. Seekbars and
 * selector taps change border_view's state. Apply reads that state, scales it to full resolution,
 * draws the frame, saves undo history, replaces Juliet's original and preview data and returns to
 * Activity_Main.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.privodex.tiltshiftfree_sub.BorderView;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.ThumbnailController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import java.util.Locale;

import jp.adlantis.android.AdlantisView;

public class Activity_Border_LiveBorder extends Activity
{
	private BorderView border_view;
	private ImageView border_picture;

	private TextView border_compare_info;

	private LinearLayout border_sub;
	private ImageView border_button_compare;
	private ImageView border_button_sub;

	/**
	 * The 32 selector overlays, whose ids map one to one onto border numbers 1 to 32. setOffButton
	 * clears all of them before border_select_listener highlights the tapped one, so at most one
	 * is highlighted after a tap.
	 */
	private ImageView border_select1, border_select2, border_select3, border_select4, border_select5, border_select6, border_select7, border_select8, border_select9, border_select10;
	private ImageView border_select11, border_select12, border_select13, border_select14, border_select15, border_select16, border_select17, border_select18, border_select19, border_select20;
	private ImageView border_select21, border_select22, border_select23, border_select24, border_select25, border_select26, border_select27, border_select28, border_select29, border_select30, border_select31, border_select32;

	private SeekBar border_seekbar_first, border_seekbar_second;

	/**
	 * Preview-sized bitmap shown in border_picture and handed to border_view.toGrayscale. The
	 * apply path reuses this field for a full-size copy of the original. removeBitmap is the only
	 * place that releases it and sets it back to null.
	 */
	private Bitmap preview = null;

	private ImageView empty_view;
	private TextView empty_text_view;

	private AdlantisView adlantisView;
	private AdView admobView;
	
	/**
	 * Works out the on-screen size of the preview inside border_picture; its shown width and
	 * height size border_view and feed toGrayscale.
	 */
	private ThumbnailController tc = new ThumbnailController();

	/**
	 * The user's choice for the sub bar. compare_listener hides the bar while pressed and brings
	 * it back on release only when this is true, so a bar the user closed stays closed after a
	 * compare.
	 */
	private boolean isSubOn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no loaded picture the main screen is started and this activity finishes. The else
		// branch keeps the view setup below from running without a bitmap.
		if(!PictureController.hasBitmap)
		{
			PictureController.clearAllData();
			startActivity(new Intent(getApplicationContext(), Activity_Main.class));
			this.finish();
		}
		else
		{
			setContentView(R.layout.activity_border_liveborder);

			// Keeps the display awake while this screen is in the foreground.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			border_view = (BorderView)findViewById(R.id.border_view);
			border_view.setOnTouchListener(compare_listener);
			border_picture = (ImageView)findViewById(R.id.border_picture);

			border_compare_info = (TextView)findViewById(R.id.border_compare_info);

			border_sub = (LinearLayout)findViewById(R.id.border_sub_layout);
			// none_listener consumes every touch, so taps on the sub bar do not fall through to
			// border_view and trigger its compare behaviour.
			border_sub.setOnTouchListener(none_listener);
			border_button_compare = (ImageView)findViewById(R.id.border_button_compare);
			border_button_compare.setOnTouchListener(compare_listener);
			border_button_sub = (ImageView)findViewById(R.id.border_button_sub);

			border_select1 = (ImageView)findViewById(R.id.border_select1);
			border_select2 = (ImageView)findViewById(R.id.border_select2);
			border_select3 = (ImageView)findViewById(R.id.border_select3);
			border_select4 = (ImageView)findViewById(R.id.border_select4);
			border_select5 = (ImageView)findViewById(R.id.border_select5);
			border_select6 = (ImageView)findViewById(R.id.border_select6);
			border_select7 = (ImageView)findViewById(R.id.border_select7);
			border_select8 = (ImageView)findViewById(R.id.border_select8);
			border_select9 = (ImageView)findViewById(R.id.border_select9);
			border_select10 = (ImageView)findViewById(R.id.border_select10);
			border_select11 = (ImageView)findViewById(R.id.border_select11);
			border_select12 = (ImageView)findViewById(R.id.border_select12);
			border_select13 = (ImageView)findViewById(R.id.border_select13);
			border_select14 = (ImageView)findViewById(R.id.border_select14);
			border_select15 = (ImageView)findViewById(R.id.border_select15);
			border_select16 = (ImageView)findViewById(R.id.border_select16);
			border_select17 = (ImageView)findViewById(R.id.border_select17);
			border_select18 = (ImageView)findViewById(R.id.border_select18);
			border_select19 = (ImageView)findViewById(R.id.border_select19);
			border_select20 = (ImageView)findViewById(R.id.border_select20);
			border_select21 = (ImageView)findViewById(R.id.border_select21);
			border_select22 = (ImageView)findViewById(R.id.border_select22);
			border_select23 = (ImageView)findViewById(R.id.border_select23);
			border_select24 = (ImageView)findViewById(R.id.border_select24);
			border_select25 = (ImageView)findViewById(R.id.border_select25);
			border_select26 = (ImageView)findViewById(R.id.border_select26);
			border_select27 = (ImageView)findViewById(R.id.border_select27);
			border_select28 = (ImageView)findViewById(R.id.border_select28);
			border_select29 = (ImageView)findViewById(R.id.border_select29);
			border_select30 = (ImageView)findViewById(R.id.border_select30);
			border_select31 = (ImageView)findViewById(R.id.border_select31);
			border_select32 = (ImageView)findViewById(R.id.border_select32);

			border_seekbar_first = (SeekBar)findViewById(R.id.border_seekbar_first);
			border_seekbar_second = (SeekBar)findViewById(R.id.border_seekbar_second);
			// Starting values are 0 for the round size and 20 for the scale size. setProgress runs
			// before the listener is attached, so these values do not reach border_view through
			// onProgressChanged.
			border_seekbar_first.setThumbOffset(0);
			border_seekbar_second.setThumbOffset(0);

			border_seekbar_first.setProgress(0);
			border_seekbar_second.setProgress(20);

			border_seekbar_first.setOnSeekBarChangeListener(progress_Listener);
			border_seekbar_second.setOnSeekBarChangeListener(progress_Listener);

            // The bitmap is allocated at the preview dimensions, and the same dimensions are
            // passed to Juliet.getPreviewIndex with it before it is shown in border_picture.
            preview = Bitmap.createBitmap(PictureController.preview_width, PictureController.preview_height, Bitmap.Config.ARGB_8888);
            Juliet.getPreviewIndex(PictureController.preview_width, PictureController.preview_height, preview);
            border_picture.setImageBitmap(preview);

			empty_view = (ImageView)findViewById(R.id.empty_view);
			empty_text_view = (TextView)findViewById(R.id.empty_text_view);
			// The busy overlay is drawn semi-transparent (150 out of 255). It blocks touches and
			// stays visible until view_size_handler finds a measured size.
			empty_view.setAlpha(150);
			empty_text_view.setText(getString(R.string.basic_process));
			empty_view.setOnTouchListener(none_listener);
			empty_text_view.setOnTouchListener(none_listener);
			empty_view.setVisibility(View.VISIBLE);
			empty_text_view.setVisibility(View.VISIBLE);

			// The OLPC market build hides the ad layer entirely; every other market gets an ad
			// view chosen by locale.
			if(Activity_Main.market == Activity_Main.MARKET.OLPC)
			{
				RelativeLayout ad_layer = (RelativeLayout) findViewById(R.id.ad_layer);
				ad_layer.setVisibility(View.GONE);
			}
			else
			{
				setAdView();
			}

			// The first size check runs one second after creation, because views are usually not
			// measured yet in onCreate and would report a width and height of 0.
			view_size_handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Polls every 1000 ms until tc.isViewSet() accepts the sizes. Only then is border_view
	 * resized, given the preview at the shown size, marked as set and revealed by hiding the
	 * overlay. goBack checks border_view.isViewSet, so back and cancel do nothing before this
	 * runs.
	 */
	private final Handler view_size_handler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			// The full preview size and the current ImageView size are passed in on every attempt,
			// so a late layout pass is picked up on the next retry.
			tc.setScaleShownSize(PictureController.preview_width, PictureController.preview_height, border_picture.getWidth(), border_picture.getHeight());

			if(tc.isViewSet())
			{
				// Layout params are applied before toGrayscale, so the view already has the size
				// that the grayscale copy is built for.
				resettingTouchView();
                border_view.toGrayscale(preview, tc.getShownWidth(), tc.getShownHeight());
                empty_view.setVisibility(View.INVISIBLE);
				empty_text_view.setVisibility(View.INVISIBLE);
				border_view.isViewSet = true;
				border_view.invalidate();
			}
			else
			{
				view_size_handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Swallows every touch it receives. It is attached to the sub bar and to the busy overlay so
	 * that nothing underneath reacts.
	 */
	private View.OnTouchListener none_listener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			return true;
		}
	};

	/**
	 * Press and hold to compare: DOWN hides the border overlay so the plain picture beneath shows,
	 * with a "Before" label, and UP restores it. Both border_view and the compare button use this
	 * listener. It returns true only for DOWN and UP; other actions such as MOVE return false.
	 */
	private View.OnTouchListener compare_listener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			boolean result = false;

			switch(e.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				border_button_compare.setImageResource(R.drawable.fx_sub_compare_on);
				border_view.setVisibility(View.INVISIBLE);
				border_compare_info.setText("Before");
				border_compare_info.setVisibility(View.VISIBLE);

				// The bar is faded out only if it is currently on screen, so an already hidden bar
				// is not animated again.
				if(border_sub.isShown()) 
				{
					border_sub.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
					border_sub.setVisibility(View.INVISIBLE);
				}

				result = true;
				break;

			case MotionEvent.ACTION_UP:
				border_button_compare.setImageResource(R.drawable.fx_sub_compare);
				border_view.setVisibility(View.VISIBLE);
				border_compare_info.setVisibility(View.INVISIBLE);

				// isSubOn, not the bar's current visibility, decides whether the bar comes back,
				// because the DOWN branch has just hidden it.
				if(isSubOn)
				{
					border_sub.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
					border_sub.setVisibility(View.VISIBLE);
				}

				result = true;
				break;
			}
			return result;
		}
	};

	/**
	 * Sizes border_view to exactly the shown picture area and centres it in its parent, so the
	 * overlay sits over the visible picture rather than the whole ImageView.
	 */
	private void resettingTouchView() {
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(tc.getShownWidth(), tc.getShownHeight());
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		border_view.setLayoutParams(param);
		border_view.invalidate();
	}

	/**
	 * Sends each seekbar's progress to border_view by id: the first sets the round size and the
	 * second sets the scale size. fromUser is ignored, so programmatic changes made after
	 * attachment are applied as well.
	 */
	private SeekBar.OnSeekBarChangeListener progress_Listener = new SeekBar.OnSeekBarChangeListener() 
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekbar)
		{
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekbar)
		{
		}
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			switch(seekbar.getId())
			{
				case R.id.border_seekbar_first:
					border_view.setRoundSize(progress);
					break;

				case R.id.border_seekbar_second:
					border_view.setScaleSize(progress);
					break;
			}
		}
	};

	/**
	 * Clears every highlight first, then selects and highlights the tapped border. If an id
	 * matches no case, all highlights stay cleared, but the label still shows the current
	 * selected_border.
	 */
	public void border_select_listener(View v)
	{
		setOffButton();

		switch(v.getId())
		{
		case R.id.border_select1:
			border_view.setCurrentBorder(1);
			border_select1.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select2:
			border_view.setCurrentBorder(2);
			border_select2.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select3:
			border_view.setCurrentBorder(3);
			border_select3.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select4:
			border_view.setCurrentBorder(4);
			border_select4.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select5:
			border_view.setCurrentBorder(5);
			border_select5.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select6:
			border_view.setCurrentBorder(6);
			border_select6.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select7:
			border_view.setCurrentBorder(7);
			border_select7.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select8:
			border_view.setCurrentBorder(8);
			border_select8.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select9:
			border_view.setCurrentBorder(9);
			border_select9.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select10:
			border_view.setCurrentBorder(10);
			border_select10.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select11:
			border_view.setCurrentBorder(11);
			border_select11.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select12:
			border_view.setCurrentBorder(12);
			border_select12.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select13:
			border_view.setCurrentBorder(13);
			border_select13.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select14:
			border_view.setCurrentBorder(14);
			border_select14.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select15:
			border_view.setCurrentBorder(15);
			border_select15.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select16:
			border_view.setCurrentBorder(16);
			border_select16.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select17:
			border_view.setCurrentBorder(17);
			border_select17.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select18:
			border_view.setCurrentBorder(18);
			border_select18.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select19:
			border_view.setCurrentBorder(19);
			border_select19.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select20:
			border_view.setCurrentBorder(20);
			border_select20.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select21:
			border_view.setCurrentBorder(21);
			border_select21.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select22:
			border_view.setCurrentBorder(22);
			border_select22.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select23:
			border_view.setCurrentBorder(23);
			border_select23.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select24:
			border_view.setCurrentBorder(24);
			border_select24.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select25:
			border_view.setCurrentBorder(25);
			border_select25.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select26:
			border_view.setCurrentBorder(26);
			border_select26.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select27:
			border_view.setCurrentBorder(27);
			border_select27.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select28:
			border_view.setCurrentBorder(28);
			border_select28.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select29:
			border_view.setCurrentBorder(29);
			border_select29.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select30:
			border_view.setCurrentBorder(30);
			border_select30.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select31:
			border_view.setCurrentBorder(31);
			border_select31.setImageResource(R.drawable.border_select);
			break;

		case R.id.border_select32:
			border_view.setCurrentBorder(32);
			border_select32.setImageResource(R.drawable.border_select);
			break;
		}
		
		// selected_border is read after setCurrentBorder, so the label shows the number that was
		// just chosen.
		border_compare_info.setText(getString(R.string.main_border_border) + " " + border_view.selected_border);
		border_compare_info.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		border_compare_info.setVisibility(View.VISIBLE);
		
		// Restarts the 800 ms hide timer on each tap. For example, taps at 0 ms and 500 ms hide
		// the label at 1300 ms instead of 800 ms.
		if(text_handler.hasMessages(0)) 
		{
			text_handler.removeMessages(0);
		}
		text_handler.sendEmptyMessageDelayed(0, 800);
	}

	/**
	 * Fades out the border number label that border_select_listener showed, once its delay has
	 * passed.
	 */
	private final Handler text_handler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			border_compare_info.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
			border_compare_info.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Clears the highlight image from all 32 selectors.
	 */
	private void setOffButton()
	{
		border_select1.setImageBitmap(null);
		border_select2.setImageBitmap(null);
		border_select3.setImageBitmap(null);
		border_select4.setImageBitmap(null);
		border_select5.setImageBitmap(null);
		border_select6.setImageBitmap(null);
		border_select7.setImageBitmap(null);
		border_select8.setImageBitmap(null);
		border_select9.setImageBitmap(null);
		border_select10.setImageBitmap(null);
		border_select11.setImageBitmap(null);
		border_select12.setImageBitmap(null);
		border_select13.setImageBitmap(null);
		border_select14.setImageBitmap(null);
		border_select15.setImageBitmap(null);
		border_select16.setImageBitmap(null);
		border_select17.setImageBitmap(null);
		border_select18.setImageBitmap(null);
		border_select19.setImageBitmap(null);
		border_select20.setImageBitmap(null);
		border_select21.setImageBitmap(null);
		border_select22.setImageBitmap(null);
		border_select23.setImageBitmap(null);
		border_select24.setImageBitmap(null);
		border_select25.setImageBitmap(null);
		border_select26.setImageBitmap(null);
		border_select27.setImageBitmap(null);
		border_select28.setImageBitmap(null);
		border_select29.setImageBitmap(null);
		border_select30.setImageBitmap(null);
		border_select31.setImageBitmap(null);
		border_select32.setImageBitmap(null);
	}

	/**
	 * Toggles the sub bar and its button icon, and records the new state in isSubOn for
	 * compare_listener. isShown is false if the bar or any ancestor is not visible, and in that
	 * case the bar is shown.
	 */
	public void border_button_sub_listener(View v)
	{
		if(border_sub.isShown())
		{
			border_sub.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
			border_sub.setVisibility(View.INVISIBLE);
			border_button_sub.setImageResource(R.drawable.fx_sub_bar_off);
			isSubOn = false;
		}
		else
		{
			border_sub.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
			border_sub.setVisibility(View.VISIBLE);
			border_button_sub.setImageResource(R.drawable.fx_sub_bar_on);
			isSubOn = true;
		}
	}

	/**
	 * Shows the busy overlay, logs the chosen border name, then queues the actual drawing on
	 * apply_handler so that this click handler returns first.
	 */
	public void border_button_apply_listener(View v)
	{
		empty_view.setVisibility(View.VISIBLE);
		empty_text_view.setVisibility(View.VISIBLE);
		
		String border_name = null;
		
		// Name mapping: 0 and 1 both log as "White", and 2 to 5 have fixed names. From 6 upward
		// the name is the resource name of border_idx[selected_border - 6]; for example, border 7
		// reads border_idx[1].
		if(border_view.selected_border == 1 || border_view.selected_border == 0)
		{
			border_name = "White";
		}
		else if(border_view.selected_border == 2)
		{
			border_name = "Black";
		}
		else if(border_view.selected_border == 3)
		{
			border_name = "Polaroid";
		}
		else if(border_view.selected_border == 4)
		{
			border_name = "Film";
		}
		else if(border_view.selected_border == 5) {
			border_name = "Gray scale";
		}
		else {
			Resources res = getResources();
			border_name = res.getResourceName(border_view.border_idx[border_view.selected_border - 6]);
		}
		
		FlurryLogEventCommon.logEventFlurryData(FlurryLogEventCommon.FlurryCategory.Border.toString(), FlurryLogEventCommon.FlurryKey.BorderValue.toString(), border_name);
		
		apply_handler.sendEmptyMessage(0);
	}

	/**
	 * Builds the bordered full-size picture. Sizes measured in view pixels are scaled by tmp_rate,
	 * the frame is drawn on a new bitmap, the result is pushed to undo history and Juliet, and the
	 * activity returns to the main screen.
	 */
	private final Handler apply_handler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			// border_view is locked and its gray and pattern data dropped, and the preview is
			// released, before any full-size bitmaps are allocated.
			border_view.isViewSet = false;
			border_view.invalidate();
			border_view.removeGray();
			border_view.removePattern();
			removeBitmap();

            UndoRedo urDo = new UndoRedo();

            /* 만약 리스트가 없으면, 최초에 원본을 넣어줌*/
            if(UndoRedo.list.size() == 0) {
                // On the first edit the untouched original is stored as the first undo entry. The
                // preview field is reused for this full-size copy and released straight after
                // saving.
                preview = Bitmap.createBitmap(PictureController.width, PictureController.height, Bitmap.Config.ARGB_8888);
                Juliet.getOriginalIndex(preview.getWidth(), preview.getHeight(), preview);
                urDo.saveUnReImage(getApplicationContext(), preview, getString(R.string.main_border_border));
                removeBitmap();
            }

            // Ratio from view pixels to picture pixels along the fitted axis. For example, a
            // picture 1200 wide in a 400 wide border_view gives 3.0, so a border_size of 10
            // becomes 30 px.
            float tmp_rate;

            if(PictureController.viewType == PictureController.WIDTH) {
                tmp_rate = ((float) PictureController.width / (float) border_view.getWidth());
            } else {
                tmp_rate = ((float) PictureController.height / (float) border_view.getHeight());
            }
            float width = border_view.border_size * tmp_rate;
            float top = border_view.border_vertical_size * tmp_rate;
			RectF inR, outR;

			// Border 4 uses only top and bottom bands, so the inner rect spans the full width.
			// Border 3 uses width on three sides and the larger top value at the bottom. All
			// others are inset by width on every side. outR lies 0.4 px outside inR, or 1 px past
			// the sides for border 4.
			if(border_view.selected_border == 4)
			{
				inR = new RectF(0, top, PictureController.width, PictureController.height - top);
				outR = new RectF(-1, top - 0.4f, PictureController.width + 1, PictureController.height - top + 0.4f);
			}
			else if(border_view.selected_border == 3)
			{
				inR = new RectF(width, width, PictureController.width - width, PictureController.height - top);
				outR = new RectF(width - 0.4f, width - 0.4f, PictureController.width - width + 0.4f, PictureController.height - top + 0.4f);
			}
			else
			{
				inR = new RectF(width, width, PictureController.width - width, PictureController.height - width);
				outR = new RectF(width - 0.4f, width - 0.4f, PictureController.width - width + 0.4f, PictureController.height - width + 0.4f);
			}

			// The corner radius is scaled and rounded to whole pixels, e.g. a border_round of 5 at
			// rate 3.0 gives 15.
			float round = Math.round(border_view.border_round * tmp_rate);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL);
			Paint bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setStyle(Paint.Style.FILL);

			Bitmap b = null;

			// Borders below 6 are a solid colour picked by border_view.isWhite; 6 and above tile a
			// pattern image from border_idx.
			if(border_view.selected_border < 6)
			{
				if(border_view.isWhite)
				{
					p.setColor(Color.WHITE);
					bitmapPaint.setColor(Color.WHITE);
				}
				else
				{
					p.setColor(Color.BLACK);
					bitmapPaint.setColor(Color.BLACK);
				}
			}
			else
			{
				BitmapFactory.Options inOptions = new BitmapFactory.Options();
				inOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// inScaled false keeps the tile at its raw pixel size regardless of screen
				// density, so the 1200-based scale below applies to raw pixels.
				inOptions.inScaled = false;

				Resources res = getResources();
				b = BitmapFactory.decodeResource(res, border_view.border_idx[border_view.selected_border - 6], inOptions);

				// Pattern tiles are left unscaled only when the longer picture side is exactly
				// 1200. Otherwise they are scaled by width/1200 (viewType WIDTH) or height/1200; for
				// example, a 600 px wide picture with viewType WIDTH halves the tile.
				if(Math.max(PictureController.width, PictureController.height) != 1200)
				{
                    float scale;

                    if(PictureController.viewType == PictureController.WIDTH) {
                        scale = (float)PictureController.width / (float)1200;
                    } else {
                        scale = (float)PictureController.height / (float)1200;
                    }
					b = Bitmap.createScaledBitmap(b, (int)(b.getWidth() * scale), (int)(b.getHeight() * scale), true);
				}

				// REPEAT on both axes tiles the pattern across the whole canvas when it is used to
				// fill.
				BitmapShader mShader = new BitmapShader (b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bitmapPaint.setShader(mShader);
			}

			// A new bitmap starts fully transparent. For border 24 it is first filled from
			// Juliet.getOriginalIndex, so the frame is drawn over the picture itself.
			Bitmap image = Bitmap.createBitmap(PictureController.width, PictureController.height, Bitmap.Config.ARGB_8888);

			if(border_view.selected_border == 24)
			{
				Juliet.getOriginalIndex(PictureController.width, PictureController.height, image);
			}

			Canvas c = new Canvas(image);
			// drawPaint fills the whole canvas with the border colour or pattern. Then p, which is
			// opaque and set to DST_OUT, clears the rounded inner rect, leaving only the frame.
			c.drawPaint(bitmapPaint);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

			Path poly = new Path();
			poly.addRoundRect(inR, round, round, Path.Direction.CCW);
			c.drawPath(poly, p);
			// Clearing the xfermode makes the later strokes with p draw normally instead of
			// erasing.
			p.setXfermode(null);

			if (b != null)
			{
				b.recycle();
			}

			// border 5 is the gray scale border
			if(border_view.selected_border == 5) {
                // The boolean passed to Juliet.setBorderToPicture is true only for border 5.
                Juliet.setBorderToPicture(true, image);
            } else {
                Juliet.setBorderToPicture(false, image);
            }
			
			// For every border except 5, a 2.5 px stroke of the border paint is drawn along outR,
			// just outside the cut-out edge.
			if(border_view.selected_border != 5) {
                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setStyle(Paint.Style.STROKE);
                bitmapPaint.setStrokeWidth(2.5f);
                bitmapPaint.setAlpha(255);
                c.drawRoundRect(outR, round, round, bitmapPaint);
            }

            // Thin inner edge line that is 1.5 view pixels wide, scaled to the picture, e.g. 4.5
            // px at rate 3.0. Border 24 gets a faint blurred white line at alpha 50, and all
            // others a black line at alpha 70.
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1.5f * tmp_rate);

            if(border_view.selected_border == 24)
            {
                p.setColor(Color.WHITE);
                BlurMaskFilter blurF = new BlurMaskFilter(0.5f * tmp_rate, BlurMaskFilter.Blur.NORMAL);
                p.setMaskFilter(blurF);
                p.setAlpha(50);
            }
            else
            {
                p.setColor(Color.BLACK);
                p.setAlpha(70);
            }

            c.drawRoundRect(inR, round, round, p);

			// The redo list is cleared before the new state is saved, so redo cannot return to
			// states from before this edit.
			urDo.removeRedoList(getApplicationContext());
            urDo.saveUnReImage(getApplicationContext(), image, getString(R.string.main_border_border));

			// Juliet's data is rebuilt from the new image: first the full-size original, then a
			// preview scaled to the preview dimensions. image is reassigned to the scaled copy, so
			// recycle releases that copy.
			Juliet.removeAllIndex();
			Juliet.setOriginalIndex(image);
			image = Bitmap.createScaledBitmap(image, PictureController.preview_width, PictureController.preview_height, true);
			Juliet.setPreviewIndex(image);
			image.recycle();

			Intent intent_main = new Intent(getApplicationContext(), Activity_Main.class);
			startActivity(intent_main);

			Activity_Border_LiveBorder.this.finish();
			Activity_Border_LiveBorder.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	/**
	 * Detaches the bitmap from the ImageView before recycling it, so the view never draws a
	 * recycled bitmap. The null check makes a second call do nothing.
	 */
	private void removeBitmap()
	{
		if(preview != null)
		{
			border_picture.setImageBitmap(null);
			preview.recycle();
			preview = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		goBack();
	}

	public void border_button_cancel_listener(View v)
	{
		goBack();
	}

	/**
	 * Leaving is allowed only while border_view.isViewSet is true. view_size_handler sets it and
	 * apply_handler clears it, so back and cancel do nothing during loading or after apply starts.
	 */
	private void goBack()
	{
		if(border_view.isViewSet)
		{
			empty_view.setVisibility(View.VISIBLE);
			removeBitmap();
			border_view.isViewSet = false;
			border_view.removeGray();
			border_view.removePattern();
			Intent intent_main = new Intent(Activity_Border_LiveBorder.this, Activity_Main.class);
			startActivity(intent_main);
			Activity_Border_LiveBorder.this.finish();
			Activity_Border_LiveBorder.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * A Japanese system language gets an AdlantisView and any other language an AdView; both are
	 * handed to Util.setAdView for placement.
	 */
	private void setAdView()
	{
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();

		if(strLanguage.equals(Locale.JAPANESE.toString()))
		{
			adlantisView = new AdlantisView(getApplicationContext());
			Util.setAdView(this, adlantisView);
		}
		else
		{
			admobView = new AdView(getApplicationContext());
			Util.setAdView(this, admobView);
		}
	}
	
	/**
	 * Acts only when the ad layer exists and is visible. It destroys the AdView if one was
	 * created, then removes every child view and hides the layer.
	 */
	private void removeAdView() {
		RelativeLayout ad_layer = (RelativeLayout)findViewById(R.id.ad_layer);
		
		if (ad_layer != null) {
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

	@Override
	protected void onDestroy()
	{
		// The ad view is torn down after the superclass has finished its destroy handling.
		super.onDestroy();
		removeAdView();
	}
}
