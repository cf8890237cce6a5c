package org.fenteno.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 下拉刷新, 上拉加载. A SwipeRefreshLayout that also asks its listener for more when its list
 * shows the last row and the user pulls further up, unless it is already loading or refreshing.
 */
public class SwipeRefreshAndLoadLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		public void onLoad();
	}

	private OnLoadListener onLoadListener;
	private boolean loading = false;

	/**
	 * The first ListView inside this layout, found on the first pull.
	 */
	private ListView listView;

	/**
	 * A pull shorter than this many pixels does not count as moving up.
	 */
	private int touchSlop;
	private float downY;

	public SwipeRefreshAndLoadLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshAndLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * The listener sets this when it starts loading and clears it when the data has arrived.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger moving up means y getting smaller.
			if (downY - event.getY() > touchSlop && canLoad()) {
				onLoadListener.onLoad();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		if (listView == null) {
			listView = findListView(this);
		}
		// An empty list has no last row to reach.
		return onLoadListener != null && listView != null && listView.getCount() > 0
				&& listView.getLastVisiblePosition() == listView.getCount() - 1
				&& !loading && !isRefreshing();
	}

	private static ListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			if (child instanceof ViewGroup) {
				ListView found = findListView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
