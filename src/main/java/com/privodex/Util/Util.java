/*
 * Static helpers used across the app: unit conversion between pixels, dip and sp from the display
 * metrics, thumbnail sizing, and small device, storage and image checks. setLogMessage is the
 * shared logging gate that other classes call with their own on/off flag. setAdView picks one of
 * two ad SDKs by the device language and adds the given view to the activity's ad_layer container.
 */
package com.privodex.Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privodex.tiltshiftfree.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.adlantis.android.AdlantisView;

public class Util
{
	//==============================================================================================================
	// Touch Listener
		// 화면 전체를 커버하는 레이아웃의 경우 해당 객체가 자식 객체의 입력을 받지 않도록 설정하기 위한 터치리스너
	//==============================================================================================================
	
	public static View.OnTouchListener none_listener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			// Returning true consumes every touch event, so views underneath or inside a
			// full-screen layout using this listener get no input.
			return true;
		}
	};
	
	
	
	//==============================================================================================================
	// Change Point
		// dip를 pixel로 변환해서 리턴해주는 함수
	//==============================================================================================================
	
	public static float changeDipToPixels(	Context context, int dpValue	)	// ( 해당 context, dip로 표시된 값 )
	{
		// applyDimension multiplies by the display density, e.g. 10 dip at density 2.0 gives 20.0
		// px.
		float pixel = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()	);
		
		return pixel;
	}
	
	
	
	//==============================================================================================================
	// Change Point
		// pixel을 dip으로 변환해서 리턴해주는 함수
	//==============================================================================================================
	
	public static float changePixelToDip( Context context, float pixels )
	{
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		float dip_unit = 160f;
		// Dividing densityDpi by the 160 dpi baseline gives the scale, e.g. 320 dpi gives 2.0, so
		// 30 px becomes 15 dip.
		float scale = metrics.densityDpi / dip_unit;	// 해상도별 스케일 값 (1.5, 2.0, 3.0)
		
		float dip = pixels / scale;
    	
		return dip;
	}

	
	//픽셀을 sp로
	public static float changePixelsToSp( Context context, Float pixels )
	{
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    // scaledDensity includes the user's font scale, so with density 2.0 and default font size
	    // 28 px gives 14; a null pixels value throws when unboxed.
	    float dps = pixels / scaledDensity;
	    return dps;
	}
	
	
	
	//==============================================================================================================
	// Layout Size
		// 썸네일 리스트 길이에 따라 썸네일 정사각형 변의 길이를 구하는 함수
	//==============================================================================================================
	
	public static int getLayoutThumbnailSize( Context context, int layout_width, float show_thumbnail_count, int padding_dip, int layout_margin_dip )
	{
		int layout_thumbnail_size = 0;
		
		float thumbnail_padding = Util.changeDipToPixels( context, padding_dip );
		float layout_margin = Util.changeDipToPixels( context, layout_margin_dip );
		
		// The width minus padding gaps on both sides of every thumbnail (count + 1 gaps) and two
		// outer margins is split evenly and truncated to int, e.g. width 720, count 4, padding 16
		// px, margin 20 px gives (720 - 80 - 40) / 4 = 150; a count of zero makes the float
		// division infinite or NaN before the cast.
		layout_thumbnail_size = 	(int)(	( layout_width - ( thumbnail_padding * ( show_thumbnail_count + 1) ) - ( layout_margin * 2 ) ) / show_thumbnail_count	);
		
		return layout_thumbnail_size;
	}
	
	
	public static float getDensity( Context context )
	{
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		float density = metrics.density;
		
		return  density;
	}
	
	
	//==============================================================================================================
	// Array Check
		// 정수 배열내에 특정 숫자가 있는지 확인하는 함수
	//==============================================================================================================
	
	public static boolean arrayContainsNum( ArrayList<Integer> dst_array, int dst_num )	// dst_array : 조사하려는 배열, dst_num : 확인하려는 숫자
	{
		for(	int i = 0; i < dst_array.size(); i++	)
		{
			// Each Integer element is unboxed for the comparison, so a null entry throws
			// NullPointerException; an empty list returns false.
			if(	dst_num == dst_array.get( i )	)
			{
				return true;
			}
		}
		
		return false;
	}
	
	//==============================================================================================================
	// SD Check
		// SD 카드 확인
	//==============================================================================================================
	
	public static boolean CheckSDCardState() {
		// 외부 SD카드가 마운트 되어 있지 않으면 사용할수 없다.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
			return true;
		} else {
			return false;
		}
	}
	
	//==============================================================================================================
	// model check
	//==============================================================================================================
	public static boolean isKindleFire()
	{
		
		// True only when the manufacturer string matches and the model is either the exact name or
		// starts with "KF"; the comparisons are case-sensitive.
		return Build.MANUFACTURER.equals("Amazon") && 
	           (Build.MODEL.equals("Kindle Fire") || 
	            Build.MODEL.startsWith("KF"));
		
	}
	
	//==============================================================================================================
	// Check Log Message
		// 디버깅 적용에 따른 로그 출력 (i, d, e, w)
	//==============================================================================================================
	public static void setLogMessage ( boolean isDebug, int type, String tag, String message ) {
		// When the flag is false nothing is logged; type values other than INFO, DEBUG, ERROR and
		// WARN (such as VERBOSE) are silently ignored.
		if ( isDebug ) {
			if ( type == Log.INFO ) {
				Log.i(tag, message);
			} else if ( type == Log.DEBUG ) {
				Log.d(tag, message);
			} else if ( type == Log.ERROR ) {
				Log.e(tag, message);
			} else if ( type == Log.WARN ) {
				Log.w(tag, message);
			}
		}
	}
	
	//==============================================================================================================
	// Check Device Exception Stamp Child
		// Stamp page에서 미 처리 디바이스 예외사항
	//==============================================================================================================
	
	public static boolean checkDeviceExceptionStampChild(){
		// Both the manufacturer and the device code must match exactly for true.
		if ( Build.MANUFACTURER.equals("samsung") && Build.DEVICE.equals("maguro")){
			return true;
		} else {
			return false;
		}
	}
	
	
	
	//==============================================================================================================
	// get Exif orientation
		// Image Orientation 값을 구함
	//==============================================================================================================
	public static int getOrientationFromExif(String imagePath) {
		// Stays 0 for normal, flipped or transposed orientations, for a missing tag, and when the
		// file cannot be read.
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			
			// A missing orientation tag is read as ORIENTATION_NORMAL, which falls through the
			// switch to 0.
			int orientationConstant = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientationConstant) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
			}
		} catch (IOException e) {
			Log.e("test", "Error get exif data");
		}
		
		return orientation;
	}
	
	public static void setAdView(Activity activity, View adView) {
		
		// A null adView makes the call a no-op, so no container lookup happens.
		if(adView != null) {
		    Locale current = activity.getResources().getConfiguration().locale;
		    String strLanguage = current.getLanguage();
			
			// The activity's current layout must contain R.id.ad_layer, otherwise findViewById
			// returns null and addView below throws.
			final RelativeLayout ad_layer = (RelativeLayout)activity.findViewById(R.id.ad_layer);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		    
			
			// Locale.JAPANESE.toString() is "ja", the same form getLanguage returns, so only
			// Japanese-language devices take this branch; the caller must pass an AdlantisView
			// here and an AdView otherwise, or the cast throws ClassCastException.
			if(strLanguage.equals(Locale.JAPANESE.toString())) {
				AdlantisView adlantis = (AdlantisView) adView;
				adlantis.setLayoutParams(lp);
				adlantis.setPublisherID("YOUR_ADLANTIS_PUBLISHER_ID");
				ad_layer.addView(adlantis);
			} else {
				AdView admob = (AdView) adView;
				admob.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
				admob.setAdSize(AdSize.SMART_BANNER);				
				admob.setLayoutParams(lp);
				
				ad_layer.addView(admob);
				// Only this branch builds and loads an ad request, and it does so after the view
				// is attached to the layout.
				AdRequest adRequest = new AdRequest.Builder().build();
				admob.loadAd(adRequest);
			}
		}
		
	}
}
