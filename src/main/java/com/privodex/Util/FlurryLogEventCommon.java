/*
 * Wraps the Flurry analytics agent: a session is opened and closed for a Context, and each event
 * is sent under a category name with a map of key/value strings. Both logging overloads also pass
 * a summary of what was sent to Util.setLogMessage. The two enums list category and key names,
 * while the methods themselves take plain strings.
 */
package com.privodex.Util;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogEventCommon
{
    private static final String TAG = "FlurryLogEventCommon";
	//MyLog// 로그 출력 여부
	private static final boolean isLogMsgOn = false;
	
	
	public enum FlurryKey
	{
		CameraMenuValue,
		SizeValue,
		MainMenuValue,
		SaveMenuValue,
		ResetValue,
		RotateValue,
		CropValue,
		FilterValue,
		BlurValue,
		ColorValue,
		VignettingValue,
		BorderValue,
		RedoMaxValue,
		FilterCountValue,
		UndoCountValue,
		RedoCountValue,
		BuyPro,
	}
	
	public enum FlurryCategory
	{
		Market,
		CameraMenu,
		PictureSize,
		MainMenu,
		SaveMenu,
		Reset,
		Rotate,
		Crop,
		Filter,
		Blur,
		Color,
		Vignetting,
		Border,
		RedoMax,
		FilterCount,
		UndoCount,
		RedoCount,
		BuyPro,
	}
	
	
	public static void startFlurrySession( Context context )
	{
		//Flurry : Init
		FlurryAgent.onStartSession( context, "YOUR_FLURRY_API_KEY" );
	}
	
	
	
	public static void endFlurrySession( Context context )
	{
		//Flurry : End
		FlurryAgent.onEndSession( context );
	}
	
	
	
	public static void logEventFlurryData( String category_key, String flurry_key, String flurry_value )
	{
		// A fresh map is built per call, so each event carries exactly one key/value pair.
		Map<String, String> flurry_values = new HashMap<String, String>();
	    flurry_values.put( flurry_key, flurry_value );
	    
	    //Flurry
		FlurryAgent.logEvent( category_key, flurry_values );
		
		// With isLogMsgOn fixed to false, setLogMessage returns without printing anything.
		Util.setLogMessage( isLogMsgOn, Log.INFO, TAG, category_key + " / values : " + flurry_values.toString() );
	}
	
	
	
	public static void logEventFlurryData( String category_key, Map<String, String> flurry_values )
	{
		// Copying the caller's map means later changes to it cannot alter what was passed to
		// Flurry; a null map makes the HashMap copy constructor throw before anything is sent.
		Map<String, String> sendItem = new HashMap<String, String>( flurry_values );
		
	    
	    //Flurry
		FlurryAgent.logEvent( category_key, sendItem );
		
		Util.setLogMessage( isLogMsgOn, Log.INFO, TAG, category_key + " / values : " + sendItem.toString() );
	}
	
}
