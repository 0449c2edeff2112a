/*
 * Checks the crop menu through its screens. Each test starts from a 400 x 300 colours picture,
 * applies a rotate or a crop, and compares PictureController's sizes, the full-size pixels and the
 * undo history with the starting picture in before. The drag test moves the live crop rectangle
 * and checks the limits it keeps.
 */
package com.privodex.tiltshiftfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.privodex.tiltshiftfree_sub.CropViewController;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crop menu: the Rotate and Crop screens, and CropViewController's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

	private Activity_Main main;
	private Bitmap before;

	@Before
	public void setUp() throws Exception {
		Device.normalPhone();
		main = Device.load(Device.colours(400, 300), 0);
		before = Device.original();
	}

	@Test
	public void rotateTurnsThePictureAndSwapsItsSides() throws Exception {
		Device.menu(main, R.id.main_button_crop, R.id.main_crop_rotate);
		Activity_Crop_Rotate rotate = Device.next(main);
		rotate.findViewById(R.id.rotate_right).performClick();
		assertEquals(300, Device.shown(rotate, R.id.rotate_picture).getWidth());
		rotate.findViewById(R.id.button_apply).performClick();

		assertEquals(300, PictureController.width);
		assertEquals(400, PictureController.height);
		Bitmap after = Device.original();
		// Turning right moves the top-left corner to the top-right at (299, 0), and the
		// bottom-right corner to the bottom-left at (0, 399).
		assertEquals(before.getPixel(0, 0), after.getPixel(299, 0));
		assertEquals(before.getPixel(399, 299), after.getPixel(0, 399));
		assertEquals(2, UndoRedo.list.size());
		main = Device.next(rotate);
		assertEquals(300, Device.shown(main, R.id.main_pic).getWidth());

		// Left then right comes to 0, which changes nothing.
		Device.menu(main, R.id.main_button_crop, R.id.main_crop_rotate);
		rotate = Device.next(main);
		rotate.findViewById(R.id.rotate_left).performClick();
		rotate.findViewById(R.id.rotate_right).performClick();
		rotate.findViewById(R.id.button_apply).performClick();
		// Left then right nets 0, so apply adds no step and the size stays.
		assertEquals(2, UndoRedo.list.size());
		assertEquals(300, PictureController.width);
	}

	private CropViewController crop() throws Exception {
		Device.menu(main, R.id.main_button_crop, R.id.main_crop_crop);
		Activity_Crop_Crop screen = Device.next(main);
		Device.wait(1000);
		return (CropViewController) screen.findViewById(R.id.crop_view);
	}

	/** Applies the crop and checks the full-size result against the rectangle as shown. */
	private void applyAndCheck(CropViewController view) throws Exception {
		// The rectangle is copied because getRect hands back the live one. scale maps view pixels
		// to full-size pixels along x and is used for both axes.
		RectF r = new RectF(view.getRect());
		float scale = (float) PictureController.width / view.getWidth();
		view.getRootView().findViewById(R.id.button_apply).performClick();
		assertEquals(r.width() * scale, PictureController.width, 1);
		assertEquals(r.height() * scale, PictureController.height, 1);
		Bitmap after = Device.original();
		// Pixel (5, 5) of the result must come from 5 pixels inside the crop's top-left corner in
		// the original.
		assertEquals(before.getPixel(Math.round(r.left * scale) + 5, Math.round(r.top * scale) + 5), after.getPixel(5, 5));
		main = Device.next((android.app.Activity) view.getContext());
	}

	@Test
	public void cropCutsTheRectangleFreeAndAtARatio() throws Exception {
		CropViewController view = crop();
		// The first crop rectangle is square, within 1.
		assertEquals(view.getRect().width(), view.getRect().height(), 1);
		applyAndCheck(view);
		assertEquals(PictureController.width, PictureController.height, 1);

		before = Device.original();
		view = crop();
		view.getRootView().findViewById(R.id.crop_3_2).performClick();
		assertEquals(1.5f, view.getRect().width() / view.getRect().height(), 0.01f);
		applyAndCheck(view);
		assertEquals(1.5f, (float) PictureController.width / PictureController.height, 0.02f);
		// The history holds the original plus two crops.
		assertEquals(3, UndoRedo.list.size());
	}

	@Test
	public void dragsKeepTheMinimumTheRatioAndTheViewsBounds() throws Exception {
		CropViewController view = crop();
		RectF r = view.getRect();
		float start = r.left, top = r.top, width = view.getWidth();

		// An edge drag moves that edge alone, and stops at the view's edge.
		Device.drag(view, r.left, r.centerY(), r.left - 20, r.centerY());
		// r is the controller's own rectangle, so it shows each drag without calling getRect
		// again.
		assertEquals(start - 20, r.left, 0.01f);
		assertEquals(top, r.top, 0.01f);
		Device.drag(view, r.right, r.centerY(), width + 100, r.centerY());
		assertEquals(width, r.right, 0.01f);

		// Dragging the left edge past the right one leaves the minimum width.
		Device.drag(view, r.left, r.centerY(), r.right + 50, r.centerY());
		// Dragging the left edge past the right edge leaves the width at twice getMinSize.
		assertEquals(view.getMinSize() * 2, r.width(), 0.01f);

		// A move that would leave the view is not taken.
		float left = r.left;
		Device.drag(view, r.centerX(), r.centerY(), r.centerX() + width, r.centerY());
		assertEquals(left, r.left, 0.01f);

		// In ratio mode a corner drag keeps the ratio.
		view.getRootView().findViewById(R.id.crop_4_3).performClick();
		r = view.getRect();
		Device.drag(view, r.right, r.bottom, r.right - 30, r.bottom - 30);
		assertEquals(4f / 3f, r.width() / r.height(), 0.01f);
	}
}
