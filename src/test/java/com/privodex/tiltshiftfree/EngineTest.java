/*
 * Tests the picture engine's static index calls in Juliet directly, on tiny hand-built bitmaps
 * whose results can be worked out by hand, and tests the UndoRedo history. Two tests go through
 * the main screen with Device.load to check load sizes and stored orientation. An engine call
 * fills a buffer in place, and a later get copies it out, so each get must name the size that
 * buffer has at that moment. Juliet, PictureController and UndoRedo all hold static state, which
 * setUp clears before every test.
 */
package com.privodex.tiltshiftfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The engine core in BitmapIO and the edit history, on pictures whose results can be worked out
 * by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Before
	public void setUp() {
		// Resets storage, PictureController, Juliet's compare picture and the shared UndoRedo
		// list; without this, one test's picture or steps would carry into the next.
		Device.normalPhone();
	}

	static Bitmap bitmap(int w, int h, int colour) {
		// With colour 0 the result is an all-transparent blank, which the tests use as an empty
		// output for the engine to write into.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	static Bitmap preview(int w, int h) {
		Bitmap b = bitmap(w, h, 0);
		// w and h must match the preview's current size; after turning a 3x2 picture, for example,
		// the caller asks for 2x3.
		Juliet.getPreviewIndex(w, h, b);
		return b;
	}

	@Test
	public void sharedPictureShowsAtTheChosenSize() throws Exception {
		// Row 0 of the load-size dialog gives 640 wide, and 480 keeps the 4:3 shape (1600 / 640 =
		// 2.5, and 1200 / 2.5 = 480); row 1 below gives 1024x768.
		File f = Device.picture(1600, 1200, Bitmap.CompressFormat.PNG);
		Activity_Main main = Device.load(f, 0);
		assertTrue(PictureController.hasBitmap);
		assertEquals(640, PictureController.width);
		assertEquals(480, PictureController.preview_height);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) main.findViewById(R.id.main_pic)).getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());
		// x = 100 falls in the red left half and x = 500 in the blue right half, away from the
		// single green pixel at (0, 0).
		assertEquals(Color.RED, shown.getPixel(100, 240));
		assertEquals(Color.BLUE, shown.getPixel(500, 240));

		// Starts a fresh process so that the second load does not build on the first one's
		// picture.
		Device.normalPhone();
		Device.load(f, 1);
		assertEquals(1024, PictureController.width);
		assertEquals(768, PictureController.height);
		Bitmap full = bitmap(1024, 768, 0);
		Juliet.getOriginalIndex(1024, 768, full);
		assertEquals(Color.BLUE, full.getPixel(1000, 700));
	}

	@Test
	public void storedOrientationTurnsThePictureUprightWithItsCompareBehindAPress() throws Exception {
		FakeMediaStore.install();
		String path = Device.picture(1600, 1200, Bitmap.CompressFormat.PNG).getPath();
		// Stored left half red, right half blue; turned clockwise by the stored degree.
		int[][] expected = { { 90, Color.RED, Color.BLUE }, { 180, Color.BLUE, Color.RED }, { 270, Color.BLUE, Color.RED } };
		for (int[] e : expected) {
			Device.normalPhone();
			Activity_Main main = Device.load(FakeMediaStore.add(path, e[0]), 0);
			ImageView pic = (ImageView) main.findViewById(R.id.main_pic);
			Bitmap shown = ((android.graphics.drawable.BitmapDrawable) pic.getDrawable()).getBitmap();
			// A quarter turn swaps the sides, so the picture shows 480 wide and 640 tall, and it
			// is sampled at y = 100 and y = 540 instead of x.
			boolean quarter = e[0] != 180;
			assertEquals(quarter ? 480 : 640, shown.getWidth());
			assertEquals(e[1], quarter ? shown.getPixel(240, 100) : shown.getPixel(100, 240));
			assertEquals(e[2], quarter ? shown.getPixel(240, 540) : shown.getPixel(540, 240));

			// While the finger is down, the compare picture replaces the edit and the label reads
			// "Original"; it must be turned upright the same way, or the sampled colour would
			// differ.
			Device.pressOnly(pic, android.view.MotionEvent.ACTION_DOWN);
			assertEquals("Original", ((android.widget.TextView) main.findViewById(R.id.main_compare_info)).getText().toString());
			Bitmap compare = ((android.graphics.drawable.BitmapDrawable) pic.getDrawable()).getBitmap();
			assertEquals(shown.getWidth(), compare.getWidth());
			assertEquals(e[1], quarter ? compare.getPixel(240, 100) : compare.getPixel(100, 240));
			Device.pressOnly(pic, android.view.MotionEvent.ACTION_UP);
			// When the finger lifts, the bitmap shown before the press is back.
			assertEquals(shown, ((android.graphics.drawable.BitmapDrawable) pic.getDrawable()).getBitmap());
		}
	}

	@Test
	public void rotationsPutAMarkedPixelInItsPlace() {
		// 3 x 2, marked at the top-left.
		Bitmap b = bitmap(3, 2, Color.BLACK);
		b.setPixel(0, 0, Color.WHITE);
		// The preview is set again before each turn because every rotate call works on the preview
		// in place.
		Juliet.setPreviewIndex(b);
		Juliet.rotate90Index(3, 2);
		// A clockwise quarter turn of 3x2 gives 2x3, and moves the top-left mark to the top-right
		// (1, 0); 180 moves it to (2, 1), and 270 to the bottom-left (0, 2).
		Bitmap r = preview(2, 3);
		assertEquals(Color.WHITE, r.getPixel(1, 0));
		assertEquals(Color.BLACK, r.getPixel(0, 0));

		Juliet.setPreviewIndex(b);
		Juliet.rotate180Index(3, 2);
		assertEquals(Color.WHITE, preview(3, 2).getPixel(2, 1));

		Juliet.setPreviewIndex(b);
		Juliet.rotate270Index(3, 2);
		assertEquals(Color.WHITE, preview(2, 3).getPixel(0, 2));
	}

	@Test
	public void bilinearResizeOfTwoColours() {
		Bitmap b = bitmap(2, 1, Color.BLACK);
		b.setPixel(1, 0, Color.WHITE);
		// Widening black-white from 2 to 4 pixels puts the inner pixels about a quarter and three
		// quarters of the way across: 255 × 0.25 ≈ 64 and 255 × 0.75 ≈ 191.
		Juliet.setResizeBilinearIndex(true, 4, 1, b);
		Bitmap r = preview(4, 1);
		assertEquals(0, Color.red(r.getPixel(0, 0)));
		assertEquals(64, Color.red(r.getPixel(1, 0)));
		assertEquals(191, Color.red(r.getPixel(2, 0)));
		assertEquals(255, Color.red(r.getPixel(3, 0)));

		// false sends the resize to the original instead of the preview; the one source row fills
		// both output rows.
		Juliet.setResizeBilinearIndex(false, 4, 2, b);
		Bitmap o = bitmap(4, 2, 0);
		Juliet.getOriginalIndex(4, 2, o);
		assertEquals(191, Color.red(o.getPixel(2, 1)));
	}

	@Test
	public void blurSpreadsOneBrightPixelAndKeepsItsMean() {
		Bitmap b = bitmap(11, 11, Color.BLACK);
		b.setPixel(5, 5, Color.WHITE);
		Juliet.setPreviewIndex(b);
		// With radius 2, the white pixel reaches only two pixels out, so (8, 5), three away, stays
		// black while the diagonal (6, 6) picks some up.
		Juliet.setStackBlurAllIndex(2, 11, 11);
		Bitmap blurred = bitmap(11, 11, 0);
		Juliet.getBlurIndex(blurred);
		int sum = 0;
		for (int y = 0; y < 11; y++)
			for (int x = 0; x < 11; x++)
				sum += Color.red(blurred.getPixel(x, y));
		assertTrue(Color.red(blurred.getPixel(5, 5)) < 255);
		assertTrue(Color.red(blurred.getPixel(6, 6)) > 0);
		assertEquals(0, Color.red(blurred.getPixel(8, 5)));
		// The blur only spreads light, so the red values still add up to the single 255, give or
		// take 6 for rounding.
		assertEquals(255, sum, 6);
		// The blur goes into its own buffer and leaves the preview's centre white.
		assertEquals(Color.WHITE, preview(11, 11).getPixel(5, 5));
	}

	@Test
	public void compareOutlivesRemoveAllIndexAndPreviewFollowsOriginal() {
		Juliet.setPreviewIndex(bitmap(2, 2, Color.RED));
		Juliet.setCompareIndex(2, 2);
		Juliet.setOriginalIndex(bitmap(2, 2, Color.BLUE));
		// The compare picture made from the red preview is still there after removeAllIndex.
		Juliet.removeAllIndex();
		Bitmap c = bitmap(2, 2, 0);
		Juliet.getCompareIndex(2, 2, c);
		assertEquals(Color.RED, c.getPixel(1, 1));

		Juliet.setOriginalIndex(bitmap(2, 2, Color.BLUE));
		// changeBitmapIndex copies the blue original into the preview.
		Juliet.changeBitmapIndex();
		assertEquals(Color.BLUE, preview(2, 2).getPixel(0, 0));

		Juliet.setResizeBilinearThumbnail(2, 2, 1, 1);
		// The 1x1 thumbnail made from the 2x2 original becomes the preview.
		Juliet.changeThumbPreviewIndex();
		assertEquals(Color.BLUE, preview(1, 1).getPixel(0, 0));
	}

	@Test
	public void alphaBlendFavoursTheBeforePictureByItsWeight() {
		Juliet.setPreviewIndex(bitmap(1, 1, Color.BLACK));
		Juliet.setAlphaBlendIndex(0, bitmap(1, 1, Color.WHITE));
		assertEquals(Color.BLACK, preview(1, 1).getPixel(0, 0));
		// Blending gives passed × w / 255 + preview × (255 − w) / 255, so white over black at 191
		// gives 255 × 191 / 255 = 191; at 0 the preview stays black.
		Juliet.setAlphaBlendIndex(191, bitmap(1, 1, Color.WHITE));
		assertEquals(191, Color.red(preview(1, 1).getPixel(0, 0)));
	}

	@Test
	public void historyKeepsTenStepsAndDropsTheRedoSteps() {
		UndoRedo u = new UndoRedo();
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Eleven saves against a cap of ten push out step0, so the list starts at step1 and the
		// current index is the last slot, 9.
		for (int i = 0; i < 11; i++)
			u.saveUnReImage(c, bitmap(2, 2, Color.rgb(i, 0, 0)), "step" + i);
		assertEquals(10, UndoRedo.list.size());
		assertEquals("step1", UndoRedo.list.get(0).function);
		assertEquals(9, UndoRedo.currentIndex);
		assertEquals(10, new File(c.getFilesDir(), "undo").listFiles().length);

		// false at the newest step is a redo with nothing ahead; each true is an undo, taking the
		// index from 9 to 7.
		assertFalse(u.changeCurrentIndex(false));
		assertTrue(u.changeCurrentIndex(true));
		assertTrue(u.changeCurrentIndex(true));
		String dropped = UndoRedo.list.get(9).path;
		// Drops the entries above index 7 (positions 8 and 9) and deletes their files, leaving 8.
		u.removeRedoList(c);
		assertEquals(8, UndoRedo.list.size());
		assertFalse(new File(dropped).exists());
		// Undoing stops at index 0, where changeCurrentIndex returns false.
		while (u.changeCurrentIndex(true))
			;
		assertEquals(0, UndoRedo.currentIndex);
		u.removeFolder(c, null);
		assertEquals(0, new File(c.getFilesDir(), "undo").listFiles().length);
	}

	@Test
	public void resetImageAfterAnUndoLoadsTheEarlierPictureAndItsSize() {
		UndoRedo u = new UndoRedo();
		android.content.Context c = RuntimeEnvironment.getApplication();
		u.saveUnReImage(c, bitmap(800, 600, Color.RED), "first");
		u.saveUnReImage(c, bitmap(300, 200, Color.BLUE), "crop");
		// At the newest step resetImage(1) leaves the width at 0; after one undo it loads the
		// 800x600 first step with a 640x480 preview.
		u.resetImage(1);
		assertEquals(0, PictureController.width);
		u.changeCurrentIndex(true);
		u.resetImage(1);
		assertEquals(800, PictureController.width);
		assertEquals(640, PictureController.preview_width);
		assertEquals(480, PictureController.preview_height);
		Bitmap o = bitmap(800, 600, 0);
		Juliet.getOriginalIndex(800, 600, o);
		assertEquals(Color.RED, o.getPixel(799, 599));
		assertEquals(Color.RED, preview(640, 480).getPixel(0, 0));
	}
}
