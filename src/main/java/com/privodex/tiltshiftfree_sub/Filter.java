/*
 * Applies a filter recipe by walking a list of steps in order and calling the matching static
 * Juliet routine for each, with the image size. Each list entry is an Object array whose element 0
 * is a Short step code equal to one of the constants below, followed by that step's Float or
 * Integer parameters. setSize must run before process, because it sets the width and height passed
 * to every call and the blur strength used by the blur-based steps. Curve steps take their data
 * from a FilterCurveIndex looked up by filterName instead of from the list.
 */
package com.privodex.tiltshiftfree_sub;

import com.privodex.tiltshiftfree.Juliet;

import java.util.ArrayList;

public class Filter {

	/**
	 * Elements are cast to the exact boxed type each step expects; a wrong type throws
	 * ClassCastException.
	 */
	private ArrayList<Object[]> function;
	private FilterCurveIndex filterCurve;
	public String filterName;
	public int filterID;
	
	public int width, height;
	private int blurStrong;
	
	/**
	 * Step codes matched against element 0 of each list entry.
	 */
	public final short Gray = 0;
	public final short WB = 1;
	public final short Tint = 2;
	public final short ConBright = 3;
	public final short HueSat = 4;
	public final short Selective = 5;
	public final short Histogram = 6;
	public final short Curve = 7;
	public final short Vignetting = 8;
	public final short Blur = 9;
	public final short Outfocus = 10;
	public final short Miniature = 11;
	public final short HighPass = 12;
	public final short HDR = 13;
	public final short ColorDodge = 14;
	public final short Invert = 15;
	public final short Exclusion = 16;
	public final short Colorize = 17;
	public final short Overlay_Texture = 18;
	public final short Overlay_RGB = 19;
	public final short Overlay_Self = 20;
	public final short Screen_Texture = 21;
	public final short Screen_RGB = 22;
	public final short MakeUp = 23;
	
	public Filter(String filterN, int filterID, ArrayList<Object[]> list){
		this.filterCurve = new FilterCurveIndex();
		this.filterName = filterN;
		this.filterID = filterID;
		this.function = list;
	}

	/**
	 * Blur strength is the longer side divided (in int math) by 70 below 600, otherwise by 50:
	 * 1080 × 1920 gives 38, and 400 × 300 gives 5.
	 */
	public void setSize(int w, int h){
		this.width = w;
		this.height = h;
		blurStrong = (width > height ? width : height);
		if(blurStrong < 600)
			blurStrong /= 70;
		else
			blurStrong /= 50;
	}
	
	public void process(){
		
		for(int i=0; i<function.size(); i++){
			// Unboxing the code throws NullPointerException if element 0 is null.
			switch((Short)function.get(i)[0]){
			case Gray :
				Juliet.setGrayScaleAllIndex(width, height);
				break;
				
			case WB : 
				Juliet.setWhiteBalanceAllIndex((Float)function.get(i)[1], width, height);
				break;
				
			case Tint : 
				Juliet.setTintAllIndex((Float)function.get(i)[1], width, height);
				break;
				
			case ConBright : 
				Juliet.setContrastBrightnessAllIndex((Integer)function.get(i)[1], (Float)function.get(i)[2], width, height);
				break;
				
			case HueSat : 
				Juliet.setHueSaturationAllIndex((Float)function.get(i)[1], (Float)function.get(i)[2], width, height);
				break;
				
			case Selective : 
				
				// Element 1 picks one of three preset pairs (0, 1 or 2); any other value applies
				// nothing.
				if((Integer)function.get(i)[1] == 0)
					Juliet.setSelectiveColorAllIndex(0.9f, 0.5f, width, height);
				else if((Integer)function.get(i)[1] == 1)
					Juliet.setSelectiveColorAllIndex(0.32f, 0.40f, width, height);
				else if((Integer)function.get(i)[1] == 2)
					Juliet.setSelectiveColorAllIndex(0.6f, 0.42f, width, height);
				
				break;
				
			case Histogram : 
				// Reads elements 2 to 4; element 1 is not read for this step.
				Juliet.setHistogramWithPercentAllIndex((Integer)function.get(i)[2], (Integer)function.get(i)[3], (Integer)function.get(i)[4], width, height);
				break;
				
			case Curve : 
				// The curve is loaded, applied and reset inside one step, so each Curve entry
				// starts clean.
				filterCurve.setFilterCurve(this.filterName);
				filterCurve.process(width, height);
				filterCurve.reset();
				break;
				
			case Vignetting : 
				Juliet.setVignettingWithAlphaAllIndex((Float)function.get(i)[1], width, height);
				break;
				
			case Overlay_Texture : 
				Juliet.setOverlayAllIndex(width, height);
				break;
				
			case Overlay_Self : 
				Juliet.setOverlaySelf(width,height);
				break;
				
			case Colorize : 
				Juliet.setColorizeIndex((Float)function.get(i)[1], width, height);
				break;
				
			case Invert : 
				Juliet.setInvertIndex(width, height);
				break;
				
			case Exclusion : 
				Juliet.setExclusionIndex((Integer)function.get(i)[1], (Integer)function.get(i)[2], (Integer)function.get(i)[3], width, height);
				break;
			
			// The blur-based steps build a stack blur first and remove it after their own calls.
			case MakeUp :
				Juliet.setStackBlurAllIndex(blurStrong, width, height);
				Juliet.setScreenAllIndex(width, height);
				Juliet.removeStackBlur();
				break;
			
			case Blur :
				Juliet.setStackBlurFilter(blurStrong, width, height);
				break;
				
			case Screen_RGB : 
				Juliet.setScreenRGB((Integer)function.get(i)[1], (Integer)function.get(i)[2], (Integer)function.get(i)[3], width, height);
				break;
				
			case Overlay_RGB : 
				Juliet.setOverlayRGB((Integer)function.get(i)[1], (Integer)function.get(i)[2], (Integer)function.get(i)[3], width, height);
				break;
				
			case ColorDodge : 
				Juliet.setStackBlurAllIndex(blurStrong, width, height);
				Juliet.setColorDodgeBlurIndex(width, height);
				Juliet.removeStackBlur();
				break;
				
			case HDR : 
				Juliet.setStackBlurAllIndex(blurStrong, width, height);
				Juliet.setNewHDR(width, height);
				Juliet.setOverlayAllIndex(width, height);
				Juliet.removeStackBlur();
				
				break;
				
			case HighPass :
				Juliet.setStackBlurAllIndex(blurStrong, width, height);
				Juliet.setHighPassAllIndex(width, height);
				Juliet.setOverlayAllIndex(width, height);
				Juliet.removeStackBlur();
				break;
				
			}//end switch(~~~)
		}
	}
}
