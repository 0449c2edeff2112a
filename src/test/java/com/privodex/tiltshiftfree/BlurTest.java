/*
 * Checks the blur menu end to end under Robolectric, and its image functions on tiny bitmaps.
 * Screen tests load a generated picture through Device, open a menu item, act on the views, then
 * read the full-size result and UndoRedo's static history. Function tests go through pixel, which
 * sets a one-pixel preview in Juliet, runs a step and reads the colour back, so each assertion is
 * one colour in and one colour out. difference measures how far apart two pictures are.
 */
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
		// Stripes give sharp colour steps across each row, so spread can tell a blurred row from a
		// sharp one.
		Activity_Main main = Device.load(Device.stripes(640, 480), 0);
		Device.menu(main, R.id.main_button_blur, R.id.main_blur_basic_blur);
		Activity_Blur_Live_Blur blur = Device.next(main);
		Device.wait(1000);
		// Pressing OK on the help panel uncovers the live view before any test acts on it.
		blur.findViewById(R.id.blur_info_ok).performClick();
		return blur;
	}

	/**
	 * Gives the red range over columns 100 to 539 of one row. 255 means stripes running from 0 to
	 * 255 survive, and a small value means the row was smoothed.
	 */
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

		// Two steps are expected: the stored original and the applied blur.
		assertEquals(2, UndoRedo.list.size());
		Bitmap full = Device.original();
		// Middle row 240 keeps the full 255 range, so the band stays sharp. Rows 20 and 460, near
		// the edges, fall under 40, so they are blurred.
		assertEquals(255, spread(full, 240));
		assertTrue(spread(full, 20) < 40);
		assertTrue(spread(full, 460) < 40);
		Activity_Main main = Device.next(blur);
		assertEquals(Color.WHITE, Device.shown(main, R.id.main_pic).getPixel(3, 240));
	}

	@Test
	public void helpPanelOkLeavesTheLivePictureClear() throws Exception {
		Activity_Blur_Live_Blur blur = tiltShift();
		assertFalse(blur.findViewById(R.id.empty_view).isShown());
		assertFalse(blur.findViewById(R.id.empty_text_view).isShown());
	}

	@Test
	public void circleAndOvalApplyShowThePaidEditionDialog() throws Exception {
		Activity_Blur_Live_Blur blur = tiltShift();
		// Each shape is applied, must raise a dialog titled with free_size_max, and is declined
		// with the negative button, so the history stays empty.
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
		// This is screen pixels per picture pixel, with the picture fitted into the view less the
		// title bar. Dividing a screen move by it gives picture units.
		float scale = Math.min(view.getWidth() / 640f, (view.getHeight() - title) / 480f);

		Device.drag(view, 100, 300, 100 + 40 * scale, 300);
		// A drag of 40 x scale on screen moves previousX[0] by 40 picture pixels.
		assertEquals(x0 + 40, view.previousX[0], 0.5f);

		// Two fingers 100 apart on a level line, then 200 apart on a vertical one.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Pointer index 1, shifted into the action, marks the second finger going down. The move
		// then puts that finger 200 below the first.
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 300, 100, 500));
		// The finger gap goes from 100 to 200, which doubles the height. The line between the
		// fingers turns from level to vertical, so angle[0] becomes 90.
		assertEquals(height * 2, view.linear_inner_rect.height(), 0.5f);
		assertEquals(90, view.angle[0], 0.5f);

		// Type 1 keeps its own scale and angle slots. Closing the fingers from 100 to 50 apart on
		// a level line gives a factor of 0.5 and no turn.
		view.setCurrentType(1);
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 300, 150, 300));
		assertEquals(0.5f, view.mCurrentScaleFactor[1], 0.01f);
		assertEquals(0, view.angle[1], 0);
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1 at the given points. The remaining arguments
	 * give no meta, button, device, edge, source or flag state.
	 */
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
		// The first 18 cells carry filter thumbnails, and the cell at index 18 opens a dialog
		// instead.
		assertEquals(19, cells.getChildCount());
		Bitmap plain = Bitmap.createScaledBitmap(before, PictureController.thumb_w, PictureController.thumb_h, true);
		Bitmap[] thumbs = new Bitmap[18];
		for (int i = 0; i < 18; i++) {
			thumbs[i] = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) cells.getChildAt(i).findViewById(R.id.filter_img)).getDrawable()).getBitmap();
			// Each thumbnail must differ by more than 2 per channel from the unfiltered picture
			// scaled to thumbnail size. It must also differ from every earlier thumbnail.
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
		// With the slider at 0, cell 3 must leave the full-size picture exactly as it was.
		assertTrue(Device.original().sameAs(before));

		main = Device.next(fx);
		Device.menu(main, R.id.main_button_blur, R.id.main_blur_fx);
		fx = Device.next(main);
		((ViewGroup) fx.findViewById(R.id.filter_layout)).getChildAt(3).performClick();
		fx.findViewById(R.id.button_apply).performClick();
		Device.idle();
		Bitmap sepia = Device.original();
		// The screen is reopened and cell 3 is applied at the slider's starting value. The picture
		// must change by more than 10 on average, with red above green above blue.
		assertTrue(difference(sepia, before) > 10);
		int p = sepia.getPixel(10, 10);
		assertTrue(Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));
	}

	@Test
	public void filterApplyWritesTheBlendThatTheSliderShows() throws Exception {
		Activity_Main main = Device.load(Device.picture(360, 240, Bitmap.CompressFormat.PNG), 0);
		Device.menu(main, R.id.main_button_blur, R.id.main_blur_fx);
		Activity_Blur_Fx fx = Device.next(main);
		((ViewGroup) fx.findViewById(R.id.filter_layout)).getChildAt(3).performClick();
		((SeekBar) fx.findViewById(R.id.fx_seekbar)).setProgress(155);
		int under = Device.shown(fx, R.id.fx_original_picture).getPixel(50, 50);
		int over = Device.shown(fx, R.id.fx_effected_picture).getPixel(50, 50);
		fx.findViewById(R.id.button_apply).performClick();
		Device.idle();
		int p = Device.original().getPixel(50, 50);
		// Checks the blue, green and red bytes against (over x 155 + under x 100) / 255, within 2.
		// For example, over 200 and under 100 give 41000 / 255, about 160.8.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(((over >> shift & 255) * 155 + (under >> shift & 255) * 100) / 255f, p >> shift & 255, 2);
	}

	/** Runs a step on a one-pixel preview and gives the pixel back. */
	interface Step {
		void run();
	}

	/**
	 * The preview is read back into b, so its single pixel holds the result.
	 */
	static int pixel(int colour, Step step) {
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		Juliet.setPreviewIndex(b);
		step.run();
		Juliet.getPreviewIndex(1, 1, b);
		return b.getPixel(0, 0);
	}

	@Test
	public void toneFunctionsGiveTheValuesWorkedOutByHand() {
		// Red grays to 76, which is 0.299 x 255 rounded down.
		assertEquals(Color.rgb(76, 76, 76), pixel(Color.RED, () -> Juliet.setGrayScaleAllIndex(1, 1)));
		// Contrast 100 sends 64 and 192 to 0 and 255 and keeps 128. Contrast -100 flattens all
		// three to 128, and brightness 20 adds 20 to each channel.
		assertEquals(Color.rgb(0, 128, 255), pixel(Color.rgb(64, 128, 192), () -> Juliet.setContrastBrightnessAllIndex(100, 0f, 1, 1)));
		assertEquals(Color.rgb(128, 128, 128), pixel(Color.rgb(64, 128, 192), () -> Juliet.setContrastBrightnessAllIndex(-100, 0f, 1, 1)));
		assertEquals(Color.rgb(120, 70, 20), pixel(Color.rgb(100, 50, 0), () -> Juliet.setContrastBrightnessAllIndex(0, 20f, 1, 1)));
		// Levels from 50 to 200: ends clip, the middle stays mid-gray, a lower mid lifts it.
		assertEquals(Color.rgb(0, 128, 255), pixel(Color.rgb(40, 125, 210), () -> Juliet.setHistogramWithPercentAllIndex(50, 50, 200, 1, 1)));
		// In the line above, 40 is under 50 and clips to 0, 210 is over 200 and clips to 255, and
		// 125, the middle of 50 to 200, maps to 128. Here a mid of 25 takes 88 to 128, within 1.
		assertEquals(128, Color.red(pixel(Color.rgb(88, 88, 88), () -> Juliet.setHistogramWithPercentAllIndex(25, 50, 200, 1, 1))), 1);
		// Curve through (128, 64) on red alone.
		assertEquals(Color.rgb(64, 128, 64), pixel(Color.rgb(128, 128, 64),
				() -> Juliet.setCurvesIndexRGBIndex(1, new int[] { 0, 0, 128, 64, 255, 255 }, 1, 1, true)));
		// Channel 0 applies the curve to all three channels. So 128 goes to 64, and 64, half way
		// along the segment up to (128, 64), goes to 32.
		assertEquals(Color.rgb(64, 64, 32), pixel(Color.rgb(128, 128, 64),
				() -> Juliet.setCurvesIndexRGBIndex(0, new int[] { 0, 0, 128, 64, 255, 255 }, 1, 1, true)));
	}

	@Test
	public void colourFunctionsTurnHueSaturationAndBlendWithAFlatColour() {
		assertEquals(Color.GREEN, pixel(Color.RED, () -> Juliet.setHueSaturationAllIndex(120f, 0f, 1, 1)));
		assertEquals(Color.rgb(128, 128, 128), pixel(Color.RED, () -> Juliet.setHueSaturationAllIndex(0f, -100f, 1, 1)));
		int vivid = pixel(Color.rgb(191, 64, 64), () -> Juliet.setHueSaturationAllIndex(0f, 100f, 1, 1));
		assertTrue(Color.red(vivid) == 255 && Color.green(vivid) <= 1 && Color.blue(vivid) <= 1);
		assertEquals(Color.rgb(156, 156, 156), pixel(Color.rgb(100, 100, 100), () -> Juliet.setOverlayRGB(200, 200, 200, 1, 1)));
		assertEquals(Color.rgb(222, 222, 222), pixel(Color.rgb(100, 100, 100), () -> Juliet.setScreenRGB(200, 200, 200, 1, 1)));
		assertEquals(Color.rgb(144, 144, 144), pixel(Color.rgb(100, 100, 100), () -> Juliet.setExclusionIndex(200, 200, 200, 1, 1)));
		// The splash presets: each keeps its own colour and grays the other two.
		float[][] splash = { { 0.9f, 0.5f }, { 0.32f, 0.40f }, { 0.6f, 0.42f } };
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		for (int k = 0; k < 3; k++)
			for (int c = 0; c < 3; c++) {
				// band is a fresh local on each pass because the lambda can only capture
				// effectively final variables.
				float[] band = splash[k];
				int p = pixel(colours[c], () -> Juliet.setSelectiveColorAllIndex(band[0], band[1], 1, 1));
				boolean gray = Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
				assertEquals("splash " + k + " on colour " + c, k != c, gray);
			}
	}

	@Test
	public void maskAndVignetteFollowTheirShapes() {
		// A white column over a black blur: sharp within 1 of row 4, half way at 2 off, blurred beyond.
		Bitmap b = Bitmap.createBitmap(1, 9, Bitmap.Config.ARGB_8888);
		Juliet.setPreviewIndex(b);
		// Blurs the new bitmap while its pixels are all zero, then refills the preview with white.
		// So rows the mask hands to the blur read 0, and sharp rows read 255.
		Juliet.setStackBlurAllIndex(1, 1, 9);
		b.eraseColor(Color.WHITE);
		Juliet.setPreviewIndex(b);
		Juliet.setMiniatureMaskAllIndex(0, 4, 1, 9, 1f, 2f, 0f);
		Juliet.getPreviewIndex(1, 9, b);
		int[] expected = { 0, 0, 128, 255, 255, 255, 128, 0, 0 };
		for (int y = 0; y < 9; y++)
			assertEquals("row " + y, expected[y], Color.red(b.getPixel(0, y)), 1);

		Bitmap v = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		v.eraseColor(Color.WHITE);
		Juliet.setPreviewIndex(v);
		Juliet.setVignettingWithAlphaAllIndex(0.5f, 9, 9);
		Juliet.getPreviewIndex(9, 9, v);
		int soft = Color.red(v.getPixel(0, 0));
		assertEquals(Color.WHITE, v.getPixel(4, 4));
		// Strength 0.5 leaves the centre white and dims the corner to between 1 and 199. Strength
		// 1 must dim the corner further.
		assertTrue(soft < 200 && soft > 0);
		v.eraseColor(Color.WHITE);
		Juliet.setPreviewIndex(v);
		Juliet.setVignettingWithAlphaAllIndex(1f, 9, 9);
		Juliet.getPreviewIndex(9, 9, v);
		assertTrue(Color.red(v.getPixel(0, 0)) < soft);
	}

	@Test
	public void presetCurvesGiveTheLookTheirNamesSay() {
		com.privodex.tiltshiftfree_sub.FilterCurveIndex curve = new com.privodex.tiltshiftfree_sub.FilterCurveIndex();
		int mid = Color.rgb(128, 128, 128);
		curve.setFilterCurve("Sepia");
		int sepia = pixel(mid, () -> curve.process(1, 1));
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		curve.setFilterCurve("Breeze");
		int breeze = pixel(mid, () -> curve.process(1, 1));
		assertTrue(Color.blue(breeze) > Color.red(breeze));
		curve.setFilterCurve("Summer");
		int summer = pixel(mid, () -> curve.process(1, 1));
		assertTrue(Color.red(summer) > Color.blue(summer));
		curve.setFilterCurve("Lomo");
		// Lomo spreads the tones: 64 falls below 64 and 192 rises above 192.
		assertTrue(Color.red(pixel(Color.rgb(64, 64, 64), () -> curve.process(1, 1))) < 64);
		assertTrue(Color.red(pixel(Color.rgb(192, 192, 192), () -> curve.process(1, 1))) > 192);
		curve.reset();
		// After reset, the curve leaves mid gray unchanged.
		assertEquals(mid, pixel(mid, () -> curve.process(1, 1)));
	}

	/** The mean absolute difference of the red, green and blue values. */
	static double difference(Bitmap a, Bitmap b) {
		long sum = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
			}
		// The 3.0 makes the division floating point. For example, a 2 x 1 pair with one channel
		// off by 6 gives 6 / 6 = 1.0.
		return sum / (3.0 * a.getWidth() * a.getHeight());
	}
}
