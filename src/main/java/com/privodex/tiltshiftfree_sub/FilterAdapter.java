/*
 * Builds a fixed catalogue of filter presets. Each preset is a list of steps, and each step is an
 * Object array: element 0 holds one of the short operation codes, and the remaining elements hold
 * that operation's parameters. Small private set* helpers each append one such step. The preset
 * builders call those helpers in order, so a list's step order is the order of the calls. The
 * constructor then gathers eighteen presets into total.
 */
package com.privodex.tiltshiftfree_sub;

import com.privodex.tiltshiftfree.Juliet;

import java.util.ArrayList;

public class FilterAdapter {

	// General
	public final short Gray =0;
	public final short WB =1;
	public final short Tint =2;
	public final short ConBright =3;
	public final short HueSat =4;
	public final short Selective =5;
	public final short Histogram =6;
	public final short Curve =7;
	public final short Vignetting =8;

	public final short Blur =9;
	public final short Outfocus =10;
	public final short Miniature =11;

	public final short HighPass = 12;

	public final short HDR =13;
	public final short ColorDodge =14;
	public final short Invert =15;
	public final short Exclusion =16;

	public final short Colorize = 17;

	public final short Overlay_Texture =18;
	public final short Overlay_RGB =19;
	public final short Overlay_Self =20;
	public final short Screen_Texture =21;
	public final short Screen_RGB =22;
	
	public final short MakeUp =23;

	/**
	 * Each preset pairs a label, a number from 1 to 18 that follows the order of total, and the
	 * step list its builder returns. These initializers run before the constructor body, so every
	 * field is already built when it is added to total.
	 */
	Filter natural = new Filter("Natural", 1,natural());
	Filter vivid = new Filter("Vivid", 2,vivid());
	Filter bnw = new Filter("B&W", 3,bnw());
	Filter sepia = new Filter("Sepia", 4,sepia());
	Filter r_splash = new Filter("R-Splash", 5,red_Splash());
	Filter g_splash = new Filter("G-Splash", 6,green_Splash());
	Filter b_splash = new Filter("B-Splash", 7,blue_Splash());
	Filter lomo = new Filter("Lomo", 8,lomo());
	
	Filter summer = new Filter("Summer", 9,summer());
	Filter morning = new Filter("Morning", 10,morning());
	Filter humming = new Filter("Humming", 11,humming());
	Filter breeze = new Filter("Breeze", 12,breeze());
	Filter rusty = new Filter("Rusty", 13,rusty());
	Filter picnic = new Filter("Picnic", 14,picnic());
	Filter weekend = new Filter("Weekend", 15,weekend());
	Filter butterfly = new Filter("Butterfly", 16,butterfly());
	Filter spring = new Filter("Spring", 17,spring());
	Filter sunny = new Filter("Sunny", 18,sunny());

	/**
	 * Holds the presets in the order the constructor adds them, so index i holds the preset
	 * numbered i + 1.
	 */
	public ArrayList<Filter> total = new ArrayList<Filter>();

	public FilterAdapter()
	{
		total.add(natural);
		total.add(vivid);
		total.add(bnw);
		total.add(sepia);
		total.add(r_splash);
		total.add(g_splash);
		total.add(b_splash);
		total.add(lomo);
		
		total.add(summer);
		total.add(morning);
		total.add(humming);
		total.add(breeze);
		total.add(rusty);
		total.add(picnic);
		total.add(weekend);
		total.add(butterfly);
		total.add(spring);
		total.add(sunny);
	}

	/**
	 * Has a single parameterless Curve step. The summer, morning, humming, breeze and weekend
	 * presets build the same list, so here they differ only in label and number.
	 */
	private ArrayList natural()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	/**
	 * First a contrast of +25 with brightness 0, then a saturation of +50 at hue 0. The int
	 * arguments are widened to float for setHueSaturation.
	 */
	private ArrayList vivid()
	{
		ArrayList totalFilter = new ArrayList();
		setConBright(25,0, totalFilter);
		setHueSaturation(0,50,totalFilter);
		return totalFilter;
	}
	private ArrayList bnw()
	{
		ArrayList totalFilter = new ArrayList();
		setGray(totalFilter);
		return totalFilter;
	}
	/**
	 * Gray comes first and Curve second, so the curve step follows the grayscale step in the list.
	 */
	private ArrayList sepia()
	{
		ArrayList totalFilter = new ArrayList();
		setGray(totalFilter);
		setCurve(totalFilter);
		return totalFilter;
	}
	/**
	 * Each splash preset differs only in the selective value: 0 for R, 1 for G and 2 for B.
	 */
	private ArrayList red_Splash()
	{
		ArrayList totalFilter = new ArrayList();
		setSelectiveColor(0,totalFilter);
		return totalFilter;
	}
	private ArrayList green_Splash()
	{
		ArrayList totalFilter = new ArrayList();
		setSelectiveColor(1,totalFilter);
		return totalFilter;
	}
	private ArrayList blue_Splash()
	{
		ArrayList totalFilter = new ArrayList();
		setSelectiveColor(2,totalFilter);
		return totalFilter;
	}
	/**
	 * A Curve step, then a vignetting step with an amount of 0.5f.
	 */
	private ArrayList lomo()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		setVignetting(0.5f,totalFilter);
		return totalFilter;
	}
	private ArrayList summer()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList morning()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList humming()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList breeze()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	/**
	 * A Curve step, then a hue of 0 and a saturation of -60.
	 */
	private ArrayList rusty()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		setHueSaturation(0,-60,totalFilter);
		return totalFilter;
	}
	/**
	 * Two steps: an overlay colour, then a screen colour. The components are passed as given, and
	 * no range check is made.
	 */
	private ArrayList picnic()
	{
		ArrayList totalFilter = new ArrayList();
		setOverlayRGB(215, 207, 165,totalFilter);
		setScreenRGB(8, 20, 75,totalFilter);
		return totalFilter;
	}
	private ArrayList weekend()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList butterfly()
	{
		ArrayList totalFilter = new ArrayList();
		setOverlayRGB(231, 197, 222,totalFilter);
		setScreenRGB(51, 51, 0,totalFilter);
		return totalFilter;
	}
	private ArrayList spring()
	{
		ArrayList totalFilter = new ArrayList();
		setOverlayRGB(162, 147, 102,totalFilter);
		return totalFilter;
	}
	/**
	 * Three steps: a histogram step that is not automatic, built from percent 100, black 15 and
	 * white 200; then an exclusion colour; then a contrast of +25 with brightness 0.
	 */
	private ArrayList sunny()
	{
		ArrayList totalFilter = new ArrayList();
		setHistogram(false,100,15,200,totalFilter);
		setExclusion(8, 17, 56,totalFilter);
		setConBright(25, 0f,totalFilter);
		return totalFilter;
	}
	private ArrayList cherry()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		
		return totalFilter;
	}
	private ArrayList sunset()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		
		return totalFilter;
	}
	private ArrayList xpro()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		
		return totalFilter;
	}
	private ArrayList filmlook()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList warm()
	{
		ArrayList totalFilter = new ArrayList();
		setExclusion(16, 26, 67,totalFilter);
		
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList retro()
	{
		ArrayList totalFilter = new ArrayList();
		setGray(totalFilter);
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList delta()
	{
		ArrayList totalFilter = new ArrayList();
		setGray(totalFilter);
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList reala()
	{
		ArrayList totalFilter = new ArrayList();
		setOverlaySelf(totalFilter);
		return totalFilter;
	}
	private ArrayList portrait()
	{
		ArrayList totalFilter = new ArrayList();
		setHistogram(false,100,15,200,totalFilter);
		return totalFilter;
	}
	
	private ArrayList bleach_Bypass()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		setHueSaturation(5, -55,totalFilter);
		return totalFilter;
	}
	private ArrayList hollywood1()
	{
		ArrayList totalFilter = new ArrayList();
		setCurve(totalFilter);
		return totalFilter;
	}
	private ArrayList fashion1()
	{
		ArrayList totalFilter = new ArrayList();
		setExclusion(33, 8, 85,totalFilter);
		setConBright(-30, 30f,totalFilter);
		return totalFilter;
	}
	
	
	
	private void setConBright(int con, float bright, ArrayList totalFilter)
	{
		// The short code is boxed as a Short, con as an Integer and bright as a Float. Whatever
		// reads the step must cast each element to those types.
		Object[] value = new Object[3];
		value[0] = ConBright;
		value[1] = con;
		value[2] = bright;
		totalFilter.add(value);
	}
	
	private void setHueSaturation(float hue, float saturation, ArrayList totalFilter)
	{
		// Both values are boxed as Float, even when the caller passes int literals such as 0 and
		// 50.
		Object[] value = new Object[3];
		value[0] = HueSat;
		value[1] = hue;
		value[2] = saturation;
		totalFilter.add(value);
	}
	
	private void setCurve(ArrayList totalFilter)
	{
		// This step is a single-element array, because the step itself carries no curve
		// parameters.
		Object[] value = new Object[1];
		value[0] = Curve;
		totalFilter.add(value);
	}
	
	private void setVignetting(float amount, ArrayList totalFilter)
	{
		// The step is two elements long: the code, then amount boxed as a Float.
		Object[] value = new Object[2];
		value[0] = Vignetting;
		value[1] = amount;
		totalFilter.add(value);
	}
	
	private void setGray(ArrayList totalFilter)
	{
		// The step carries no parameters; the array holds only the Gray code.
		Object[] value = new Object[1];
		value[0] = Gray;
		totalFilter.add(value);
	}
	
	private void setHistogram(boolean isAuto, int percent, int black, int white, ArrayList totalFilter)
	{
		// The step is five elements long. Element 2 is whatever Juliet.getPercentValue returns for
		// percent, black and white, and it is computed once when the preset is built. The raw
		// black and white follow it.
		Object[] value = new Object[5];
		value[0] = Histogram;
		value[1] = isAuto;
		value[2] = Juliet.getPercentValue(percent, black, white);
		value[3] = black;
		value[4] = white;
		totalFilter.add(value);
	}
	
	private void setOverlayRGB(int red, int green, int blue, ArrayList totalFilter)
	{
		// The step layout is the code followed by red, green and blue as Integers, with no
		// clamping.
		Object[] value = new Object[4];
		value[0] = Overlay_RGB;
		value[1] = red;
		value[2] = green;
		value[3] = blue;
		totalFilter.add(value);
	}
	
	
	private void setOverlaySelf(ArrayList totalFilter)
	{
		// This step has no parameters, so the array holds only the Overlay_Self code.
		Object[] value = new Object[1];
		value[0] = Overlay_Self;
		totalFilter.add(value);
	}
	
	private void setScreenRGB(int red, int green, int blue, ArrayList totalFilter)
	{
		// The step has the same four-element layout as an overlay colour, but a different code.
		Object[] value = new Object[4];
		value[0] = Screen_RGB;
		value[1] = red;
		value[2] = green;
		value[3] = blue;
		totalFilter.add(value);
	}
	
	private void setExclusion(int red, int green, int blue, ArrayList totalFilter)
	{
		// The step has the same four-element code-then-RGB layout, tagged with the Exclusion code.
		Object[] value = new Object[4];
		value[0] = Exclusion;
		value[1] = red;
		value[2] = green;
		value[3] = blue;
		totalFilter.add(value);
	}
	
	private void setSelectiveColor(int rgb,ArrayList totalFilter)
	{
		// Element 1 is the Integer passed in; the presets in this class pass only 0, 1 or 2.
		Object[] value = new Object[2];
		value[0] = Selective;
		value[1] = rgb;
		totalFilter.add(value);
	}
	

}
