package com.privodex.tiltshiftfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the device's part for the start and the tests: storage, a fresh app process, pictures
 * and a look at the screen.
 */
public class Device {

	/** A phone with mounted external storage and 200 MB free, and an app process just started. */
	public static void normalPhone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		PictureController.resetPictureInfo();
		PictureController.clearAllData();
		PictureController.compare_width = PictureController.compare_height = 0;
		PictureController.save_count = 0;
		PictureController.options = new android.graphics.BitmapFactory.Options();
		Juliet.removeCompareIndex();
		UndoRedo.list.clear();
		UndoRedo.currentIndex = -1;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen's delayed handlers run. */
	public static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** A picture whose left half is red and right half blue, with a green top-left pixel. */
	public static File picture(int w, int h, Bitmap.CompressFormat format) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
		b.setPixel(0, 0, Color.GREEN);
		return write(b, format);
	}

	/** Black and white stripes two pixels wide, across the whole picture. */
	public static File stripes(int w, int h) throws IOException {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = (i % w / 2) % 2 == 0 ? Color.BLACK : Color.WHITE;
		return write(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
	}

	/** Every hue from left to right, bright at the top and dark at the bottom. */
	public static File colours(int w, int h) throws IOException {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = Color.HSVToColor(new float[] { 360f * (i % w) / w, 0.8f, 1f - 0.8f * (i / w) / h });
		return write(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
	}

	/** The bitmap an ImageView shows. */
	public static Bitmap shown(Activity a, int id) {
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The full-size picture in the engine. */
	public static Bitmap original() {
		Bitmap b = Bitmap.createBitmap(PictureController.width, PictureController.height, Bitmap.Config.ARGB_8888);
		Juliet.getOriginalIndex(b.getWidth(), b.getHeight(), b);
		return b;
	}

	public static File write(Bitmap b, Bitmap.CompressFormat format) throws IOException {
		File f = File.createTempFile("picture", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(format, 100, out);
		out.close();
		return f;
	}

	/** Opens the main screen the way another app shares a picture file with it. */
	public static ActivityController<Activity_Main> share(File picture) {
		return share(Uri.fromFile(picture));
	}

	public static ActivityController<Activity_Main> share(Uri picture) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_STREAM, picture);
		ActivityController<Activity_Main> c = Robolectric.buildActivity(Activity_Main.class, i).setup();
		idle();
		return c;
	}

	/** Opens a shared picture and picks that row of the load-size dialog, if it shows one. */
	public static Activity_Main load(File picture, int row) {
		return load(Uri.fromFile(picture), row);
	}

	public static Activity_Main load(Uri picture, int row) {
		Activity_Main main = share(picture).get();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			ListView list = findList(d.getWindow().getDecorView());
			list.getAdapter().getView(row, null, list).performClick();
			idle();
		}
		return main;
	}

	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** A finger down and up on the view. */
	public static void press(View v) {
		pressOnly(v, MotionEvent.ACTION_DOWN);
		pressOnly(v, MotionEvent.ACTION_UP);
	}

	public static void pressOnly(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		idle();
	}

	/** One finger from (x0, y0) to (x1, y1) on the view. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Opens a main menu (unless it is open) and presses one of its buttons. */
	public static void menu(Activity main, int mainButton, int subButton) {
		View b = main.findViewById(mainButton);
		if (!b.isSelected())
			b.performClick();
		press(main.findViewById(subButton));
	}

	/** Opens the screen that this one started, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null)
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	/** The activity's window, with the dialog on show drawn over it in the middle. */
	public static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View v = d.getWindow().getDecorView();
			c.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
			v.draw(c);
		}
		return b;
	}
}
