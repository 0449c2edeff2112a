/*
 * Checks the border menu through its screens, and the border and vignette functions directly.
 * border loads a 640 x 480 colours picture, applies one border and returns the full-size result,
 * keeping the starting picture in before for comparison. The vignetting test applies each mode in
 * turn to the same picture. The function tests give Juliet small bitmaps with known pixels and
 * check values worked out by hand.
 */
package com.privodex.tiltshiftfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.privodex.tiltshiftfree_sub.ThumbnailController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The border menu: the borders screen and the vignetting screen, and the rules beneath them.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderTest {

	private Bitmap before;

	@Before
	public void setUp() {
		Device.normalPhone();
	}

	/** Loads a 640 x 480 picture, picks that border and applies it; gives the full-size result. */
	private Bitmap border(int select) throws Exception {
		Activity_Main main = Device.load(Device.colours(640, 480), 0);
		before = Device.original();
		Device.menu(main, R.id.main_button_border, R.id.main_border_border);
		Activity_Border_LiveBorder screen = Device.next(main);
		Device.wait(1000);
		screen.findViewById(select).performClick();
		screen.findViewById(R.id.button_apply).performClick();
		Device.idle();
		Device.next(screen);
		return Device.original();
	}

	private static boolean isGray(int p) {
		return Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
	}

	@Test
	public void whiteBorderFramesThePicture() throws Exception {
		Bitmap after = border(R.id.border_select1);
		assertEquals(Color.WHITE, after.getPixel(0, 0));
		assertEquals(Color.WHITE, after.getPixel(639, 240));
		// The centre pixel is untouched, and two steps means the original plus the border.
		assertEquals(before.getPixel(320, 240), after.getPixel(320, 240));
		assertEquals(2, UndoRedo.list.size());
	}

	@Test
	public void grayScaleBorderGraysTheBandAlone() throws Exception {
		Bitmap after = border(R.id.border_select5);
		int edge = after.getPixel(3, 240);
		assertTrue(isGray(edge));
		assertNotEquals(Color.WHITE, edge);
		assertTrue(!isGray(after.getPixel(320, 240)));
		assertEquals(before.getPixel(320, 240), after.getPixel(320, 240));
	}

	@Test
	public void patternBorderShowsItsTile() throws Exception {
		Bitmap after = border(R.id.border_select6);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes the tile at its stored size, without density scaling, so its pixels compare
		// directly with the border's.
		o.inScaled = false;
		Bitmap tile = BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication().getResources(), R.drawable.border_pattern_1, o);
		int edge = after.getPixel(4, 4);
		int best = 999;
		for (int y = 0; y < tile.getHeight(); y++)
			for (int x = 0; x < tile.getWidth(); x++) {
				int t = tile.getPixel(x, y);
				best = Math.min(best, Math.abs(Color.red(t) - Color.red(edge)) + Math.abs(Color.green(t) - Color.green(edge)) + Math.abs(Color.blue(t) - Color.blue(edge)));
			}
		// The edge pixel must be within 12, summed over red, green and blue, of some pixel in the
		// tile.
		assertTrue(best < 12);
		assertEquals(before.getPixel(320, 240), after.getPixel(320, 240));
	}

	/** Rows from the top (or bottom) at the middle column that are the border's colour. */
	private static int band(Bitmap b, int colour, boolean fromBottom) {
		int n = 0;
		// Counts rows from that edge until the first pixel of another colour.
		while (b.getPixel(320, fromBottom ? b.getHeight() - 1 - n : n) == colour)
			n++;
		return n;
	}

	@Test
	public void polaroidAndFilmBandsReachTheFullSizePicture() throws Exception {
		Bitmap polaroid = border(R.id.border_select3);
		int top = band(polaroid, Color.WHITE, false), bottom = band(polaroid, Color.WHITE, true);
		assertTrue(top > 5);
		// The polaroid bottom band is about three times the top band, within 3. The left side is
		// white at half the top band's depth.
		assertEquals(3 * top, bottom, 3);
		assertEquals(Color.WHITE, polaroid.getPixel(top / 2, 240));

		Device.normalPhone();
		Bitmap film = border(R.id.border_select4);
		int filmTop = band(film, Color.BLACK, false);
		// The film bands are black and about three times the polaroid's top band. Column 5 keeps
		// its original pixel, so film frames only the top and bottom.
		assertEquals(3 * top, filmTop, 3);
		assertEquals(filmTop, band(film, Color.BLACK, true), 1);
		assertEquals(before.getPixel(5, 240), film.getPixel(5, 240));
	}

	@Test
	public void thumbnailFitsWideTallAndSquarePictures() {
		ThumbnailController tc = new ThumbnailController();
		// A view with zero width leaves the view unset, and no sizes are worked out.
		tc.setScaleShownSize(100, 100, 0, 500);
		assertTrue(!tc.isViewSet());
		// 640 x 480 in 720 x 1000 gives min(1.125, 2.08) = 1.125, so 720 x 540. 480 x 640 in 720 x
		// 800 gives min(1.5, 1.25), so 600 x 800. 300 x 300 in 720 x 500 gives about 1.667, so 500
		// x 500.
		tc.setScaleShownSize(640, 480, 720, 1000);
		assertEquals(720, tc.getShownWidth());
		assertEquals(540, tc.getShownHeight());
		tc.setScaleShownSize(480, 640, 720, 800);
		assertEquals(600, tc.getShownWidth());
		assertEquals(800, tc.getShownHeight());
		tc.setScaleShownSize(300, 300, 720, 500);
		assertEquals(500, tc.getShownWidth());
		assertEquals(500, tc.getShownHeight());
		assertTrue(tc.isViewSet());
	}

	@Test
	public void eachVignettingModeChangesTheCornersAndLeavesTheCentre() throws Exception {
		Activity_Main main = Device.load(Device.colours(640, 480), 0);
		int[] modes = { R.id.vignetting_select1, R.id.vignetting_select2, R.id.vignetting_select3, R.id.vignetting_select4 };
		// This is the target red at the corner for each mode: the first and third darken towards
		// 0, the second and fourth lighten towards 255. The corner must move closer to its target.
		int[] towards = { 0, 255, 0, 255 };
		for (int m = 0; m < 4; m++) {
			Bitmap start = Device.original();
			Device.menu(main, R.id.main_button_border, R.id.main_border_vignetting);
			Activity_Border_Vignetting screen = Device.next(main);
			screen.findViewById(modes[m]).performClick();
			screen.findViewById(R.id.button_apply).performClick();
			Device.idle();
			main = Device.next(screen);
			Bitmap after = Device.original();
			assertEquals(start.getPixel(320, 240), after.getPixel(320, 240));
			int c = after.getPixel(2, 2), s = start.getPixel(2, 2);
			assertTrue("mode " + m, Math.abs(Color.red(c) - towards[m]) < Math.abs(Color.red(s) - towards[m]));
		}
		// The history holds the original plus four applied modes.
		assertEquals(5, UndoRedo.list.size());
	}

	@Test
	public void vignettingFunctionsFadeTowardsTheColour() {
		Bitmap b = Bitmap.createBitmap(21, 11, Bitmap.Config.ARGB_8888);
		int gray = Color.rgb(100, 100, 100);
		b.eraseColor(gray);
		Juliet.setPreviewIndex(b);
		Juliet.setVignettingWithColorAllIndex(0f, 1, 21, 11);
		Juliet.getPreviewIndex(21, 11, b);
		assertEquals(gray, b.getPixel(0, 0));
		Juliet.setVignettingWithColorAllIndex(1f, 255, 21, 11);
		Juliet.getPreviewIndex(21, 11, b);
		assertTrue(Color.red(b.getPixel(0, 0)) > 200);
		assertTrue(Color.red(b.getPixel(0, 0)) > Color.red(b.getPixel(5, 2)));
		assertEquals(gray, b.getPixel(10, 5));

		// Ellipse along x: inner 4 by 2, fading out to 8 by 4.
		b.eraseColor(gray);
		Juliet.setPreviewIndex(b);
		Juliet.setEllipseVignettingWithColorAllIndex(1, 10, 5, 21, 11, 2f, 4f, 8f, 0f);
		Juliet.getPreviewIndex(21, 11, b);
		assertEquals(gray, b.getPixel(14, 5));
		// Pixel 14 is 4 right of centre, on the inner edge, so it stays gray. Pixel 16 is half way
		// out to 8, so red lies about half way from 100 to 1, and 18 reaches the colour 1. Along
		// y, 2 off stays gray and 4 off takes the colour.
		assertEquals(50, Color.red(b.getPixel(16, 5)), 1);
		assertEquals(1, Color.red(b.getPixel(18, 5)));
		assertEquals(gray, b.getPixel(10, 7));
		assertEquals(1, Color.red(b.getPixel(10, 9)));
		// Turned upright, the long axis runs along y.
		b.eraseColor(gray);
		Juliet.setPreviewIndex(b);
		Juliet.setEllipseVignettingWithColorAllIndex(1, 10, 5, 21, 11, 2f, 4f, 8f, (float) (Math.PI / 2));
		Juliet.getPreviewIndex(21, 11, b);
		assertEquals(gray, b.getPixel(10, 9));
		// Turned a quarter, 4 below the centre lies inside, and 4 to the right reaches the outer
		// edge.
		assertEquals(1, Color.red(b.getPixel(14, 5)));
	}

	@Test
	public void borderToPictureLaysTheBandOverTheOriginal() {
		Bitmap o = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		o.eraseColor(Color.RED);
		Juliet.setOriginalIndex(o);
		Bitmap frame = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		frame.setPixel(0, 0, Color.BLUE);
		frame.setPixel(1, 0, Color.TRANSPARENT);
		frame.setPixel(2, 0, Color.argb(128, 0, 0, 255));
		Bitmap gray = frame.copy(Bitmap.Config.ARGB_8888, true);
		Juliet.setBorderToPicture(false, frame);
		assertEquals(Color.BLUE, frame.getPixel(0, 0));
		assertEquals(Color.RED, frame.getPixel(1, 0));
		// Half-alpha blue over red gives 127 red and 128 blue.
		assertEquals(Color.rgb(127, 0, 128), frame.getPixel(2, 0), 0);
		Juliet.setBorderToPicture(true, gray);
		// In gray mode the opaque pixel becomes 76 gray, the value BlurTest gets for gray-scaled
		// pure red. The transparent pixel still shows red.
		assertEquals(Color.rgb(76, 76, 76), gray.getPixel(0, 0));
		assertEquals(Color.RED, gray.getPixel(1, 0));
	}
}
