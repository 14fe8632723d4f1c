/*
 * Stacks a header view above the XML content and hides it with a negative top margin equal to its
 * height. A downward drag that starts while the content is at its top is intercepted, and the
 * header margin then follows half the finger distance. A release with the margin at zero or more
 * starts a refresh: the header is pinned, the progress bar shows and the listener is called. All
 * touches pass through until finishRefresh() hides the header again.
 */
package com.welvalin.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbevex.R;

/**
 * Vertical container with a hidden header above its content. Pulling the content down from its top
 * shows the header; releasing past the header height starts a refresh, which lasts until
 * finishRefresh().
 */
public class NLPullRefreshView extends LinearLayout {

	private View refreshView;
	private TextView refreshHint;
	private ProgressBar progress;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean refreshing;
	private RefreshListener refreshListener;

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is 60 dp tall; at a density of 2.0 that is 120 px.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		refreshView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
		refreshHint = (TextView) refreshView.findViewById(R.id.refresh_hint);
		progress = (ProgressBar) refreshView.findViewById(R.id.progress);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A top margin of minus the header height places the header exactly above the visible
		// area.
		lp.topMargin = -headerHeight;
		// added before the XML children, so the header stays first
		addView(refreshView, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void finishRefresh() {
		refreshing = false;
		progress.setVisibility(View.GONE);
		refreshHint.setText("下拉刷新");
		setHeaderMargin(-headerHeight);
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		lp.topMargin = margin;
		refreshView.setLayoutParams(lp);
	}

	private boolean contentAtTop() {
		// Index 1 is the first XML child, because the header was added at index 0; with no
		// content, the view counts as being at the top.
		View content = getChildAt(1);
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// While refreshing, gestures are left to the children, so the content stays scrollable.
		if (refreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is recorded here because, if a child takes the down event,
			// onTouchEvent never sees it.
			downY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken only for a downward move past the touch slop while the content
			// cannot scroll further up; upward moves stay with the content.
			if (e.getRawY() - downY > touchSlop && contentAtTop()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header moves at half the finger speed: with a 120 px header, a 300 px pull gives
			// -120 + 150 = 30.
			int margin = -headerHeight + (int) ((e.getRawY() - downY) / 2);
			// Clamped between fully hidden (-headerHeight) and twice the header height of extra
			// pull, so a 120 px header stops at 240.
			margin = Math.max(-headerHeight, Math.min(margin, headerHeight * 2));
			refreshHint.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
			setHeaderMargin(margin);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
			// A margin of 0 or more means the finger moved at least twice the header height; a
			// cancel event is handled like a release.
			if (lp.topMargin >= 0) {
				refreshing = true;
				progress.setVisibility(View.VISIBLE);
				refreshHint.setText("正在刷新...");
				setHeaderMargin(0);
				// The listener must call finishRefresh(), otherwise the view stays in the
				// refreshing state and ignores all touches.
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setHeaderMargin(-headerHeight);
			}
			break;
		}
		// Returning true keeps the move and up events coming to this view for the rest of the
		// gesture.
		return true;
	}

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}
}
