package com.rallario.mp3searcher.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The result list. Pulling down while it shows its first row asks the listener to refresh;
 * scrolling to its last row, or pulling up there, asks it to load more while that is enabled, once
 * until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** How far, in dp, a pull must go to count. */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mLoadingMore;
	private int mScrollState = SCROLL_STATE_IDLE;
	/** Where the current touch went down; -1 with no touch. */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void stopLoadMore() {
		mLoadingMore = false;
	}

	/** Watches the whole gesture here, since a pull that starts on a row sends its touches to the row. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float pull = mDownY < 0 ? 0 : ev.getY() - mDownY;
			float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (pull > distance && isAtTop() && mListener != null) {
				mListener.onRefresh();
			} else if (-pull > distance && getLastVisiblePosition() == getCount() - 1) {
				loadMore();
			}
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user counts, so results filling the list do not load more.
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void loadMore() {
		if (mPullLoadEnable && !mLoadingMore && mListener != null) {
			mLoadingMore = true;
			mListener.onLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
