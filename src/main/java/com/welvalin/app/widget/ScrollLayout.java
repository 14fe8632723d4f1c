/*
 * Measures every child at the full width and lays them out in a row, each one width further right,
 * so a page is shown by scrolling to its index times the width. Children keep their touches until
 * a mostly horizontal move passes the touch slop; from then on drags scroll the row between the
 * first and last page. On release, a fast fling moves one page, and otherwise the row snaps to the
 * page that is more than half shown, animated by a Scroller that computeScroll steps once per
 * frame. mCurScreen is updated when a snap starts, and the listener is told then.
 */
package com.welvalin.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and pages between them by drag or fling.
 */
public class ScrollLayout extends ViewGroup {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Measured in pixels per second, since the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	/**
	 * Set to scrolling once a horizontal drag is detected or a down lands during a running
	 * animation, and reset on up or cancel.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to exactly this view's width, while the height spec is passed on
		// unchanged.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The own height is the tallest child's height, resolved against the parent's height spec.
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int width = r - l;
		final int height = b - t;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Gone children take no slot, so the pages after them move one width to the left.
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + width, height);
				childLeft += width;
			}
		}
		// After a size change, the current page is realigned unless an animation is running; for
		// example, a width of 480 on screen 2 scrolls to 960.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * Snaps to the screen that is more than half shown.
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page: with a width of 480, scrollX 700 gives
		// 940 / 480 = 1, and scrollX 730 gives 970 / 480 = 2.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	public void snapToScreen(int whichScreen) {
		// The index is clamped to the children; with no children, min gives -1 and max brings it
		// back to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		final int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The animation takes 2 ms per pixel, so a full 480 px page takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// The page index and the listener call happen at the start of the animation, even when
		// delta is 0.
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls to its next position and asks for another
		// frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a horizontal drag has started, later moves are taken without checking the distance
		// again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A down while a page animation is still running is taken at once, so the user can
			// catch the moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			final int yDiff = (int) Math.abs(mLastMotionY - y);
			// Horizontal movement must pass the slop and also beat the vertical movement, so
			// vertical scrolling inside a child is left alone.
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true takes the rest of the gesture from the child.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is obtained lazily for each gesture and recycled on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Stops the animation where it is, so the drag continues from the current offset.
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// the drag stops at the first and the last screen
			int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which shows the previous page; at
			// the first or last page, the row falls back to the nearest-page snap.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// Returned to the system pool; the next gesture obtains a new tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Always true, so every event of the gesture comes here.
		return true;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}
}
