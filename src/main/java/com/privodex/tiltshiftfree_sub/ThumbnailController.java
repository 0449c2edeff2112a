package com.privodex.tiltshiftfree_sub;

/**
 * Works out the size at which a picture shows, fitted whole and centred, in a view.
 */
public class ThumbnailController {

	private int shownWidth;
	private int shownHeight;
	private boolean viewSet;

	/**
	 * Example: a 640x480 picture in a 720x1000 view shows at 720x540.
	 */
	public void setScaleShownSize(int picW, int picH, int viewW, int viewH) {
		viewSet = viewW > 0 && viewH > 0;
		if (!viewSet)
			return;
		float scale = Math.min((float) viewW / picW, (float) viewH / picH);
		shownWidth = Math.round(picW * scale);
		shownHeight = Math.round(picH * scale);
	}

	public int getShownWidth() {
		return shownWidth;
	}

	public int getShownHeight() {
		return shownHeight;
	}

	/**
	 * True once the view has a size.
	 */
	public boolean isViewSet() {
		return viewSet;
	}
}
