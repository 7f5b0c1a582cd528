/*
 * A ListView with a header whose content height follows a downward drag, and a footer that can be
 * tapped or pulled up to load the next page. onTouchEvent grows the header while the first row
 * shows and flips its hint once it passes the content's measured height. On release it starts a
 * refresh through IXListViewListener, which the caller ends with stopRefresh. A load sets mLoading
 * until stopLoadMore, and setFooterViewNotLoadMore blocks further loads until setPullLoadEnable is
 * called again.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.g.lc.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Positions given to item
 * listeners include the headers: the refresh header, and the focus view while it is added.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	/**
	 * It is 1 with only the refresh header and 2 while the focus view is added. Item positions are
	 * offset by this many rows before the first data row.
	 */
	public int HeadView_Number = 1;
	private IXListViewListener mListener;
	private View mHeaderContent, mHeaderArrow, mHeaderProgress, mFooterContent, mFooterProgress, mFocusView;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private int mHeaderHeight;
	/**
	 * mLastY is -1 between gestures, so the first move of a gesture has no delta. mPullUp sums the
	 * upward drag made at the end of the list.
	 */
	private float mLastY = -1, mPullUp;
	/**
	 * mNoMore blocks loading until setPullLoadEnable resets it. mRefreshing and mLoading stop a
	 * second refresh or load from starting while one runs.
	 */
	private boolean mPullLoad, mNoMore, mRefreshing, mLoading;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header is pulled open past the height of its content to refresh.
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		// A measure spec of 0 is UNSPECIFIED, which gives the content's natural height before any
		// layout. That height is the threshold both for refreshing and for loading more.
		mHeaderContent.measure(0, 0);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		setHeaderState(false);
		// The header starts collapsed and opens only by dragging.
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// The footer stays hidden until a caller enables paging.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Enabling also offers more again after setFooterViewNotLoadMore; disabling hides the footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mNoMore = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterHint(R.string.xlistview_footer_hint_normal);
	}

	public void setFooterViewNotLoadMore() {
		mNoMore = true;
		setFooterHint(R.string.xlistview_footer_hint_end);
	}

	public void stopRefresh() {
		// Ignored when no refresh is running, so the header is not reset in the middle of a drag.
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(false);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		// Once every page is loaded, the end hint stays instead of returning to the normal hint.
		if (!mNoMore) {
			setFooterHint(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime() {
		mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/**
	 * Adds the news screen's focus view as a second header, once.
	 */
	public void addFocusView(View view) {
		if (mFocusView == null) {
			mFocusView = view;
			addHeaderView(view);
			HeadView_Number = 2;
		}
	}

	public void removeFocusView(View view) {
		if (mFocusView != null) {
			removeHeaderView(mFocusView);
			mFocusView = null;
			HeadView_Number = 1;
		}
	}

	private void startLoadMore() {
		// All four conditions must hold, so a tap or pull while paging is off, finished, already
		// loading or without a listener does nothing.
		if (mPullLoad && !mNoMore && !mLoading && mListener != null) {
			mLoading = true;
			// The progress bar replaces the hint until stopLoadMore or another setFooterHint call
			// restores it.
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
			mListener.onLoadMore();
		}
	}

	private void setFooterHint(int resId) {
		mFooterHint.setText(resId);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
	}

	private void setHeaderState(boolean ready) {
		mHeaderArrow.setRotation(ready ? 180 : 0);
		// While refreshing, the arrow is hidden, the spinner shows and the loading hint wins over
		// ready.
		mHeaderArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setHeaderHeight(int height) {
		// ListView measures a header of height 0 as unspecified, so the content inside it is sized.
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// A negative height from an upward drag is clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, moving from raw y 100 to 160 gives a delta of 60, and the next move is
			// measured from 160.
			float deltaY = mLastY == -1 ? 0 : y - mLastY;
			mLastY = y;
			int height = mHeaderContent.getLayoutParams().height;
			// The header changes only while the first row shows and it is already open or the
			// finger moves down. An upward drag on an open header shrinks it, and one with the
			// header closed scrolls normally.
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) deltaY);
				if (!mRefreshing) {
					// The check uses the height after this move. With a content height of 120, a
					// height of 100 and a delta of 30, the total is 130, so the arrow turns and
					// the ready hint shows.
					setHeaderState(height + deltaY > mHeaderHeight);
				}
				// Keeps the list at its top while the header grows, so the drag opens the header
				// instead of scrolling rows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0
					&& mPullLoad && !mNoMore && !mLoading) {
				// A pull up at the end loads more once it passes the header's height too.
				mPullUp -= deltaY;
				// The footer shows its ready hint once the summed upward drag passes the header
				// content's height.
				setFooterHint(mPullUp > mHeaderHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Any other action, such as up or cancel, ends the gesture. The next move then starts from
		// no delta.
		default:
			mLastY = -1;
			// A refresh needs the header pulled past its content height and a listener set.
			// Without a listener the header only snaps closed.
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > mHeaderHeight && mListener != null) {
				mRefreshing = true;
				setHeaderState(false);
				mListener.onRefresh();
			}
			// During a refresh the header holds at its content height until stopRefresh, and
			// otherwise it closes to 0.
			setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
			if (mPullUp > mHeaderHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Every event still reaches ListView, so scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}
}
