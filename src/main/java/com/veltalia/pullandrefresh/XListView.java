/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, both plain TextViews, and
 * reports them to one IXListViewListener. The header is a zero-height row that onTouchEvent grows
 * while the top of the list is dragged down. Released above PULL_REFRESH_HEIGHT, the header locks
 * at that height and calls onRefresh; otherwise it collapses. Load more starts from a footer tap,
 * or from the list coming to rest on its last row while load more is enabled. mPullRefreshing and
 * mPullLoading keep each action from starting twice. The owner must call stopRefresh and
 * stopLoadMore when its data arrives, so that the next action can start.
 */
package com.veltalia.pullandrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header is pulled down to refresh and whose footer loads the next page, when it
 * is tapped or when the list is scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** How far the header must be pulled down before a release refreshes. */
	private static final int PULL_REFRESH_HEIGHT = 100;

	private TextView mHeaderView, mFooterView;
	private IXListViewListener mListener;
	private boolean mEnablePullLoad, mPullRefreshing, mPullLoading;
	/**
	 * Raw Y of the previous touch event, or -1 between gestures; onTouchEvent measures each move
	 * from it.
	 */
	private float mLastY = -1;
	/**
	 * Text shown under the header state; when it is empty, the header shows the state alone.
	 */
	private String mTime = "";

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header starts collapsed and is added as a non-selectable row, so it takes list
		// position 0.
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 30, 0, 30);
		mFooterView.setText("加载更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The list listens to its own scrolling so it can start load more at the bottom.
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * Shows the load-more footer, or takes it away.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The count check keeps the footer from being added twice when enable is called again.
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(mFooterView);
		} else if (!enable) {
			removeFooterView(mFooterView);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("加载更多");
		}
	}

	public void setRefreshTime(String time) {
		mTime = time;
	}

	private void setHeaderHeight(int height) {
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
	}

	private void setHeaderText(String state) {
		mHeaderView.setText(mTime.length() == 0 ? state : state + "\n" + mTime);
	}

	private void startLoadMore() {
		// While a load runs, further taps and scrolls are ignored until stopLoadMore.
		if (!mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListener != null)
				mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int height = mHeaderView.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// at the top of the list a pull down opens the header
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || height > 0)) {
				// The drag is damped by 1.8: a 90 px finger move grows the header by 50 px, and
				// the height never goes below 0.
				setHeaderHeight(Math.max(0, (int) (height + deltaY / 1.8f)));
				setHeaderText("下拉刷新");
				// Returning true consumes the move, so the list does not scroll while the header
				// is being pulled.
				return true;
			}
			break;
		// Up, cancel and every other action end the gesture. A header of 120 px snaps to 100 and
		// calls onRefresh, while one of 60 px collapses to 0.
		default:
			mLastY = -1;
			if (!mPullRefreshing && height > PULL_REFRESH_HEIGHT) {
				mPullRefreshing = true;
				setHeaderHeight(PULL_REFRESH_HEIGHT);
				setHeaderText("正在刷新");
				if (mListener != null)
					mListener.onRefresh();
			} else if (!mPullRefreshing && height > 0) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the footer rows, so the last visible position reaches
		// getCount() - 1 only once the footer row is on screen.
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * onRefresh follows a pull released past the threshold; onLoadMore follows a footer tap or a
	 * scroll to the end.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
