/*
 * Draws page dots: setTotalPage and setCurrentPage store the count and the index, and invalidate
 * so onDraw repaints them.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot a page, centred; the current page's dot is white, the others grey.
 */
public class PageIndicatorView extends View {
	private int mTotalPage = 0;
	private int mCurrentPage = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 3dp in pixels and centres are four radii apart. With density 2, the radius
		// is 6 and the gap 24, so three dots on a 200px view sit at x 76, 100 and 124. An index
		// outside 0..total-1 leaves every dot grey.
		float radius = getResources().getDisplayMetrics().density * 3;
		float gap = radius * 4;
		float x = (getWidth() - gap * (mTotalPage - 1)) / 2;
		for (int i = 0; i < mTotalPage; i++) {
			mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + gap * i, getHeight() / 2f, radius, mPaint);
		}
	}
}
