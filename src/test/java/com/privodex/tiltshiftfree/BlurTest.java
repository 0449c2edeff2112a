package com.privodex.tiltshiftfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.privodex.tiltshiftfree_sub.BlurControllView;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The blur menu: the live tilt-shift screen and the filters screen, and the BitmapIO functions
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurTest {

	@Before
	public void setUp() {
		Device.normalPhone();
	}

	private Activity_Blur_Live_Blur tiltShift() throws Exception {
		Activity_Main main = Device.load(Device.stripes(640, 480), 0);
		Device.menu(main, R.id.main_button_blur, R.id.main_blur_basic_blur);
		Activity_Blur_Live_Blur blur = Device.next(main);
		Device.wait(1000);
		blur.findViewById(R.id.blur_info_ok).performClick();
		return blur;
	}

	private static int spread(Bitmap b, int y) {
		int min = 255, max = 0;
		for (int x = 100; x < 540; x++) {
			min = Math.min(min, Color.red(b.getPixel(x, y)));
			max = Math.max(max, Color.red(b.getPixel(x, y)));
		}
		return max - min;
	}

	@Test
	public void tiltShiftKeepsTheBandSharpAndBlursFarRows() throws Exception {
		Activity_Blur_Live_Blur blur = tiltShift();
		((SeekBar) blur.findViewById(R.id.blur_seekbar_first)).setProgress(100);
		blur.findViewById(R.id.button_apply).performClick();
		Device.idle();

		assertEquals(2, UndoRedo.list.size());
		Bitmap full = Device.original();
		assertEquals(255, spread(full, 240));
		assertTrue(spread(full, 20) < 40);
		assertTrue(spread(full, 460) < 40);
		Activity_Main main = Device.next(blur);
		assertEquals(Color.WHITE, Device.shown(main, R.id.main_pic).getPixel(3, 240));
	}

	@Test
	public void circleAndOvalApplyShowThePaidEditionDialog() throws Exception {
		Activity_Blur_Live_Blur blur = tiltShift();
		for (int icon : new int[] { R.id.blur_icon_2, R.id.blur_icon_3 }) {
			blur.findViewById(icon).performClick();
			blur.findViewById(R.id.button_apply).performClick();
			Device.idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals(blur.getString(R.string.free_size_max), org.robolectric.Shadows.shadowOf(d).getTitle().toString());
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		assertEquals(0, UndoRedo.list.size());
	}

	@Test
	public void dragPinchAndTwistMoveScaleAndTurnTheShape() throws Exception {
		Activity_Blur_Live_Blur blur = tiltShift();
		BlurControllView view = (BlurControllView) blur.findViewById(R.id.blur_picture);
		float x0 = view.previousX[0], height = view.linear_inner_rect.height();
		int title = blur.findViewById(R.id.blur_title_layout).getHeight();
		float scale = Math.min(view.getWidth() / 640f, (view.getHeight() - title) / 480f);

		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + 40 * scale, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + 40 * scale, 300, 0));
		assertEquals(x0 + 40, view.previousX[0], 0.5f);

		// Two fingers 100 apart on a level line, then 200 apart on a vertical one.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 300, 100, 500));
		assertEquals(height * 2, view.linear_inner_rect.height(), 0.5f);
		assertEquals(90, view.angle[0], 0.5f);

		view.setCurrentType(1);
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 300, 150, 300));
		assertEquals(0.5f, view.mCurrentScaleFactor[1], 0.01f);
		assertEquals(0, view.angle[1], 0);
	}

	private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[0].id = 0;
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = x0;
		c[0].y = y0;
		c[1].x = x1;
		c[1].y = y1;
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void filtersGiveDistinctThumbnailsAndApplyWithTheSlider() throws Exception {
		Activity_Main main = Device.load(Device.colours(360, 240), 0);
		Bitmap before = Device.original();
		Device.menu(main, R.id.main_button_blur, R.id.main_blur_fx);
		Activity_Blur_Fx fx = Device.next(main);

		ViewGroup cells = (ViewGroup) fx.findViewById(R.id.filter_layout);
		assertEquals(19, cells.getChildCount());
		Bitmap plain = Bitmap.createScaledBitmap(before, PictureController.thumb_w, PictureController.thumb_h, true);
		Bitmap[] thumbs = new Bitmap[18];
		for (int i = 0; i < 18; i++) {
			thumbs[i] = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) cells.getChildAt(i).findViewById(R.id.filter_img)).getDrawable()).getBitmap();
			assertTrue("filter " + i, difference(thumbs[i], plain) > 2);
			for (int j = 0; j < i; j++)
				assertFalse("filters " + j + " and " + i, thumbs[i].sameAs(thumbs[j]));
		}

		cells.getChildAt(18).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		cells.getChildAt(3).performClick();
		((SeekBar) fx.findViewById(R.id.fx_seekbar)).setProgress(0);
		fx.findViewById(R.id.button_apply).performClick();
		Device.idle();
		assertTrue(Device.original().sameAs(before));

		main = Device.next(fx);
		Device.menu(main, R.id.main_button_blur, R.id.main_blur_fx);
		fx = Device.next(main);
		((ViewGroup) fx.findViewById(R.id.filter_layout)).getChildAt(3).performClick();
		fx.findViewById(R.id.button_apply).performClick();
		Device.idle();
		Bitmap sepia = Device.original();
		assertTrue(difference(sepia, before) > 10);
		int p = sepia.getPixel(10, 10);
		assertTrue(Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));
	}

	/** The mean absolute difference of the red, green and blue values. */
	static double difference(Bitmap a, Bitmap b) {
		long sum = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
			}
		return sum / (3.0 * a.getWidth() * a.getHeight());
	}
}
