/*
 * Builds Intents for picking an image from the external media store or capturing one with a camera
 * app. For a capture, it first checks that some activity handles the capture action. On Samsung
 * devices that camera_Exception flags, it requests return-data. Otherwise it inserts a new
 * MediaStore row, passes that row's Uri as EXTRA_OUTPUT, and stores the Uri in
 * PictureController.pictureURI.
 */
package com.privodex.tiltshiftfree_sub;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.List;

public class Intent_function {


	private Context context;

	public Intent_function(Context context)
	{
		this.context = context;
	}
	public final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public static final int REQ_IMAGE_SELECT = 1231;
	public static final int REQ_TAKE_PICTURE = 1232;

	public Intent load_gallery()
	{
		Intent intent_gallery = new Intent(Intent.ACTION_PICK, STORAGE_URI);
		intent_gallery.setType("image/*");

		return intent_gallery;

	}
	
	public Intent load_camera()
	{
		// The method stays null, and returns null, when no activity matches the capture action, so
		// a caller has to check for null before starting it.
		Intent intent_camera = null;
		ContentValues values;

		PackageManager pm = context.getPackageManager();//패키지 매니저를 통해
		Intent aIntent = new Intent("android.media.action.IMAGE_CAPTURE");//앱에서 카메라 활동을 할수 있는지 확인
		//해당 엑티비티가 실행 가능한지
		List<ResolveInfo> camera_list = pm.queryIntentActivities(aIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (camera_list.size() > 0)
		{
			if(camera_Exception())
			{
				intent_camera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				intent_camera.putExtra("return-data",true);
			}

			else
			{
				// The name is the current time in milliseconds plus ".jpg"; for example,
				// 1234567890123 gives "1234567890123.jpg".
				String url = System.currentTimeMillis() + ".jpg";

				values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, url);
				values.put(MediaStore.Images.Media.DISPLAY_NAME, url);

				// ContentResolver.insert can return null. In that case, null is both stored and
				// passed on as the output Uri.
				PictureController.pictureURI = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent_camera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
						PictureController.pictureURI);
			}
		}
		
		return intent_camera;
	}
	/**
	 * Both checks use case-sensitive equals, so the manufacturer must be exactly "samsung" for
	 * this to return true.
	 */
	public boolean camera_Exception()
	{
		boolean isSamsungProblem = false;
		// Samsung devices other than maguro and crespo use the return-data capture path
		if(Build.MANUFACTURER.equals("samsung"))
		{
			if ((!Build.DEVICE.equals("maguro") && !Build.DEVICE.equals("crespo")))
				isSamsungProblem = true;
		}

		return isSamsungProblem;
	}
}
