/*
 * Draws a dimmed overlay around a crop rectangle. One finger can move the whole rectangle or drag
 * its edges and corners, optionally locked to the aspect ratio given to setRatio.
 * setControllViewSize must run first: it stores the width and height that bound the rectangle and
 * lets onSizeChanged and onDraw build the default rectangle through setPoints. setSubLayer must
 * supply a view before any touch, because every down and up event animates it. On ACTION_DOWN,
 * selectLine flags the edges within reach and records where they start, or a press inside starts a
 * whole-rectangle drag; ACTION_MOVE feeds touchMove, which reshapes mRect, and ACTION_UP clears
 * every flag.
 */
package com.privodex.tiltshiftfree_sub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.privodex.tiltshiftfree.R;

public class CropViewController extends View {

	//////////////////////////////// Variable

	/*
	 * RectF : 기준 사각형
	 * 
	 * PointF(1) : 기준 중심 포인트 
	 * 드래그 하면, Rect 전체 이동 : Drag[0]
 	 * */
	private RectF mRect;
	/**
	 * Kept inside mRect: after an edge drag leaves it outside, touchMove moves it back to the
	 * rectangle's centre.
	 */
	private PointF mCenter;
	private View crop_sub_layout;

	/*
	 * 최소 사이즈 
	 * */
	private float MIN_SIZE = 50f;
	
	// 터치 기준 지점, 이동 거리 저장 포인트
	private PointF startXY = new PointF();
	/**
	 * startXY is the touch point. During a whole-rectangle drag it is refreshed on every move, so
	 * each step is incremental. During an edge drag it stays at the down point, and the total
	 * offset is added to startRectXY, the position at down of the grabbed edge or corner.
	 */
	private PointF startRectXY = new PointF();
	
	// 터치 제어 변수
	private boolean[] mDrag = new boolean[5];
	/**
	 * Indices into mDrag, where slot 0 is the whole-rectangle drag; selectedLine takes the same
	 * four values.
	 */
	private final int LEFT = 1;
	private final int TOP = 2;
	private final int RIGHT = 3;
	private final int BOTTOM = 4;

	// 터치 이벤트 - 동일 라인 인식 반경
	private static final float TOUCH_TOLERANCE = 30f;
	
	private Context context;
	
 	/**
 	 * Set only by setPoints; while false, onDraw builds the default rectangle before drawing.
 	 */
 	private boolean pointsSet = false;
 	private boolean isSubOn = true;
 	
 	/**
 	 * isViewSet is set by setControllViewSize and gates both drawing and rebuilding on size
 	 * change; isOnTouch is true only while an edge is grabbed and turns on the orange highlight.
 	 */
 	private boolean isViewSet;
 	private boolean isOnTouch;
 	
 	/**
 	 * ratio is long side over short side (at least 1 for positive inputs), and isWidthBigRatio
 	 * says which side is long; ratio_minW and ratio_minH are the ratio-mode minimum sizes,
 	 * computed when an edge is grabbed.
 	 */
 	private float ratio = 1.0f;
 	private float ratio_minW;
 	private float ratio_minH;
 	private boolean isRatioMode;
 	private int selectedLine;
 	private boolean isWidthBigRatio;
 	
 	/**
 	 * Bounds that the rectangle is built in and clamped to, taken from setControllViewSize rather
 	 * than from the view's own size.
 	 */
 	private int width;
 	private int height;
	
	public CropViewController(Context c) {
		super(c);
		context = c;
	}
	
	public CropViewController(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		context = c;
	}
	
	/**
	 * Reports the laid-out view size, such as "1080 / 1920", which can differ from the width and
	 * height fields.
	 */
	public String getSize() {
		return getWidth() + " / " + getHeight();
	}

	public void setSubToggle(boolean on) {
		isSubOn = on;
	}
	
	public void setSubLayer(View v) {
		this.crop_sub_layout = v;
	}
	
	public RectF getRect() {
		return mRect;
	}
	
	public float getMinSize() {
		return MIN_SIZE;
	}
	
	public void setRatioMode(boolean on) {
		isRatioMode = on;
	}
	
	/**
	 * Example: setRatio(16, 9) gives ratio 1.777… with width long; setRatio(3, 4) gives 1.333…
	 * with height long; equal inputs give ratio 1 through the else branch.
	 */
	public void setRatio(float x, float y) {
		if (x > y) {
			ratio = x / y;
			isWidthBigRatio = true;
		} else {
			ratio = y / x;
			isWidthBigRatio = false;
		}
		
		
	}
	
	/**
	 * Stores w and h as the crop bounds and marks the view ready, so the next size change or draw
	 * can build the default rectangle.
	 */
	public void setControllViewSize(int viewW, int viewH, int w, int h) {

		width = w;
		this.height = h;
		
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, viewW, viewH), new RectF(0, 0, width, height), 
				Matrix.ScaleToFit.CENTER);
		
		isViewSet = true;
	}

	/**
	 * Default rectangle is a centred square with side 3/4 of the height for viewType WIDTH or SQUARE,
	 * otherwise 3/4 of the width, in int division. Example: width 1080, height 1920, other
	 * viewType: (135, 555, 945, 1365).
	 */
	private void setPoints() {

		if (PictureController.viewType == PictureController.WIDTH || PictureController.viewType == PictureController.SQUARE)
		{
			mRect = new RectF(width/2 - height*3/8, height/8, width/2 + height*3/8, height*7/8);
			// The default side can lower MIN_SIZE so the starting square still satisfies the 2 ×
			// MIN_SIZE minimum.
			resetMinSize(mRect.height());
		} else {
			mRect = new RectF(width/8, height/2 - width*3/8, width*7/8, height/2 + width*3/8);
			resetMinSize(mRect.width());
		}

		mCenter = new PointF(mRect.centerX(), mRect.centerY());
		
		pointsSet = true;
	}
	
	/**
	 * Stores the caller's RectF object itself and leaves pointsSet unchanged, so a later
	 * onSizeChanged, or a first onDraw while pointsSet is still false, replaces it with the
	 * default rectangle.
	 */
	public void resetPoints(RectF rect) {
		mRect = rect;
		
		mCenter = new PointF(mRect.centerX(), mRect.centerY());
	}
	
	/**
	 * Only ever lowers MIN_SIZE: a side of 80 against the minimum of 100 sets it to 40, and it
	 * never grows back.
	 */
	private void resetMinSize(float f) {

		if (f < MIN_SIZE * 2)
			MIN_SIZE = f / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Every size change after setup resets the crop to the default rectangle.
		if (isViewSet) {
			setPoints();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 터치 좌표 얻기
		float x = event.getX();
		float y = event.getY();

		// The action is not masked, so second-finger pointer events do not match any case and are
		// ignored.
		switch(event.getAction()) {

		case MotionEvent.ACTION_DOWN :
			// Edges are tested first, and checkCenter refuses once any flag is set, so a touch
			// near an edge grabs the edge instead of moving the rectangle.
			selectLine(x, y);
			startXY.set(x, y);

			if (checkCenter(x, y)) {
				startXY.set(x, y);
				mDrag[0] = true;
			}

			crop_sub_layout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
			crop_sub_layout.setVisibility(View.INVISIBLE);
			
			break;

		case MotionEvent.ACTION_CANCEL :
		case MotionEvent.ACTION_UP : 
			// Clearing isOnTouch removes the highlight on the redraw requested below.
			isOnTouch = false;
			touchUp();
			if (isSubOn) {
				crop_sub_layout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
				crop_sub_layout.setVisibility(View.VISIBLE);
			}
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE :
			touchMove(x,y);
			invalidate();
			break;
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void touchUp() {

		for (int i=0; i<mDrag.length; i++) {
			mDrag[i] = false;
		}
		startXY.set(0, 0);
		startRectXY.set(0, 0);
	}

	/**
	 * The margin is inclusive: a side at 100 matches touches from 70 to 130 with a margin of 30.
	 */
	private boolean interceptSide(float side, float a, float margin) {
		return (Math.abs(side-a) <= margin);
	}

	private boolean checkCenter(float x , float y) {

		for (int i=0; i<mDrag.length; i++) {
			if (mDrag[i]) return false;
		}

		return isInCenterBoundaries(x, y);
	}

	// Center Drag
	private boolean isInCenterBoundaries(float x, float y) {
		return mRect.left < x && x < mRect.right && mRect.top < y && y < mRect.bottom;
	}

	// Left / Right Drag
	private boolean isInBoundariesX(float left, float right, float margin) {
		// The comparisons are strict and each axis is checked on its own, so a move that would
		// reach a border is dropped only on that axis and the rectangle can still slide along the
		// border.
		return left > margin && right < width - margin;
	}

	// Top / Bottom Drag
	private boolean isInBoundariesY(float top, float bottom, float margin) {
		return top > margin && bottom < height - margin;
	}

	/**
	 * Each edge is tested separately, so a corner touch flags two edges, and the last matching
	 * test sets selectedLine. In ratio mode the anchor becomes the top-left corner for left or top
	 * and the bottom-right corner for right or bottom. The short side's minimum is 2 × MIN_SIZE
	 * and the long side's is that times ratio: MIN_SIZE 50 with ratio 1.5, width long, gives 150
	 * by 100.
	 */
	private void selectLine(float x, float y) {	

		if (!mDrag[LEFT] && interceptSide(mRect.left, x, TOUCH_TOLERANCE)) {
			mDrag[LEFT] = true;
			startRectXY.set(mRect.left, 0);
			
			selectedLine = LEFT;
			
			isOnTouch = true;
			
			if (isRatioMode) {
				startRectXY.set(mRect.left, mRect.top);
				
				if (isWidthBigRatio) {
					ratio_minW = MIN_SIZE * 2 * ratio;
					ratio_minH = MIN_SIZE * 2;	
				} else {
					ratio_minW = MIN_SIZE * 2;
					ratio_minH = MIN_SIZE * 2 * ratio;
				}
			}
		}

		if (!mDrag[TOP] && interceptSide(mRect.top, y, TOUCH_TOLERANCE)) {
			mDrag[TOP] = true;
			startRectXY.set(0, mRect.top);
			
			selectedLine = TOP;
			
			isOnTouch = true;
			
			if (isRatioMode) {
				startRectXY.set(mRect.left, mRect.top);
				
				if (isWidthBigRatio) {
					ratio_minW = MIN_SIZE * 2 * ratio;
					ratio_minH = MIN_SIZE * 2;	
				} else {
					ratio_minW = MIN_SIZE * 2;
					ratio_minH = MIN_SIZE * 2 * ratio;
				}
			}
		}

		if (!mDrag[RIGHT] && interceptSide(mRect.right, x, TOUCH_TOLERANCE)) {
			mDrag[RIGHT] = true;
			startRectXY.set(mRect.right, 0);
			
			selectedLine = RIGHT;
			
			isOnTouch = true;
			
			if (isRatioMode) {
				startRectXY.set(mRect.right, mRect.bottom);
				
				if (isWidthBigRatio) {
					ratio_minW = MIN_SIZE * 2 * ratio;
					ratio_minH = MIN_SIZE * 2;	
				} else {
					ratio_minW = MIN_SIZE * 2;
					ratio_minH = MIN_SIZE * 2 * ratio;
				}
			}
		}

		if (!mDrag[BOTTOM] && interceptSide(mRect.bottom, y, TOUCH_TOLERANCE)) {
			mDrag[BOTTOM] = true;
			startRectXY.set(0, mRect.bottom);
			
			selectedLine = BOTTOM;
			
			isOnTouch = true;
			
			if (isRatioMode) {
				startRectXY.set(mRect.right, mRect.bottom);
				
				if (isWidthBigRatio) {
					ratio_minW = MIN_SIZE * 2 * ratio;
					ratio_minH = MIN_SIZE * 2;	
				} else {
					ratio_minW = MIN_SIZE * 2;
					ratio_minH = MIN_SIZE * 2 * ratio;
				}
			}
		}

		// 좌상단 Drag
		if (mDrag[LEFT] && mDrag[TOP]) {
			startRectXY.set(mRect.left, mRect.top);
		}
		// 우상단 Drag
		else if (mDrag[RIGHT] && mDrag[TOP]) {
			startRectXY.set(mRect.right, mRect.top);
			
			if (isRatioMode) {
				startRectXY.set(mRect.right, 0);
				startRectXY.set(mRect.right, mRect.bottom);
				
				// In ratio mode a top-right grab becomes right plus bottom, and a bottom-left grab
				// below becomes left plus top, so ratio resizing always moves the top-left or
				// bottom-right corner while the opposite corner stays fixed.
				mDrag[TOP] = false;
				mDrag[BOTTOM] = true;
				
				selectedLine = RIGHT;
			}
		}
		// 우하단 Drag
		else if (mDrag[RIGHT] && mDrag[BOTTOM]) {
			startRectXY.set(mRect.right, mRect.bottom);
		}
		// 좌하단 Drag
		else if (mDrag[LEFT] && mDrag[BOTTOM]) {
			startRectXY.set(mRect.left, mRect.bottom);
			
			if (isRatioMode) {
				startRectXY.set(mRect.left, 0);
				startRectXY.set(mRect.left, mRect.top);
				
				mDrag[BOTTOM] = false;
				mDrag[TOP] = true;
				
				selectedLine = LEFT;
			}
		}
	}

	private void touchMove(float x, float y) {

		// Whole-rectangle drag: both edges on an axis shift by the same step, so the size never
		// changes.
		if (mDrag[0]) {

			// 이동 후 좌/우, 상/하 좌표
			PointF moveX = new PointF(mRect.left + (x - startXY.x), mRect.right + (x - startXY.x)); 
			PointF moveY = new PointF(mRect.top + (y - startXY.y), mRect.bottom + (y - startXY.y)); 

			if (isInBoundariesX(moveX.x, moveX.y, 0)) {
				mRect.left = moveX.x;
				mRect.right = moveX.y;
			}
			if (isInBoundariesY(moveY.x, moveY.y, 0)) {
				mRect.top = moveY.x;
				mRect.bottom = moveY.y;
			}

			startXY.set(x, y);

		} else {				

			// For an edge drag, the deltas are measured from the down point and added to the
			// anchor stored at down.
			float moveX = x - startXY.x;
			float moveY = y - startXY.y;
			float value;
			
			// The delta along the other axis is recomputed so the new size keeps the ratio.
			// Example: ratio 2 with width long, a 200 × 100 rectangle and a right-edge moveX of 40
			// gives (200 + 40) / 2 = 120, so moveY is 20.
			if (isRatioMode) {
				if (selectedLine == LEFT || selectedLine == RIGHT) {
					if (isWidthBigRatio) {
						value = mRect.width() + moveX;
						value /= ratio;
						moveY = value - mRect.height();
					} else {
						value = mRect.width() + moveX;
						value *= ratio;
						moveY = value - mRect.height();
					}
				} else if (selectedLine == TOP || selectedLine == BOTTOM) {
					if (isWidthBigRatio) {
						value = mRect.height() + moveY;
						value *= ratio;
						moveX = value - mRect.width();
					} else {
						value = mRect.height() + moveY;
						value /= ratio;
						moveX = value - mRect.width();
					}
				}
			}

			if (mDrag[1]) { // Left Side Move
				
				if(isRatioMode) {
					// In ratio mode a left or top grab moves both the left and top edges together
					// from the top-left anchor.
					mRect.left = startRectXY.x + moveX;
					mRect.top = startRectXY.y + moveY;
					
					maxSizeLT();
					
					// Below the minimum, the corner is pushed back to exactly ratio_minW by
					// ratio_minH from the fixed opposite corner.
					if(mRect.right - mRect.left < ratio_minW) {
						mRect.left = mRect.right - ratio_minW;
						mRect.top = mRect.bottom - ratio_minH;
					}
				} else {

					mRect.left = startRectXY.x + moveX; 

					// Without a ratio, each edge is clamped to the bounds and then kept at least 2
					// × MIN_SIZE from the opposite edge; the minimum check runs last, so it wins
					// if the two conflict.
					if (mRect.left <= 0) {
						mRect.left = 0;
					}

					if (mRect.right - mRect.left < MIN_SIZE * 2) {
						mRect.left = mRect.right - MIN_SIZE * 2;
					}
				}
			}

			if (mDrag[2]) { // Top Side Move
				if(isRatioMode) {
					
					mRect.left = startRectXY.x + moveX;
					mRect.top = startRectXY.y + moveY;
					
					maxSizeLT();
					
					if(mRect.bottom - mRect.top < ratio_minH) {
						mRect.top = mRect.bottom - ratio_minH;
						mRect.left = mRect.right - ratio_minW;
					}

				} else {
					mRect.top = startRectXY.y + moveY;

					if (mRect.top <= 0) {
						mRect.top = 0;
					}
					if (mRect.bottom - mRect.top < MIN_SIZE * 2) {
						mRect.top = mRect.bottom - MIN_SIZE * 2;
					}
				}
			}

			if (mDrag[3]) { // Right Side Move
				if(isRatioMode) {
					mRect.right = startRectXY.x + moveX;
					mRect.bottom = startRectXY.y + moveY;
					
					maxSizeRB();
					
					if(mRect.right - mRect.left < ratio_minW) {
						mRect.right = mRect.left + ratio_minW;
						mRect.bottom = mRect.top + ratio_minH;
					}
				} else {
					mRect.right = startRectXY.x + moveX;

					if (mRect.right > width) {
						mRect.right = width;
					}
					if (mRect.right - mRect.left < MIN_SIZE * 2) {
						mRect.right = mRect.left + MIN_SIZE * 2;
					}
				}
			}

			if (mDrag[4]) { // Bottom Side Move

				if(isRatioMode) {
					mRect.right = startRectXY.x + moveX;
					mRect.bottom = startRectXY.y + moveY;
					
					maxSizeRB();

					if(mRect.bottom - mRect.top < ratio_minH) {
						mRect.right = mRect.left + ratio_minW;
						mRect.bottom = mRect.top + ratio_minH;
					}
				} else {
					mRect.bottom = startRectXY.y + moveY;

					if (mRect.bottom > height)
						mRect.bottom = height;

					if (mRect.bottom - mRect.top < MIN_SIZE * 2) {
						mRect.bottom = mRect.top + MIN_SIZE * 2;
					}
				}
			}

			// Only an edge drag reaches this point, and the stored centre is re-centred only after
			// it falls outside the rectangle.
			if (!mRect.contains(mCenter.x, mCenter.y))
				mCenter.set(mRect.centerX(), mRect.centerY());
		}
	}

	/**
	 * Pins a corner that crossed zero and recomputes the other coordinate from the size that is
	 * left. Example: ratio 2 with width long, right 300 and bottom 400 gives left 0 and top 400 −
	 * 300 / 2 = 250.
	 */
	private void maxSizeLT() {
		if(mRect.left <= 0) {
			mRect.left = 0;
			
			float value;
			
			if (isWidthBigRatio) {
				value = mRect.right / ratio;
				mRect.top = mRect.bottom - value;
			} else {
				value = mRect.right * ratio;
				mRect.top = mRect.bottom - value;
			}
		}
		
		if(mRect.top <= 0) {
			mRect.top = 0;
			
			float value;
			
			if (isWidthBigRatio) {
				value = mRect.bottom * ratio;
				mRect.left = mRect.right - value;
			} else {
				value = mRect.bottom / ratio;
				mRect.left = mRect.right - value;
			}
		}
	}
	
	/**
	 * Same for the bottom-right corner against width and height. Example: width 1080, left 480,
	 * top 100, ratio 2 with width long gives right 1080 and bottom 100 + 600 / 2 = 400.
	 */
	private void maxSizeRB() {
		if(mRect.right > width) {
			mRect.right = width;
			
			float value;
			
			if (isWidthBigRatio) {
				value = mRect.width() / ratio;
				mRect.bottom = mRect.top + value;
			} else {
				value = mRect.width() * ratio;
				mRect.bottom = mRect.top + value;
			}
		}
		
		if(mRect.bottom > height) {
			mRect.bottom = height;
			
			float value;
			
			if (isWidthBigRatio) {
				value = mRect.height() * ratio;
				mRect.right = mRect.left + value;
			} else {
				value = mRect.height() / ratio;
				mRect.right = mRect.left + value;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Nothing is drawn until setControllViewSize has run.
		if (isViewSet) {
			if(!pointsSet){
				setPoints();
			}
			
			Paint p = new Paint();
			
			canvas.save();

			p.setColor(Color.BLACK);
			p.setAntiAlias(true);
			p.setAlpha(150);

			// The DIFFERENCE clip removes the crop area, so the half-transparent black fill (alpha
			// 150 of 255) darkens only the outside.
			canvas.clipRect(mRect, Region.Op.DIFFERENCE);
			canvas.drawRect(0,0, getWidth(), getHeight(), p);
			

			// Restoring drops the clip, so the outline and highlight can draw on the rectangle's
			// own border.
			canvas.restore();

			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(3);
			p.setColor(Color.LTGRAY);

			canvas.drawRoundRect(mRect, 5, 5, p);
			
			if (isOnTouch) {
				canvas.save();
				
				Paint rP = new Paint();
				rP.setColor(Color.parseColor("#ff9600"));
				rP.setAntiAlias(true);
				
				rP.setStyle(Paint.Style.STROKE);
				rP.setStrokeJoin(Paint.Join.ROUND);
				rP.setStrokeCap(Paint.Cap.ROUND);
				rP.setStrokeWidth(3);
				
				// In ratio mode the two edges meeting at the moving corner are highlighted;
				// otherwise each grabbed edge is. Line ends are inset by 5 to stay clear of the
				// rounded corners.
				if (isRatioMode) {
					if (!mDrag[0]) {
						if (selectedLine == LEFT || selectedLine == TOP) {
							canvas.drawLine(mRect.left, mRect.top, mRect.right - 5, mRect.top, rP);
							canvas.drawLine(mRect.left, mRect.top, mRect.left, mRect.bottom - 5, rP);
						} else if (selectedLine == RIGHT || selectedLine == BOTTOM) {
							canvas.drawLine(mRect.left + 5, mRect.bottom, mRect.right, mRect.bottom, rP);
							canvas.drawLine(mRect.right, mRect.top + 5, mRect.right, mRect.bottom, rP);
						}
						canvas.restore();
					}					
				} else {
					if (!mDrag[0]) {
						if (mDrag[LEFT])
							canvas.drawLine(mRect.left, mRect.top + 5, mRect.left, mRect.bottom - 5, rP);
						if (mDrag[TOP])
							canvas.drawLine(mRect.left + 5, mRect.top, mRect.right - 5, mRect.top, rP);
						if (mDrag[RIGHT])
							canvas.drawLine(mRect.right, mRect.top + 5, mRect.right, mRect.bottom - 5, rP);
						if (mDrag[BOTTOM])
							canvas.drawLine(mRect.left + 5, mRect.bottom, mRect.right - 5, mRect.bottom, rP);
					}					
				}
			}			
		}
	}
}
