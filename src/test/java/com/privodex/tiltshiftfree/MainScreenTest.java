/*
 * Runs the main screen's jobs from its own buttons under Robolectric, and checks
 * PictureController's fields, the shown bitmap, toasts, dialogs, started intents, saved files and
 * FakeMediaStore rows. Before each test, setUp resets the static engine and history and installs a
 * fresh fake store. Gallery and camera answers are fed back with receiveResult against the intent
 * captured from the press, and each screen an edit starts is built by Device.next from the intent
 * its parent started. twoEdits supplies a three-step history for the undo, reset and save tests.
 */
package com.privodex.tiltshiftfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privodex.tiltshiftfree_sub.CropViewController;
import com.privodex.tiltshiftfree_sub.Intent_function;
import com.privodex.tiltshiftfree_sub.PictureController;
import com.privodex.tiltshiftfree_sub.UndoRedo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The main screen's jobs, run from its own buttons, with the device's parts set up here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		// Resets the engine and history before the store is installed with no rows, so ids start
		// from 1 in every test.
		Device.normalPhone();
		FakeMediaStore.install();
	}

	private static Activity_Main launch() {
		// A launch with no picture; the idle lets work posted at startup, such as the dialogs and
		// the ad, run before anything is checked.
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Device.idle();
		return main;
	}

	private static void installApp(String action, String type, String pkg) {
		Intent i = new Intent(action);
		// A null type leaves the intent untyped, as the capture intent is, so that it matches what
		// the app queries.
		if (type != null)
			i.setType(type);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		// Without this the package manager finds no app for the action, which the camera test
		// checks first.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, ri);
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void opensWithTheCameraMenuAndTheAd() {
		Activity_Main main = launch();
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper_SubMenu);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertEquals(R.id.submenu1, flipper.getCurrentView().getId());
		// A launch with mounted storage and room to spare shows no dialog.
		assertTrue(main.findViewById(R.id.main_button_camera).isSelected());
		assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.ad_layer)).getChildCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startupChecksStorageAndFreeSpace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		// With storage removed, startup shows the card dialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_sdcard_title), dialogTitle());

		Device.normalPhone();
		// Storage is mounted again, but now with 1000 free blocks instead of normalPhone's 50000,
		// which triggers the low-space notice.
		ShadowStatFs.reset();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
		Activity_Main main = launch();
		assertEquals(main.getString(R.string.basic_notice), dialogTitle());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void galleryLoadsFileAndContentUris() throws Exception {
		Activity_Main main = launch();
		Device.press(main.findViewById(R.id.main_camera_load));
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The load button asks for a picture with a result, so the answer is fed back against this
		// captured intent.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File f = Device.picture(400, 300, Bitmap.CompressFormat.PNG);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Device.idle();
		assertTrue(PictureController.hasBitmap);
		assertEquals(400, PictureController.width);

		// A content Uri: the store says 0, the EXIF says 90.
		File jpeg = turnedJpeg();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(jpeg.getPath(), 0)));
		Device.idle();
		assertEquals(jpeg.getPath(), PictureController.path);
		assertEquals(300, PictureController.width);
		assertEquals(400, PictureController.height);
		assertEquals(300, Device.shown(main, R.id.main_pic).getWidth());
	}

	/** A 400x300 JPEG whose EXIF says to turn it 90 degrees. */
	private static File turnedJpeg() throws Exception {
		File jpeg = Device.picture(400, 300, Bitmap.CompressFormat.JPEG);
		// Rewrites the tag in the file itself, so the same path now carries the turn.
		ExifInterface exif = new ExifInterface(jpeg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return jpeg;
	}

	private static void resetAndOk(Activity_Main main) {
		main.findViewById(R.id.main_reset).performClick();
		// Confirms the reset dialog's positive button, then idles so the reload can run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	@Test
	public void filePicturesTakeTheirOwnTurnAfterATurnedOne() throws Exception {
		File png = Device.picture(400, 300, Bitmap.CompressFormat.PNG);
		// The store's 90 turns the 400x300 PNG to 300 wide, and the reset keeps that turn.
		Activity_Main main = Device.load(FakeMediaStore.add(png.getPath(), 90), 0);
		assertEquals(300, PictureController.width);
		resetAndOk(main);
		assertEquals(300, PictureController.width);
		assertEquals(400, PictureController.height);

		Device.press(main.findViewById(R.id.main_camera_load));
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// The same file given as a plain file Uri loads 400 wide, so the earlier row's turn is not
		// carried over.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Device.idle();
		assertEquals(400, PictureController.width);

		// A file that carries its own turn in EXIF still loads 300 wide.
		Device.load(turnedJpeg(), 0);
		assertEquals(300, PictureController.width);
	}

	@Test
	public void galleryResultsThatCannotLoadSaySoAndLeaveNoPicture() throws Exception {
		File f = Device.picture(400, 300, Bitmap.CompressFormat.PNG);
		Activity_Main main = Device.load(f, 0);
		Device.menu(main, R.id.main_button_camera, R.id.main_camera_load);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// Id 99 is not in the store, so the query finds nothing: a toast shows and no picture is
		// left.
		Uri missing = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(missing));
		Device.idle();
		assertEquals("Load fail. Plz try again. lol", ShadowToast.getTextOfLatestToast());
		assertFalse(PictureController.hasBitmap);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.empty_view).getVisibility());

		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Device.idle();
		assertTrue(PictureController.hasBitmap);

		// A file that is gone is not loaded either.
		File gone = new File(f.getPath() + ".gone");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		Device.idle();
		// A missing file shows a different message from the unknown store id above.
		assertEquals("\uc0ac\uc9c4 \ud68d\ub4dd \uc2e4\ud328", ShadowToast.getTextOfLatestToast());
		assertFalse(PictureController.hasBitmap);
	}

	@Test
	public void cameraTakesAPictureIntoANewMediaRow() throws Exception {
		Activity_Main main = launch();
		Device.press(main.findViewById(R.id.main_camera_take));
		// With no camera app installed, the press only shows a toast and starts nothing.
		assertEquals(main.getString(R.string.main_camera_hasNoCamera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		installApp("android.media.action.IMAGE_CAPTURE", null, "com.example.camera");
		Device.press(main.findViewById(R.id.main_camera_take));
		org.robolectric.shadows.ShadowActivity.IntentForResult take = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent_function.REQ_TAKE_PICTURE, take.requestCode);
		Uri out = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app made a store row for the camera to fill, and kept its Uri as the place to read
		// the picture from.
		assertEquals(out, PictureController.pictureURI);

		// The camera app writes the picture, and the store fills in its file.
		File f = Device.picture(400, 300, Bitmap.CompressFormat.PNG);
		// The Uri's last segment is the row id, and the row sits at id − 1; filling DATA plays the
		// camera's part.
		FakeMediaStore.rows.get(Integer.parseInt(out.getLastPathSegment()) - 1).put(MediaStore.Images.ImageColumns.DATA, f.getPath());
		// The camera answers with no data, so the app must find the picture through the stored
		// Uri.
		shadowOf(main).receiveResult(take.intent, Activity.RESULT_OK, null);
		Device.idle();
		assertTrue(PictureController.hasBitmap);
		assertEquals(f.getPath(), PictureController.path);
	}

	@Test
	public void paidLoadSizesOpenTheStorePageAndLoadNothing() throws Exception {
		File big = Device.picture(2400, 1800, Bitmap.CompressFormat.JPEG);
		// Rows 2 and 3 are the paid sizes: each opens the store page and loads nothing.
		for (int row = 2; row < 4; row++) {
			Device.normalPhone();
			Activity_Main main = Device.load(big, row);
			Intent store = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.privodex.tiltshift", store.getDataString());
			assertFalse(PictureController.hasBitmap);
		}
	}

	/** Loads a picture and applies two edits: vignetting, then a turn to the right. */
	private Activity_Main twoEdits() throws Exception {
		Activity_Main main = Device.load(Device.picture(400, 300, Bitmap.CompressFormat.PNG), 0);
		Device.menu(main, R.id.main_button_border, R.id.main_border_vignetting);
		// Each edit screen is built from the intent main started, and main is built again from the
		// intent the applied edit started.
		Activity a = Device.next(main);
		a.findViewById(R.id.button_apply).performClick();
		Device.idle();
		main = Device.next(a);
		Device.menu(main, R.id.main_button_crop, R.id.main_crop_rotate);
		a = Device.next(main);
		a.findViewById(R.id.rotate_right).performClick();
		a.findViewById(R.id.button_apply).performClick();
		return Device.next(a);
	}

	@Test
	public void undoRedoWalkTheHistoryAndAnEditDropsWhatWasAhead() throws Exception {
		Activity_Main main = twoEdits();
		// The loaded picture plus two edits make three steps.
		assertEquals(3, UndoRedo.list.size());
		main.findViewById(R.id.main_undo).performClick();
		assertEquals("Undo : Rotate", ShadowToast.getTextOfLatestToast());
		// Undo takes back the turn, so the width returns to 400, and the counters show one step
		// left each way.
		assertEquals(400, Device.shown(main, R.id.main_pic).getWidth());
		assertEquals(R.drawable.main_count_1, shadowOf(((android.widget.ImageView) main.findViewById(R.id.main_undo_count)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.main_count_1, shadowOf(((android.widget.ImageView) main.findViewById(R.id.main_redo_count)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.main_redo).performClick();
		assertEquals("Redo : Rotate", ShadowToast.getTextOfLatestToast());
		assertEquals(300, Device.shown(main, R.id.main_pic).getWidth());

		main.findViewById(R.id.main_undo).performClick();
		Device.menu(main, R.id.main_button_border, R.id.main_border_vignetting);
		Activity a = Device.next(main);
		// The new edit starts from the undone 400-wide picture, and applying it replaces the turn,
		// so the list stays at three and ends with vignetting.
		assertEquals(400, PictureController.width);
		a.findViewById(R.id.button_apply).performClick();
		Device.idle();
		assertEquals(3, UndoRedo.list.size());
		assertEquals(main.getString(R.string.main_border_vignetting), UndoRedo.list.get(2).function);
	}

	@Test
	public void resetAsksThenReloadsAtTheLoadedSize() throws Exception {
		Activity_Main main = twoEdits();
		assertEquals(300, PictureController.width);
		resetAndOk(main);
		// Reset reloads the file at its loaded 400 width and empties the history.
		assertEquals(400, PictureController.width);
		assertEquals(0, UndoRedo.list.size());
		// The green mark at (0, 0) of the source is back, untouched by either edit.
		assertEquals(Color.GREEN, Device.shown(main, R.id.main_pic).getPixel(0, 0));
	}

	@Test
	public void resetAfterACropThatKeepsTheWidthBringsBackTheWholePicture() throws Exception {
		Activity_Main main = Device.load(Device.picture(400, 300, Bitmap.CompressFormat.PNG), 0);
		Device.menu(main, R.id.main_button_crop, R.id.main_crop_crop);
		Activity crop = Device.next(main);
		// Gives the crop screen's delayed handlers time to set up the crop rectangle before it is
		// read.
		Device.wait(1000);
		CropViewController view = (CropViewController) crop.findViewById(R.id.crop_view);
		RectF r = view.getRect();
		// Dragging the side edges past the view keeps the full width, and moving the top edge down
		// 40 shortens the height.
		Device.drag(view, r.left, r.centerY(), -100, r.centerY());
		Device.drag(view, r.right, r.centerY(), view.getWidth() + 100, r.centerY());
		Device.drag(view, r.centerX(), r.top, r.centerX(), r.top + 40);
		crop.findViewById(R.id.button_apply).performClick();
		main = Device.next(crop);
		assertEquals(400, PictureController.width);
		assertTrue(PictureController.height < 300);

		resetAndOk(main);
		// Reset brings back the full 300 height even though the crop kept the width at 400.
		assertEquals(400, PictureController.width);
		assertEquals(300, PictureController.height);
	}

	@Test
	public void aSharedPictureStartsWithAnEmptyHistory() throws Exception {
		twoEdits();
		Activity_Main main = Device.load(Device.picture(200, 300, Bitmap.CompressFormat.PNG), 0);
		// Sharing a new picture clears the earlier history, so undo has nothing to take back and
		// the 200-wide picture stays.
		assertEquals(0, UndoRedo.list.size());
		main.findViewById(R.id.main_undo).performClick();
		assertEquals(200, Device.shown(main, R.id.main_pic).getWidth());
	}

	private static File[] saved(String folder) {
		File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
		// listFiles gives null when the folder is missing, which counts here as no saved files.
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveWritesWhatTheUserSeesAndAsksForAReviewAtTheThird() throws Exception {
		Activity_Main main = twoEdits();
		// Undoes the turn so the save must write the 400-wide picture the user sees, not the
		// 300-wide last step.
		main.findViewById(R.id.main_undo).performClick();
		int rows = FakeMediaStore.rows.size();
		Device.menu(main, R.id.main_button_save, R.id.main_save_save);
		assertEquals(View.VISIBLE, main.findViewById(R.id.save_layout).getVisibility());
		// The saving notice stays up until its delayed handler hides it within 3000 ms.
		Device.wait(3000);
		assertEquals(View.GONE, main.findViewById(R.id.save_layout).getVisibility());

		File[] files = saved("Awesome Miniature");
		assertEquals(1, files.length);
		Bitmap jpeg = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(400, jpeg.getWidth());
		// Each save adds one row to the store.
		assertEquals(rows + 1, FakeMediaStore.rows.size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		for (int i = 0; i < 2; i++) {
			Device.menu(main, R.id.main_button_save, R.id.main_save_save);
			Device.wait(3000);
		}
		// The review request shows on the third save and not on the first.
		assertEquals(main.getString(R.string.main_review_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareSavesThenOffersOtherAppsOnly() throws Exception {
		installApp(Intent.ACTION_SEND, "image/jpeg", "com.example.mail");
		// The chooser should offer the mail app and leave out this second package.
		installApp(Intent.ACTION_SEND, "image/jpeg", "com.privodex.tiltshift");
		Activity_Main main = Device.load(Device.picture(400, 300, Bitmap.CompressFormat.PNG), 0);
		Device.menu(main, R.id.main_button_save, R.id.main_save_share);
		Device.wait(3000);
		assertEquals(1, saved("Awesome Miniature").length);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", target.getPackage());
		// No extra intents are offered besides the single target.
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		assertNotNull(target.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aShareWhoseFolderCannotBeMadeSaysSoAndSendsNothing() throws Exception {
		installApp(Intent.ACTION_SEND, "image/jpeg", "com.example.mail");
		// A plain file with the folder's name blocks the folder from being made.
		new File(Environment.getExternalStorageDirectory(), "Awesome Miniature").createNewFile();
		Activity_Main main = Device.load(Device.picture(400, 300, Bitmap.CompressFormat.PNG), 0);
		int rows = FakeMediaStore.rows.size();
		Device.menu(main, R.id.main_button_save, R.id.main_save_share);
		assertEquals(main.getString(R.string.main_save_fail), ((TextView) main.findViewById(R.id.save_text)).getText().toString());
		Device.wait(3000);
		assertEquals(View.GONE, main.findViewById(R.id.save_layout).getVisibility());
		// The failed share adds no store row and starts no chooser.
		assertEquals(rows, FakeMediaStore.rows.size());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void settingsKeepTheFolderAndOpenTheirPages() throws Exception {
		Activity_Main main = launch();
		Device.press(main.findViewById(R.id.main_camera_setting));
		Activity_Main_Setting setting = Device.next(main);
		ListView list = (ListView) setting.findViewById(R.id.setting_listview);
		list.performItemClick(null, 0, 0);
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 opens the folder choice, and its second entry picks the camera folder, which the
		// save at the end uses.
		shadowOf(folders).clickOnItem(1);
		String[] pages = { "vnd.youtube:zD1tx1oD9i0", "https://www.facebook.com/AwesomeMini", "http://www.examplestudio.example",
				"market://search?q=ExampleStudio&c=apps" };
		for (int i = 0; i < 4; i++) {
			// Items 1 to 4 each start a view of their own page, in the order of pages.
			list.performItemClick(null, i + 1, i + 1);
			assertEquals(pages[i], shadowOf(setting).getNextStartedActivity().getDataString());
		}
		setting.onBackPressed();
		assertEquals(Activity_Main.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		main = Device.load(Device.picture(400, 300, Bitmap.CompressFormat.PNG), 0);
		Device.menu(main, R.id.main_button_save, R.id.main_save_save);
		Device.wait(3000);
		// The folder choice outlives the settings screen: a later save lands in the camera folder
		// only.
		assertEquals(1, saved("DCIM/Camera").length);
		assertEquals(0, saved("Awesome Miniature").length);
	}

	@Test
	public void manualTellsHowToUseTheMenusAndBackReturns() throws Exception {
		Activity_Main main = launch();
		Device.press(main.findViewById(R.id.main_camera_user));
		Activity_Main_Manual manual = Device.next(main);
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		manual.getWindow().getDecorView().findViewsWithText(found, "Undo, Redo and Reset", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		manual.onBackPressed();
		assertTrue(manual.isFinishing());
		// Back from the manual finishes it and starts the main screen again.
		assertEquals(Activity_Main.class.getName(), shadowOf(manual).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		Activity_Main main = launch();
		main.onBackPressed();
		assertEquals(main.getString(R.string.alert_exit), ShadowToast.getTextOfLatestToast());
		// Past the three-second window, the next press only warns again; a press right after it
		// exits.
		Device.wait(3100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
