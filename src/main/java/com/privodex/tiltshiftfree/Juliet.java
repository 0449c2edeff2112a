/*
 * Declares static native image operations implemented in the "BitmapIO" library, which the static
 * block loads when the class is first initialized. The operations take Bitmap objects, widths and
 * heights, and other numeric settings. Only two return data to Java, both as int arrays:
 * getHistogramGraphIndex and setUserStamp. Two plain Java helpers sit beside them. histogramGraph
 * forwards to getHistogramGraphIndex unchanged. getPercentValue converts a value into its
 * truncated percentage position within a start-to-end range.
 */
package com.privodex.tiltshiftfree;

import android.graphics.Bitmap;

public class Juliet {

    /**
     * JNI binds each native method by package, class and method name unless the library registers
     * them itself. Renaming this class, its package or any of these methods can therefore cause
     * UnsatisfiedLinkError on the first call.
     */
    public static native int[] getHistogramGraphIndex(int Width,int Height);
    public static native void getOriginalIndex(int Width,int Height,Bitmap bitmap);
    public static native void getPreviewIndex(int Width,int Height,Bitmap bitmap);
    public static native void getTextureIndex(int Width,int Height,Bitmap bitmap);
    public static native void setOriginalIndex(Bitmap bitmap);
    public static native void changePreTextureToBlurIndex();
    public static native void changeOriTextureToBlurIndex();
    public static native void changeThumbPreviewIndex();
    public static native void setStackBlurFilter(int radius, int Width, int Height);
    public static native void removeTiltIndex();
    public static native void removePreviewIndex();
    public static native void removeThumnailIndex();
    public static native void setBlurIndex(Bitmap bitmap);
    public static native void setLiveIndex(Bitmap bitmap);
    public static native void setLiveBitmap(float left, float top, float width, float height, float angle, Bitmap source);
    public static native void setPreviewIndex(Bitmap bitmap);
    public static native void setCompareIndex(int Width, int Height);
    public static native void getBlurIndex(Bitmap bitmap);
    public static native void getCompareIndex(int Width, int Height, Bitmap bitmap);
    public static native void removeCompareIndex();
    public static native void setInvertIndex(int Width, int Height);
    public static native void setExclusionIndex(int red, int green, int blue, int Width, int Height);
    public static native void setSelectiveColorAllIndex(float hueMin, float hueMax, int Width, int Height);
    public static native void setAlphaBlendIndexForPainting(Bitmap bitmap);
    public static native void rotate90Index(int Width,int Height);
    public static native void rotate180Index(int Width,int Height);
    public static native void rotate270Index(int Width,int Height);
    public static native void setResizeBilinearIndex(boolean toPreview, int Width, int Height, Bitmap bitmap);
    public static native void setResizeBilinearThumbnail(int previewWidth, int previewHeight, int thumbWidth, int thumbHeight);
    public static native void setResizeBicubic(Bitmap bitmap1,Bitmap bitmap2);
    public static native void setWhiteBalanceAllIndex(float temperature, int Width, int Height);
    public static native void setHueSaturationAllIndex(float Hue,float Saturation, int Width, int Height);
    public static native void setCropAllIndex(int offsetX, int offsetY, int beforePreview, int live,int blurPreview);
    public static native void setScaleStamp(int left, int top, int right, int bottom, int offsetX, int offsetY, Bitmap stampBitmap);
    /**
     * Like getHistogramGraphIndex, this returns its result as an int array made by the native
     * side. Its length and layout are set there, not here.
     */
    public static native int[] setUserStamp(Bitmap userStampBitmap);
    public static native void setHighPassAllIndex(int Width, int Height);
    public static native void setBorderToPicture(boolean toGray, Bitmap bitmapBorder);
    public static native void setNewHDR(int Width, int Height);
    public static native void setHalfAllIndex(int style,int type,int Width,int Height,int beforePreview, int live,float ratioX,float ratioY,int blurPreview, int blurOriginal);
    public static native void setTextureIndex(int textureNum, int alpha, Bitmap textureBitmap);
    public static native void setThumbTextureIndex(int textureNum, int alpha, Bitmap textureBitmap);
    public static native void removeTextureIndex();
    public static native void setMiniatureMaskAllIndex(int x, int y, int Width, int Height, float halfHeight, float outsideline, float slope);
    public static native void setVignettingWithColorAllIndex(float ratio, int color, int Width, int Height);
    public static native void setHistogramWithPercentAllIndex(int percent, int black, int white, int Width, int Height);
    public static native void setTintAllIndex(float tint, int Width, int Height);
    public static native void setOverlayAllIndex(int Width, int Height);
    public static native void setOverlaySelf(int Width, int Height);
    public static native void setScreenAllIndex(int Width, int Height);
    public static native void setVignettingWithAlphaAllIndex(float vDist, int Width, int Height);
    public static native void setContrastBrightnessAllIndex(int contrast, float brightness, int Width, int Height);
    public static native void setCurvesIndexRGBIndex(int channel, int[] curve, int Width, int Height, boolean curveType);
    public static native void setOutfocusMaskAllIndex(int x, int y, int Width, int Height, float radius, float outsideline);
    public static native void setEllipseOutfocusMaskAllIndex(int x, int y, int Width, int Height, float rect_h, float rect_w, float outsideline, float angle);
    public static native void setEllipseVignettingWithColorAllIndex(int color, int centerX, int centerY, int Width, int Height, float inner_short, float inner, float outter, float slope);
    public static native void setStackBlurAllIndex(int radius, int Width, int Height);
    public static native void removeAllIndex();
    public static native void setChannelSwap(int filterType, int beforePreview, int live);
    public static native void flipBitmapIndex(boolean vflip, boolean hflip, int Width,int Height);
    public static native void setOverlayRAllIndex(int alphaColor,int beforePreview);
    public static native void removeStackBlur();
    public static native void setGrayChannelAllIndex(int type, int beforePreview, int live);
    public static native void setGrayScaleAllIndex(int Width, int Height);
    public static native void setColorizeIndex(float hue, int Width, int Height);
    public static native void setMakeUpAllIndex(int a, int beforePreview);
    public static native void setOverlayRGB(int red, int green, int blue, int Width, int Height);
    public static native void setScreenRGB(int red, int green, int blue, int Width, int Height);
    public static native void setColorDodgeBlurIndex(int Width, int Height);
    public static native void changeBitmapIndex();
    public static native void setAlphaBlendIndex(int opacity, Bitmap bitmap);

    /**
     * Adds nothing to the native call: the same width and height go in and the native int array
     * comes back as is.
     */
    public static int[] histogramGraph(int Width,int Height){
        return Juliet.getHistogramGraphIndex(Width, Height);
    }

    /**
     * Computes (target - start) / (end - start) * 100 in float, then truncates toward zero. For
     * example, target 75, start 50, end 150 gives 25/100*100 = 25, and target 1, start 0, end 3
     * gives 33.33, returned as 33. Nothing clamps the result, so a target below start gives a
     * negative value and one above end gives more than 100.
     */
    public static int getPercentValue(int target,int start,int end){
        int ratio = 100;
        // Keeping the range as a float makes the division below use floating point. With integer
        // division, 25/100 would become 0. When end equals start, the float division gives
        // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE or
        // 0.
        float value = end - start;
        int pos = target - start;
        pos = (int) (((float)pos/value)*ratio);

        return pos;
    }

    static {
        // Runs once, when the class is initialized, so the library is loaded before any native
        // method here can be called. If the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("BitmapIO");
    }

}
