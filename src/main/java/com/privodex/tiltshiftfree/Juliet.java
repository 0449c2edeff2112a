package com.privodex.tiltshiftfree;

import android.graphics.Bitmap;

/**
 * Static JNI bindings into the BitmapIO native library. Nothing here may be called until the
 * static initializer below has loaded it.
 */
public class Juliet {

    public static native int[] getHistogramGraphIndex(int Width,int Height);
    public static native void getOriginalIndex(int Width,int Height,Bitmap bitmap);
    public static native void getPreviewIndex(int Width,int Height,Bitmap bitmap);
    public static native void getTextureIndex(int Width,int Height,Bitmap bitmap);
    public static native void setOriginalIndex(Bitmap bitmap);
    public static native void changePreTextureToBlurIndex();
    public static native void changeOriTextureToBlurIndex();
    public static native void changeThumbPreviewIndex();
    public static native void setStackBlurFilter(int index, int radius, int saturation);
    public static native void removeTiltIndex();
    public static native void removePreviewIndex();
    public static native void removeThumnailIndex();
    public static native void setBlurIndex(Bitmap bitmap);
    public static native void setLiveIndex(Bitmap bitmap);
    public static native void setLiveBitmap(float left, float top, float width, float height, float angle, Bitmap source);
    public static native void setPreviewIndex(Bitmap bitmap);
    public static native void setCompareIndex(int left, int right);
    public static native void getBlurIndex(Bitmap bitmap);
    public static native void getCompareIndex(int Width, int Height, Bitmap bitmap);
    public static native void removeCompareIndex();
    public static native void setInvertIndex(int index, int amount);
    public static native void setExclusionIndex(int index, int amount, int blendLevel, int brightness, int contrast);
    public static native void setSelectiveColorAllIndex(float hueMin, float hueMax, int hueAmount, int hueIntensity);
    public static native void setAlphaBlendIndexForPainting(Bitmap bitmap);
    public static native void rotate90Index(int Width,int Height);
    public static native void rotate180Index(int Width,int Height);
    public static native void rotate270Index(int Width,int Height);
    public static native void setResizeBilinearIndex(boolean change, int Width, int Height, Bitmap bitmap);
    public static native void setResizeBilinearThumbnail(int change, int angle, int Width,int Height);
    public static native void setResizeBicubic(Bitmap bitmap1,Bitmap bitmap2);
    public static native void setWhiteBalanceAllIndex(float temperature, int tint, int beforePreview);
    public static native void setHueSaturationAllIndex(float Hue,float Saturation, int beforePreview, int live);
    public static native void setCropAllIndex(int offsetX, int offsetY, int beforePreview, int live,int blurPreview);
    public static native void setScaleStamp(int left, int top, int right, int bottom, int offsetX, int offsetY, Bitmap stampBitmap);
    public static native int[] setUserStamp(Bitmap userStampBitmap);
    public static native void setHighPassAllIndex(int beforePreview, int live);
    public static native void setBorderToPicture(boolean style, Bitmap bitmapBorder);
    public static native void setNewHDR(int a, int b);
    public static native void setHalfAllIndex(int style,int type,int Width,int Height,int beforePreview, int live,float ratioX,float ratioY,int blurPreview, int blurOriginal);
    public static native void setTextureIndex(int textureNum, int alpha, Bitmap textureBitmap);
    public static native void setThumbTextureIndex(int textureNum, int alpha, Bitmap textureBitmap);
    public static native void removeTextureIndex();
    public static native void setMiniatureMaskAllIndex(int flip, int refilalpha,int beforePreview, int live,float spinAngle, float origin_x,float origin_y);
    public static native void setVignettingWithColorAllIndex(float ratio,int a, int ExFocus, int beforePreview);
    public static native void setHistogramWithPercentAllIndex(int a, int b, int channel,int beforePreview, int live);
    public static native void setTintAllIndex(float a, int alphaColor,int beforePreview);
    public static native void setOverlayAllIndex(int alphaColor,int beforePreview);
    public static native void setOverlaySelf(int alphaColor,int beforePreview);
    public static native void setScreenAllIndex(int alphaColor,int beforePreview);
    public static native void setVignettingWithAlphaAllIndex(float vDist,int a,int b);
    public static native void setContrastBrightnessAllIndex(int a,float b, int beforePreview, int live);
    public static native void setCurvesIndexRGBIndex(int type,int[] deltaX,int startpointX,int startpointY, boolean curveType);
    public static native void setOutfocusMaskAllIndex(int refilalpha_out, int a,int beforePreview, int live,float rect_x_out,float rect_y_out);
    public static native void setEllipseOutfocusMaskAllIndex(int refilalpha_out, int a,int beforePreview, int live,float rect_x_out,float rect_y_out,float jellipse_x_out,float jellipse_y_out);
    public static native void setEllipseVignettingWithColorAllIndex(int a, int ExFocus, int beforePreview, int live,int blurPreview, float rect_x,float rect_y,float jellipse_x,float jellipse_y);
    public static native void setStackBlurAllIndex(int radius, int beforePreview, int live);
    public static native void removeAllIndex();
    public static native void setChannelSwap(int filterType, int beforePreview, int live);
    public static native void flipBitmapIndex(boolean vflip, boolean hflip, int Width,int Height);
    public static native void setOverlayRAllIndex(int alphaColor,int beforePreview);
    public static native void removeStackBlur();
    public static native void setGrayChannelAllIndex(int type, int beforePreview, int live);
    public static native void setGrayScaleAllIndex(int a, int beforePreview);
    public static native void setColorizeIndex(float hue, int intensity, int beforePreview);
    public static native void setMakeUpAllIndex(int a, int beforePreview);
    public static native void setOverlayRGB(int a, int newPixel_b, int newPixel_g,int newPixel_r, int alpha255);
    public static native void setScreenRGB(int a, int newPixel_b, int newPixel_g,int newPixel_r, int alpha255);
    public static native void setColorDodgeBlurIndex(int a, int filterSize);
    public static native void changeBitmapIndex();
    public static native void setAlphaBlendIndex(int a, Bitmap bitmap2);

    /**
     * Thin wrapper around the native histogram call, with the same arguments and result.
     */
    public static int[] histogramGraph(int Width,int Height){
        return Juliet.getHistogramGraphIndex(Width, Height);
    }

    /**
     * Maps target's position between start and end to a 0–100 percentage. Example: target 75,
     * start 50, end 150 gives 25. Values outside the range go below 0 or above 100 and are not
     * clamped.
     */
    public static int getPercentValue(int target,int start,int end){
        int ratio = 100;
        // A float divisor keeps the division from truncating early. If start equals end, the
        // division is by zero. It yields NaN (cast to 0) when target equals start, or infinity
        // (cast to Integer.MAX_VALUE or MIN_VALUE) otherwise.
        float value = end - start;
        int pos = target - start;
        // The int cast truncates toward zero. For example, 33.9 becomes 33 and -0.5 becomes 0.
        pos = (int) (((float)pos/value)*ratio);

        return pos;
    }

    static {
        // Runs once when the class is initialized. If the library is missing, UnsatisfiedLinkError
        // is thrown and the class cannot be used.
        System.loadLibrary("BitmapIO");
    }

}
