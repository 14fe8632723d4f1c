/*
 * Draws a solid colour layer over the text once beginRubbler has run, and touch strokes erase that
 * layer to transparent to reveal the text below. The layer is a bitmap the size of the view,
 * created in beginRubbler if the view already has a size, or in onSizeChanged otherwise. While a
 * finger moves, the stroke is built as a smoothed path that onDraw burns into the layer on every
 * frame, and on release the path is committed and cleared.
 */
package com.welvalin.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Scratch card: after beginRubbler the text is covered by a layer of one colour, and touch strokes
 * rub the layer away.
 */
public class Text_Rubbler extends TextView {

	private float touchTolerance;
	private int bgColor;
	private boolean isDraw = false;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint;
	private Path mPath;
	private float mX, mY;

	public Text_Rubbler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * bgColor fills the layer, paintStrokeWidth is the width of the erasing stroke in pixels, and
	 * touchTolerance is the least movement on either axis before a new path point is added.
	 */
	public void beginRubbler(int bgColor, int paintStrokeWidth, float touchTolerance) {
		this.bgColor = bgColor;
		this.touchTolerance = touchTolerance;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintStrokeWidth);
		// CLEAR makes each drawn stroke set the layer's pixels to transparent instead of painting
		// them.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPath = new Path();
		isDraw = true;
		// before the first layout the size is 0; onSizeChanged makes the layer then
		if (getWidth() > 0 && getHeight() > 0) {
			makeLayer(getWidth(), getHeight());
		}
	}

	private void makeLayer(int w, int h) {
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(bgColor);
		// A stroke begun before this layer existed is dropped.
		mPath.reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change after beginRubbler builds a fresh full layer, so any area already
		// scratched is covered again.
		if (isDraw && w > 0 && h > 0) {
			makeLayer(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDraw && mBitmap != null) {
			// The stroke in progress is drawn into the layer each frame; drawing the same clear
			// path again changes nothing, so repeated frames are harmless.
			mCanvas.drawPath(mPath, mPaint);
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDraw || mBitmap == null) {
			// Before beginRubbler, or before the layer exists, touches are handled as by a normal
			// TextView.
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Smaller moves are ignored, which keeps the path from gaining a point for every
			// jitter of the finger.
			if (Math.abs(x - mX) >= touchTolerance || Math.abs(y - mY) >= touchTolerance) {
				// The curve ends at the midpoint between the last point and the new one, with the
				// last point as its control, which smooths the corners.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// The finished stroke is committed to the layer and the path is cleared, so later
			// frames draw nothing extra.
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		}
		invalidate();
		// The whole gesture is consumed, so the TextView's own click handling does not run while
		// scratching.
		return true;
	}
}
