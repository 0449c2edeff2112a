package com.privodex.tiltshiftfree_sub;

import com.privodex.tiltshiftfree.Juliet;

/**
 * The tone curves of the presets that have a curve step, looked up by the preset's name. Each
 * curve is a list of x, y points from 0 to 255; channel 0 is red, green and blue together, 1 to 3
 * red, green or blue alone.
 */
public class FilterCurveIndex {

	private static final int RGB = 0, RED = 1, GREEN = 2, BLUE = 3;

	private int[] channels;
	private int[][] curves;

	public void setFilterCurve(String name) {
		if (name.equals("Natural")) { // a soft S
			set(new int[] { RGB }, new int[] { 0, 0, 64, 58, 192, 200, 255, 255 });
		} else if (name.equals("Sepia")) { // after Gray: brown
			set(new int[] { RED, GREEN, BLUE }, new int[] { 0, 30, 255, 255 }, new int[] { 0, 15, 255, 235 },
					new int[] { 0, 0, 255, 200 });
		} else if (name.equals("Lomo")) { // deep contrast
			set(new int[] { RGB }, new int[] { 0, 0, 64, 40, 192, 220, 255, 255 });
		} else if (name.equals("Summer")) { // warm
			set(new int[] { RED, BLUE }, new int[] { 0, 10, 128, 150, 255, 255 }, new int[] { 0, 0, 128, 110, 255, 235 });
		} else if (name.equals("Morning")) { // light, lifted shadows
			set(new int[] { RGB, BLUE }, new int[] { 0, 30, 128, 150, 255, 255 }, new int[] { 0, 10, 255, 245 });
		} else if (name.equals("Humming")) { // soft green
			set(new int[] { GREEN, RGB }, new int[] { 0, 10, 128, 145, 255, 255 }, new int[] { 0, 20, 255, 240 });
		} else if (name.equals("Breeze")) { // cool
			set(new int[] { BLUE, RED }, new int[] { 0, 20, 128, 155, 255, 255 }, new int[] { 0, 0, 128, 110, 255, 240 });
		} else if (name.equals("Rusty")) { // faded red-brown
			set(new int[] { RED, BLUE }, new int[] { 0, 40, 128, 150, 255, 245 }, new int[] { 0, 20, 255, 200 });
		} else if (name.equals("Weekend")) { // bright and faded
			set(new int[] { RGB }, new int[] { 0, 40, 128, 160, 255, 250 });
		} else {
			reset();
		}
	}

	private void set(int[] channels, int[]... curves) {
		this.channels = channels;
		this.curves = curves;
	}

	/**
	 * Applies the chosen curve to the w x h preview; does nothing when none is chosen.
	 */
	public void process(int w, int h) {
		if (channels == null)
			return;
		for (int i = 0; i < channels.length; i++)
			Juliet.setCurvesIndexRGBIndex(channels[i], curves[i], w, h, true);
	}

	public void reset() {
		channels = null;
		curves = null;
	}
}
