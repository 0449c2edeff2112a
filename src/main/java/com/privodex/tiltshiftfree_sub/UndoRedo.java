package com.privodex.tiltshiftfree_sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.tiltshiftfree.Juliet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The edit history shared by every screen. Each step keeps the edit's name and a file in the
 * app's own storage holding that step's full-size picture; currentIndex is the step on show.
 */
public class UndoRedo {

	public static class Item {
		public String function;
		public String path;

		Item(String function, String path) {
			this.function = function;
			this.path = path;
		}
	}

	public static ArrayList<Item> list = new ArrayList<Item>();
	public static int currentIndex = -1;

	/**
	 * The main screen's badges count up to 9, so the history keeps ten steps at most.
	 */
	private static final int MAX_STEPS = 10;
	private static final String FOLDER = "undo";

	private static File folder(Context context) {
		File dir = new File(context.getFilesDir(), FOLDER);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Writes the bitmap to a new file and appends it as the step on show; past ten steps the
	 * oldest step and its file go.
	 */
	public void saveUnReImage(Context context, Bitmap bitmap, String function) {
		File file = new File(folder(context), "step_" + System.nanoTime() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			return;
		}
		list.add(new Item(function, file.getPath()));
		if (list.size() > MAX_STEPS)
			new File(list.remove(0).path).delete();
		currentIndex = list.size() - 1;
	}

	/**
	 * Before the first edit, stores the full-size original as the step that undo returns to.
	 */
	public void saveOriginalFirst(Context context, String function) {
		if (!list.isEmpty())
			return;
		Bitmap original = Bitmap.createBitmap(PictureController.width, PictureController.height, Bitmap.Config.ARGB_8888);
		Juliet.getOriginalIndex(original.getWidth(), original.getHeight(), original);
		saveUnReImage(context, original, function);
		original.recycle();
	}

	/**
	 * An applied edit: drops the redo steps, stores full as the new step, and makes it Juliet's
	 * original with a preview-sized copy as the preview. Returns that copy.
	 */
	public Bitmap applyStep(Context context, Bitmap full, String function) {
		removeRedoList(context);
		saveUnReImage(context, full, function);
		Juliet.removeAllIndex();
		Juliet.setOriginalIndex(full);
		Bitmap preview = Bitmap.createScaledBitmap(full, PictureController.preview_width, PictureController.preview_height, true);
		Juliet.setPreviewIndex(preview);
		return preview;
	}

	/**
	 * Drops the steps after the one on show, with their files.
	 */
	public void removeRedoList(Context context) {
		while (list.size() - 1 > currentIndex)
			new File(list.remove(list.size() - 1).path).delete();
	}

	/**
	 * Moves one step back (undo) or on, where there is one, and says whether it moved.
	 */
	public boolean changeCurrentIndex(boolean undo) {
		if (undo && currentIndex > 0) {
			currentIndex--;
			return true;
		}
		if (!undo && currentIndex < list.size() - 1) {
			currentIndex++;
			return true;
		}
		return false;
	}

	/**
	 * Options that decode the step's file at about the preview size.
	 */
	public BitmapFactory.Options getSize(int index) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(list.get(index).path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / (sample * 2) >= 640)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	/**
	 * When the step on show is not startIndex, it becomes Juliet's original and preview, and
	 * PictureController's sizes follow its file, so the next edit or save starts from it.
	 */
	public void resetImage(int startIndex) {
		if (list.isEmpty() || currentIndex == startIndex)
			return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(list.get(currentIndex).path, options);
		PictureController.sizeChange(bitmap.getWidth(), bitmap.getHeight());
		Juliet.removeAllIndex();
		Juliet.setOriginalIndex(bitmap);
		Juliet.setResizeBilinearIndex(true, PictureController.preview_width, PictureController.preview_height, bitmap);
		bitmap.recycle();
	}

	/**
	 * Deletes the stored step files; a null folder means the history's own.
	 */
	public void removeFolder(Context context, String folder) {
		File dir = folder == null ? folder(context) : new File(folder);
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
