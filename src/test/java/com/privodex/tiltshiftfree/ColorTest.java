/*
 * Checks the Color screen's three modes on a flat 100, 120, 140 picture. adjust opens a mode,
 * moves one slider to 150, applies, and returns the preview pixel. Each call starts from the
 * result of the one before, so the second adjust in a test works on the first one's output.
 */
package com.privodex.tiltshiftfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.tiltshiftfree_sub.UndoRedo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The colour menu: Exposure, Color and White Balance on the Color screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorTest {

	private static final int GRAY = Color.rgb(100, 120, 140);
	private Activity_Main main;

	@Before
	public void setUp() throws Exception {
		Device.normalPhone();
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(GRAY);
		main = Device.load(Device.write(b, Bitmap.CompressFormat.PNG), 0);
	}

	/**
	 * Opens the screen, releases both sliders at their start (nothing changes), then moves one
	 * slider to 150 and releases it; gives the preview on show.
	 */
	private int adjust(int menuButton, String title, int slider) throws Exception {
		int start = Device.original().getPixel(100, 100);
		Device.menu(main, R.id.main_button_color, menuButton);
		Activity_Color_Color screen = Device.next(main);
		assertEquals(title, ((TextView) screen.findViewById(R.id.color_title)).getText().toString());
		SeekBar first = (SeekBar) screen.findViewById(R.id.color_seekbar_first), second = (SeekBar) screen.findViewById(R.id.color_seekbar_second);
		shadowOf(first).getOnSeekBarChangeListener().onStopTrackingTouch(first);
		shadowOf(second).getOnSeekBarChangeListener().onStopTrackingTouch(second);
		// Releasing both sliders untouched must leave the preview equal to the original. The
		// picture is flat, so pixels at different places can be compared.
		assertEquals(start, Device.shown(screen, R.id.color_picture).getPixel(10, 10));

		SeekBar bar = (SeekBar) screen.findViewById(slider);
		bar.setProgress(150);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		int shown = Device.shown(screen, R.id.color_picture).getPixel(10, 10);
		screen.findViewById(R.id.button_apply).performClick();
		// The full-size result must match the preview, and the new step carries the mode's title
		// as its function.
		assertEquals(shown, Device.original().getPixel(100, 100));
		assertEquals(title, UndoRedo.list.get(UndoRedo.currentIndex).function);
		main = Device.next(screen);
		return shown;
	}

	@Test
	public void exposureBrightensAndContrastSpreads() throws Exception {
		int p = adjust(R.id.main_color_exposure, "Exposure", R.id.color_seekbar_second);
		// 150 on the second slider adds 50 to each channel.
		assertEquals(Color.rgb(150, 170, 190), p);
		p = adjust(R.id.main_color_exposure, "Exposure", R.id.color_seekbar_first);
		assertTrue(Color.blue(p) - Color.red(p) > 40);
	}

	@Test
	public void colorTurnsTheHueAndRaisesSaturation() throws Exception {
		// The hue turns 90 degrees, from blue-gray to magenta-gray.
		int p = adjust(R.id.main_color_color, "Color", R.id.color_seekbar_first);
		assertTrue(Color.green(p) < Color.red(p) && Color.green(p) < Color.blue(p));
		int q = adjust(R.id.main_color_color, "Color", R.id.color_seekbar_second);
		// Raising saturation must widen the red-green gap by more than 5 over the hue-turned
		// result.
		assertTrue(Color.red(q) - Color.green(q) > Color.red(p) - Color.green(p) + 5);
	}

	@Test
	public void whiteBalanceWarmsAndTints() throws Exception {
		int p = adjust(R.id.main_color_wb, "White Balance", R.id.color_seekbar_first);
		// Warming adds 50 to red and takes 50 from blue.
		assertEquals(Color.rgb(150, 120, 90), p);
		p = adjust(R.id.main_color_wb, "White Balance", R.id.color_seekbar_second);
		// Tint starts from 150, 120, 90: red and blue gain 25 and green loses 50.
		assertEquals(Color.rgb(175, 70, 115), p);
	}

	@Test
	public void whiteBalanceFunctionsMoveTheirChannels() {
		int p = BlurTest.pixel(GRAY, () -> Juliet.setWhiteBalanceAllIndex(-20f, 1, 1));
		// White balance -20 takes 20 from red and adds 20 to blue. Tint -20 raises green by 20 and
		// lowers red and blue by 10.
		assertEquals(Color.rgb(80, 120, 160), p);
		p = BlurTest.pixel(GRAY, () -> Juliet.setTintAllIndex(-20f, 1, 1));
		assertEquals(Color.rgb(90, 140, 130), p);
		assertEquals(GRAY, BlurTest.pixel(GRAY, () -> Juliet.setWhiteBalanceAllIndex(0f, 1, 1)));
		assertEquals(GRAY, BlurTest.pixel(GRAY, () -> Juliet.setTintAllIndex(0f, 1, 1)));
	}
}
