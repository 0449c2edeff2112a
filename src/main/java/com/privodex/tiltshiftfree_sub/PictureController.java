/*
 * Keeps the current picture's state in static fields shared across the app, and derives sizes from
 * it. These sizes are an orientation type, a preview capped at 640 on its long side, a thumbnail,
 * and a list of export sizes. setPreviewSize reads viewType, so setPictureType must run before it,
 * as sizeChange and setResizeBitmap do. setResizeBitmap loads a decoded bitmap into Juliet at full
 * and preview size, and first rotates it through Juliet when degree is nonzero.
 */
package com.privodex.tiltshiftfree_sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.privodex.tiltshiftfree.Juliet;

import java.util.ArrayList;

public class PictureController {

	public static String path;
	public static long id = 0;
	public static boolean isAllow = false;
	public static boolean hasBitmap = false;
	public static Intent market_intent;
	
	public static int preview_width = 0;
	public static int preview_height = 0;
	public static int densityDPI = 0;
	public static int thumb_w = 0;
	public static int thumb_h = 0;
	public static int width = 0;
	public static int height = 0;
	public static boolean isSameSize = false;
	/**
	 * 0 matches none of WIDTH, HEIGHT or SQUARE. It stays 0 until setPictureType runs, and
	 * resetPictureInfo sets it back to 0.
	 */
	public static int viewType = 0;
	public static int degree = 0;
	public static Uri pictureURI;
	
	public static final int WIDTH = 1;
	public static final int HEIGHT = 2;
	public static final int SQUARE = 3;
	
	/**
	 * getOriginalSize changes these options on every call, so later decodes that share them see
	 * its settings.
	 */
	public static BitmapFactory.Options options = new BitmapFactory.Options();
	
	public static int compare_width = 0;
	public static int compare_height = 0;
	
	public static int reset_width = 0;
	public static int reset_height = 0;
	
    public static int save_count = 0;
	public static int flurry_filter_count = 0;
	public static int flurry_undo_count = 0;
	public static int flurry_redo_count = 0;
	
	
	/**
	 * Reads only the dimensions first. inJustDecodeBounds is then cleared so that later decodes
	 * through the shared options return pixels. A file that is missing or can't be decoded gives
	 * sizes of -1 without throwing, and reports failure.
	 */
	public static boolean getOriginalSize()
	{
		boolean isSize = true;
		
		try
		{
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(path, options);
			
			width = options.outWidth;
			height = options.outHeight;
			if(width <= 0 || height <= 0)
				isSize = false;
			
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// This still runs when the decode fails. For example, sizes of -1 by -1 are equal, so
			// viewType becomes SQUARE.
			setPictureType(width, height);
		} 
		catch (Exception e)
		{
			Log.e("test", "size \ud68d\ub4dd \uc2e4\ud328");
			isSize = false;
		}
		
		return isSize;
	}

	public static void setPictureType(int width,int height)
	{
		if(width > height)
			viewType = WIDTH;
		else if(height > width)
			viewType = HEIGHT;
		else
			viewType =SQUARE;
	}

	public static void setPreviewSize(int width,int height)
	{
		// When both sides are under 640, the preview keeps the full size. Otherwise the long side
		// is scaled to 640; for example, 4000x3000 with WIDTH gives a gap of 0.16 and a 640x480
		// preview. SQUARE takes the height branch.
		if(width<640 && height<640)
		{
			PictureController.preview_width = width;
			PictureController.preview_height = height;
			isSameSize = true;
		}
		else
		{
			if(viewType == WIDTH)
			{
				float gap = (float)640/(float)width;
				PictureController.preview_width = 640;
				PictureController.preview_height = (int)(height*gap);
			}
			else
			{
				float gap = (float)640/(float)height;
				PictureController.preview_width = (int)(width*gap);
				PictureController.preview_height = 640;
			}
			isSameSize = false;
		}
	}

	/**
	 * The thumbnail's short side is fixed at 128 and its long side is scaled. For example, a
	 * 640x480 preview with WIDTH gives a ratio of 1.333, so the thumbnail is 170x128. A square
	 * preview becomes 128x128. A preview that is already below 128 on the checked side is kept as
	 * it is.
	 */
	public static void setThumbnailSize()
	{
		if(viewType == WIDTH)
		{
			if(preview_width<128)
			{
				thumb_w = preview_width;
				thumb_h = preview_height;
			}
			else
			{
				
				float ratio = (float)preview_width/(float)preview_height;
				thumb_w = (int)(128*ratio);
				thumb_h = 128;
			}
		}
	    else if(viewType == HEIGHT)
	    {
	    	if(preview_height<128)
			{
				thumb_w = preview_width;
				thumb_h = preview_height;
			}
	    	else
			{
				float ratio = (float)preview_height/(float)preview_width;
				thumb_w = 128;
				thumb_h = (int)(128*ratio);
			}
	    }
	    else
	    {
	    	if(preview_width<128 && preview_height<128)
			{
				thumb_w = preview_width;
				thumb_h = preview_height;
			}
			else
			{
				thumb_w = 128;
				thumb_h = 128;
			}
	    }
		
	}


	
	/**
	 * The order matters: viewType is set first, because setPreviewSize reads it, and
	 * setThumbnailSize reads the preview size set just before it.
	 */
	public static void sizeChange(int w,int h)
	{
		setPictureType(w, h);
		width = w;
		height = h;
		setPreviewSize(w, h);
		setThumbnailSize();
	}

	/**
	 * For example, 4000x3000 exceeds 5,120,000 pixels, so it is halved to 2000x1500 and standard
	 * becomes 2000. That yields 640x480, 1024x768 and 2000x1500. On API 15 and above, standard is
	 * doubled back to 4000, which adds 2560x1920.
	 */
	public static ArrayList<Point> getSizeList()
	{
		ArrayList<Point> size = new ArrayList<Point>();
		
		int temp_width = width;
		int temp_height = height;

		boolean isBig = false;
		if(width*height>5120000)
		{
			temp_width /= 2;
			temp_height /= 2;
			isBig = true;
		}

		int standard = 0;
		if(viewType == WIDTH)
			standard = temp_width;
		else
			standard = temp_height;
		
		
		if(standard >= 640)
		{
			if(viewType == WIDTH)
			{
				float ratio = (float)640/(float)temp_width;
				size.add(new Point(640,(int)(temp_height*ratio)));
			}
			else
			{
				float ratio = (float)640/(float)temp_height;
				size.add(new Point((int)(temp_width*ratio),640));
			}
		}
		else
		{
			size.add(new Point(temp_width,temp_height));
		}

		if(standard >= 1024)
		{
			if(viewType == WIDTH)
			{
				float ratio = (float)1024/(float)temp_width;
				size.add(new Point(1024,(int)(temp_height*ratio)));
			}
			else
			{
				float ratio = (float)1024/(float)temp_height;
				size.add(new Point((int)(temp_width*ratio),1024));
			}
		}
		else if(standard> 640 && standard<1024)
		{
			size.add(new Point(temp_width,temp_height));
		}

		if(standard >= 2048)
		{
			if(viewType == WIDTH)
			{
				float ratio = (float)2048/(float)temp_width;
				size.add(new Point(2048,(int)(temp_height*ratio)));
			}
			else
			{
				float ratio = (float)2048/(float)temp_height;
				size.add(new Point((int)(temp_width*ratio),2048));
			}
		}
		else if(standard> 1024 && standard<2048)
		{
			size.add(new Point(temp_width,temp_height));
		}

		// The 2560 option scales the unhalved width and height. This is why standard is doubled
		// again when the picture was halved.
		if(Build.VERSION.SDK_INT >= 15)
		{
			if(isBig)
				standard *= 2;
			
			if(standard >= 2560)
			{
				if(viewType == WIDTH)
				{
					float ratio = (float)2560/(float)width;
					size.add(new Point(2560,(int)(height*ratio)));
				}
				else
				{
					float ratio = (float)2560/(float)height;
					size.add(new Point((int)(width*ratio),2560));
				}
			}
			else if(standard> 2048 && standard<2560)
			{
				size.add(new Point(width,height));
			}
		}

		return size;
	}
	
	public static void setResizeBitmap(boolean isReset,Bitmap bitmap)
    {
	    // With isReset, the stored size reverts to reset_width and reset_height first. A width
	    // mismatch then means the bitmap is not at the stored size.
	    if(isReset)
	    {
	    	PictureController.width = PictureController.reset_width;
	    	PictureController.height = PictureController.reset_height;
	    }
	    // Every branch recycles the bitmap it ends up holding, so the caller must not use the
	    // bitmap after this call. When degree is nonzero, that bitmap is the rotated copy from
	    // setBasicInfo.
	    if(bitmap.getWidth() != PictureController.width)
	    {
			setPictureType(PictureController.width, PictureController.height);
			setPreviewSize(PictureController.width, PictureController.height);
			setThumbnailSize();
			Juliet.removeAllIndex();
			if(PictureController.degree != 0)
			{
				bitmap = setBasicInfo(bitmap);
				Juliet.setResizeBilinearIndex(false, PictureController.width,PictureController.height, bitmap);
				Juliet.setResizeBilinearIndex(true, PictureController.preview_width,PictureController.preview_height, bitmap);
			}
			else
			{
				Juliet.setResizeBilinearIndex(false, PictureController.width,PictureController.height, bitmap);
				Juliet.setResizeBilinearIndex(true, PictureController.preview_width,PictureController.preview_height, bitmap);
			}
			bitmap.recycle();
		}
	    else
	    {
	    	Juliet.removeAllIndex();
	    	setPictureType(PictureController.width, PictureController.height);
	    	setPreviewSize(PictureController.width, PictureController.height);
	    	setThumbnailSize();
	    	
	    	// When the preview needs no downscaling, the same bitmap is loaded as both the
	    	// original and the preview, instead of being resampled.
	    	if(PictureController.preview_width == PictureController.width)
	    	{
	    		if(PictureController.degree == 0)
	    		{
			    	Juliet.setOriginalIndex(bitmap);
			    	Juliet.setPreviewIndex(bitmap);
			    }
				else
				{
					bitmap = setBasicInfo(bitmap);
					
			    	Juliet.setOriginalIndex(bitmap);
			    	Juliet.setPreviewIndex(bitmap);
				}
			}
			else
			{
				if(degree == 0)
				{
					Juliet.setOriginalIndex(bitmap);
					Juliet.setResizeBilinearIndex(true, PictureController.preview_width,PictureController.preview_height, bitmap);
				}
				else
				{
					bitmap = setBasicInfo(bitmap);
					
					Juliet.setOriginalIndex(bitmap);
					Juliet.setResizeBilinearIndex(true, PictureController.preview_width,PictureController.preview_height, bitmap);
				}
			
			}
			bitmap.recycle();
	    }
    }

	/**
	 * Loads the bitmap into Juliet and rotates it there. For 90 and 270, it swaps the stored width
	 * and height through sizeChange. It then recycles the input, copies the rotated pixels into a
	 * new ARGB_8888 bitmap, and clears Juliet's indices. When degree is 0, it returns null.
	 */
	private static Bitmap setBasicInfo(Bitmap bitmap)
	{
		int w,h;
		Bitmap buffer = null;

		if(PictureController.degree != 0)
		{
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			
			Juliet.setOriginalIndex(bitmap);
			Juliet.changeBitmapIndex();

			if(PictureController.degree == 90)
			{
				Juliet.rotate90Index(w, h);

				// For example, a stored size of 4000x3000 at 90 degrees becomes 3000x4000, with
				// viewType HEIGHT and a 480x640 preview.
				setPictureType(PictureController.height, PictureController.width);
				sizeChange(PictureController.height, PictureController.width);

				// The buffer's sides are swapped from the input for 90 and 270, while 180 keeps
				// them, so that the buffer matches the rotated pixels.
				w = bitmap.getHeight();
				h = bitmap.getWidth();
			}
			else if(PictureController.degree == 180)
			{
				Juliet.rotate180Index(w, h);

				setPictureType(PictureController.width, PictureController.height);
				sizeChange(PictureController.width, PictureController.height);
			}
			else if(PictureController.degree == 270)
			{
				Juliet.rotate270Index(w, h);

				setPictureType(PictureController.height, PictureController.width);
				sizeChange(PictureController.height, PictureController.width);

				w = bitmap.getHeight();
				h = bitmap.getWidth();
			}
			
			bitmap.recycle();
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			Juliet.getPreviewIndex(w, h, buffer);
			
			// The indices are cleared here because the caller loads the returned bitmap into
			// Juliet again.
			Juliet.removeAllIndex();
		}
		
		return buffer;
	}
    
	
	
	/**
	 * Only the exact strings "0", "90", "180" and "270" are matched. Any other non-null string,
	 * such as "45", leaves degree unchanged, while null sets it to 0.
	 */
	public static void setPictureDegree(String ori)
	{
		if(ori != null)
		{
			if(ori.equals("0"))
				degree = 0;
			else if(ori.equals("90"))
				degree = 90;
			else if(ori.equals("180"))
				degree = 180;
			else if(ori.equals("270"))
				degree = 270;
		}
		else
			degree = 0;
	}

	/**
	 * Thumbnail sizes, reset sizes, the shared options and the flags are left as they are;
	 * clearAllData is what clears the flags.
	 */
	public static void resetPictureInfo()
	{
		PictureController.pictureURI = null;
		PictureController.path = null;
		PictureController.id = 0;
		PictureController.width = 0;
		PictureController.height = 0;
		PictureController.preview_width = 0;
		PictureController.preview_height = 0;
		PictureController.degree = 0;
		PictureController.viewType = 0;
	}
	//Resource를 String으로 바꾼다.
	public static String getResourceName(String packageName,String resourceName)
	 {
	  //drawable id는 실제 리소스파일 명으로 바꿈
	  String name = resourceName.replaceAll(packageName+":drawable/", "");
	  // replaceAll treats its pattern as a regular expression, so a dot in packageName matches
	  // any character. For example, "pkg:drawable/icon" becomes "icon".
	  name = name.replaceAll(packageName+":id/", "");
	  return name;
	 }

	/**
	 * Sizes, path and degree are kept; resetPictureInfo is what clears those.
	 */
	public static void clearAllData()
	{
		isAllow = false;
		hasBitmap = false;
		isSameSize = false;
		Juliet.removeAllIndex();
	}
	
	

	
}
