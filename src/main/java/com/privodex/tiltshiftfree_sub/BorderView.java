package com.privodex.tiltshiftfree_sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.tiltshiftfree.R;

/**
 * Laid exactly over the picture as shown, draws the chosen border over it, in view pixels.
 * Borders: 0 (none chosen, drawn as White), 1 White, 2 Black, 3 Polaroid, 4 Film, 5 Gray scale,
 * and 6 to 32 the patterns of border_idx, repeated as tiles.
 */
public class BorderView extends View {

	public boolean isViewSet;
	public int selected_border;
	public boolean isWhite = true;
	public float border_size;
	public float border_vertical_size;
	public float border_round;

	public int[] border_idx = {
			R.drawable.border_pattern_1, R.drawable.border_pattern_2, R.drawable.border_pattern_3,
			R.drawable.border_pattern_4, R.drawable.border_pattern_5, R.drawable.border_pattern_6,
			R.drawable.border_pattern_7, R.drawable.border_pattern_8, R.drawable.border_pattern_9,
			R.drawable.border_pattern_10, R.drawable.border_pattern_11, R.drawable.border_pattern_12,
			R.drawable.border_pattern_13, R.drawable.border_pattern_14, R.drawable.border_pattern_15,
			R.drawable.border_pattern_16, R.drawable.border_pattern_17, R.drawable.border_pattern_18,
			R.drawable.border_pattern_19, R.drawable.border_pattern_20, R.drawable.border_pattern_21,
			R.drawable.border_pattern_22, R.drawable.border_pattern_23, R.drawable.border_pattern_24,
			R.drawable.border_pattern_25, R.drawable.border_pattern_26, R.drawable.border_pattern_27 };

	/** The sliders' values: the frame's scale (20 at start) and the corners' roundness (0). */
	private int scaleProgress = 20;
	private int roundProgress = 0;

	private Bitmap gray, pattern;
	private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BorderView(Context context) {
		super(context);
	}

	public BorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleSize(int progress) {
		scaleProgress = progress;
		updateSizes();
	}

	public void setRoundSize(int progress) {
		roundProgress = progress;
		updateSizes();
	}

	/**
	 * The frame is progress / 400 of the shorter side, the deep band three times that, and the
	 * corners' radius up to a quarter of the shorter side.
	 */
	private void updateSizes() {
		float side = Math.min(getWidth(), getHeight());
		border_size = side * scaleProgress / 400f;
		border_vertical_size = border_size * 3;
		border_round = side / 4f * roundProgress / 100f;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateSizes();
	}

	public void setCurrentBorder(int n) {
		selected_border = n;
		isWhite = n != 2 && n != 4;
		removePattern();
		invalidate();
	}

	/**
	 * Makes the gray picture that the Gray scale frame shows, at the size shown.
	 */
	public void toGrayscale(Bitmap preview, int shownW, int shownH) {
		removeGray();
		gray = Bitmap.createBitmap(shownW, shownH, Bitmap.Config.ARGB_8888);
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(0);
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		p.setColorFilter(new ColorMatrixColorFilter(m));
		new Canvas(gray).drawBitmap(preview, null, new RectF(0, 0, shownW, shownH), p);
	}

	public void removeGray() {
		if (gray != null) {
			gray.recycle();
			gray = null;
		}
	}

	public void removePattern() {
		if (pattern != null) {
			pattern.recycle();
			pattern = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isViewSet)
			return;
		float w = getWidth(), h = getHeight(), side = border_size;
		RectF hole;
		if (selected_border == 4)
			hole = new RectF(0, border_vertical_size, w, h - border_vertical_size);
		else if (selected_border == 3)
			hole = new RectF(side, side, w - side, h - border_vertical_size);
		else
			hole = new RectF(side, side, w - side, h - side);

		bandPaint.setShader(null);
		if (selected_border == 5 && gray != null) {
			bandPaint.setShader(new BitmapShader(gray, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		} else if (selected_border >= 6) {
			if (pattern == null) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inScaled = false;
				pattern = BitmapFactory.decodeResource(getResources(), border_idx[selected_border - 6], o);
			}
			// The tile keeps the size it has on the full-size picture, as the apply code scales it.
			BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			Matrix m = new Matrix();
			float scale = (PictureController.viewType == PictureController.WIDTH ? w : h) / 1200f;
			m.setScale(scale, scale);
			shader.setLocalMatrix(m);
			bandPaint.setShader(shader);
		} else {
			bandPaint.setColor(isWhite ? Color.WHITE : Color.BLACK);
		}

		Path band = new Path();
		band.setFillType(Path.FillType.EVEN_ODD);
		band.addRect(0, 0, w, h, Path.Direction.CW);
		band.addRoundRect(hole, border_round, border_round, Path.Direction.CCW);
		canvas.drawPath(band, bandPaint);
	}
}
