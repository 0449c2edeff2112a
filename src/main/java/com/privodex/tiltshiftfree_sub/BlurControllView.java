package com.privodex.tiltshiftfree_sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.tiltshiftfree.Juliet;

/**
 * The live tilt-shift view. It shows the blurred preview fitted below the title bar and, over it,
 * the sharp preview inside the focus shape, fading into the blur across the outer band. Every
 * size and position here is in preview-bitmap pixels. Types: 0 linear, 1 circle, 2 oval.
 */
public class BlurControllView extends View {

	public boolean isViewSet;
	public boolean drawFlag = true;
	public int selected_blur;

	/** Each shape's centre, by type. */
	public float[] previousX = new float[3];
	public float[] previousY = new float[3];
	/** The circle's radius is inner_size[1] * mCurrentScaleFactor[1]; the oval's short semi-axis is inner_size[2]. */
	public float[] inner_size = new float[3];
	public float[] mCurrentScaleFactor = { 1f, 1f, 1f };
	public float inner_size_long;
	/** Degrees, for the linear band [0] and the oval [2]. */
	public float[] angle = new float[3];
	/** The sharp band of the linear type, before it is turned by angle[0]. */
	public RectF linear_inner_rect = new RectF();
	/** Width of the outer band; the fade runs across twice this, as the apply handler uses it. */
	public float outter_size;

	private Bitmap blurred, sharp;
	private int titleSize;
	private float distance = 50;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint maskPaint = new Paint();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private long fadeStart = -1;
	private int fadeDuration;

	// Gesture state: the last single-finger point, and the two-finger start distance, angle and
	// shape values.
	private float lastX, lastY, startDist, startAngle, startSize, startLong, startTurn;

	{
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
	}

	public BlurControllView(Context context) {
		super(context);
	}

	public BlurControllView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleSize(int height) {
		titleSize = height;
	}

	/**
	 * Shows this blurred preview (the caller refreshes it in place and invalidates) and takes
	 * the sharp picture from Juliet's preview; reset puts every shape at its start.
	 */
	public void setImageBitmapReset(Bitmap blurredPreview, boolean reset) {
		blurred = blurredPreview;
		removeBitmap();
		sharp = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight(), Bitmap.Config.ARGB_8888);
		Juliet.getPreviewIndex(sharp.getWidth(), sharp.getHeight(), sharp);
		if (reset) {
			for (int i = 0; i < 3; i++) {
				previousX[i] = sharp.getWidth() / 2f;
				previousY[i] = sharp.getHeight() / 2f;
			}
			inner_size[1] = shortSide() / 5f;
			mCurrentScaleFactor[1] = 1f;
			setRectValues();
			setDistance(distance);
		}
	}

	private float shortSide() {
		return Math.min(sharp.getWidth(), sharp.getHeight());
	}

	public void setCurrentType(int type) {
		selected_blur = type;
	}

	/**
	 * Puts the linear band and the oval back to their starting size and place.
	 */
	public void setRectValues() {
		if (sharp == null)
			return;
		float cx = sharp.getWidth() / 2f, cy = sharp.getHeight() / 2f, half = shortSide() / 10f;
		float diagonal = (float) Math.hypot(sharp.getWidth(), sharp.getHeight());
		previousX[0] = previousX[2] = cx;
		previousY[0] = previousY[2] = cy;
		linear_inner_rect.set(cx - diagonal, cy - half, cx + diagonal, cy + half);
		angle[0] = angle[2] = 0;
		inner_size_long = shortSide() / 3f;
		inner_size[2] = shortSide() / 5f;
	}

	/**
	 * d runs from 95 to 0 with the second slider; the band is d percent of a quarter of the
	 * shorter side.
	 */
	public void setDistance(float d) {
		distance = d;
		if (sharp != null)
			outter_size = shortSide() / 4f * d / 100f;
		invalidate();
	}

	public void fadeInLines() {
		fadeStart = -1;
		linePaint.setAlpha(255);
		invalidate();
	}

	public void fadeOutLines(int ms) {
		fadeStart = SystemClock.uptimeMillis();
		fadeDuration = ms;
		invalidate();
	}

	private int lineAlpha() {
		if (fadeStart < 0)
			return 255;
		long t = SystemClock.uptimeMillis() - fadeStart;
		if (t >= fadeDuration)
			return 0;
		return Math.round(Cubic.easeOut(t, 255, -255, fadeDuration));
	}

	/**
	 * Recycles the sharp copy this view made.
	 */
	public void removeBitmap() {
		if (sharp != null) {
			sharp.recycle();
			sharp = null;
		}
	}

	/**
	 * Forgets the blurred preview the activity handed in; the activity recycles it.
	 */
	public void dispose() {
		blurred = null;
	}

	private float scale() {
		return Math.min(getWidth() / (float) sharp.getWidth(), (getHeight() - titleSize) / (float) sharp.getHeight());
	}

	private float offsetX() {
		return (getWidth() - sharp.getWidth() * scale()) / 2f;
	}

	private float offsetY() {
		return titleSize + (getHeight() - titleSize - sharp.getHeight() * scale()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isViewSet || blurred == null || sharp == null)
			return;
		int w = sharp.getWidth(), h = sharp.getHeight();
		float cx = previousX[selected_blur], cy = previousY[selected_blur], band = outter_size * 2;
		float turn = selected_blur == 1 ? 0 : angle[selected_blur];
		// The circle's or the oval's semi-axes.
		float rx = selected_blur == 1 ? inner_size[1] * mCurrentScaleFactor[1] : inner_size_long;
		float ry = selected_blur == 1 ? rx : inner_size[2];

		canvas.save();
		canvas.translate(offsetX(), offsetY());
		canvas.scale(scale(), scale());
		canvas.clipRect(0, 0, w, h);
		canvas.drawBitmap(blurred, 0, 0, bitmapPaint);

		int layer = canvas.saveLayer(0, 0, w, h, null);
		canvas.drawBitmap(sharp, 0, 0, bitmapPaint);
		float cover = (float) Math.hypot(w, h) * 2;
		canvas.rotate(turn, cx, cy);
		if (selected_blur == 0) {
			float top = linear_inner_rect.top, bottom = linear_inner_rect.bottom, span = bottom - top + 2 * band;
			maskPaint.setShader(new LinearGradient(0, top - band, 0, bottom + band, new int[] { 0, Color.BLACK, Color.BLACK, 0 },
					new float[] { 0, band / span, 1 - band / span, 1 }, Shader.TileMode.CLAMP));
		} else {
			RadialGradient g = new RadialGradient(0, 0, 1, new int[] { Color.BLACK, Color.BLACK, 0 },
					new float[] { 0, rx / (rx + band), 1 }, Shader.TileMode.CLAMP);
			Matrix m = new Matrix();
			m.setScale(rx + band, ry + band);
			m.postTranslate(cx, cy);
			g.setLocalMatrix(m);
			maskPaint.setShader(g);
		}
		canvas.drawRect(cx - cover, cy - cover, cx + cover, cy + cover, maskPaint);
		canvas.restoreToCount(layer);

		int alpha = lineAlpha();
		if (drawFlag && alpha > 0) {
			linePaint.setAlpha(alpha);
			linePaint.setStrokeWidth(2 / scale());
			canvas.rotate(turn, cx, cy);
			if (selected_blur == 0) {
				RectF r = linear_inner_rect;
				canvas.drawLine(r.left, r.top, r.right, r.top, linePaint);
				canvas.drawLine(r.left, r.bottom, r.right, r.bottom, linePaint);
			} else {
				canvas.drawOval(cx - rx, cy - ry, cx + rx, cy + ry, linePaint);
			}
			if (fadeStart >= 0)
				postInvalidateDelayed(16);
		}
		canvas.restore();
	}

	/**
	 * One finger moves the shape's centre; two fingers pinch to scale it and twist to turn it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sharp == null)
			return true;
		float s = scale();
		int type = selected_blur;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			fadeInLines();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spread(event);
			startAngle = twist(event);
			startSize = type == 0 ? linear_inner_rect.height() : type == 1 ? mCurrentScaleFactor[1] : inner_size[2];
			startLong = inner_size_long;
			startTurn = angle[type];
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2 && startDist > 0) {
				float factor = spread(event) / startDist;
				if (type == 0) {
					float half = startSize * factor / 2;
					linear_inner_rect.top = previousY[0] - half;
					linear_inner_rect.bottom = previousY[0] + half;
				} else if (type == 1) {
					mCurrentScaleFactor[1] = startSize * factor;
				} else {
					inner_size[2] = startSize * factor;
					inner_size_long = startLong * factor;
				}
				if (type != 1)
					angle[type] = startTurn + twist(event) - startAngle;
			} else if (event.getPointerCount() == 1) {
				float dx = (event.getX() - lastX) / s, dy = (event.getY() - lastY) / s;
				previousX[type] += dx;
				previousY[type] += dy;
				if (type == 0)
					linear_inner_rect.offset(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			startDist = 0;
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			break;
		case MotionEvent.ACTION_UP:
			fadeOutLines(1700);
			break;
		}
		return true;
	}

	private static float spread(MotionEvent e) {
		return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
	}

	private static float twist(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}
}
