package com.ralrazo.hiapkangel.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ralrazo.hiapkangel.adapter.InfinitePagerAdapter;

public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapterAndPosition(PagerAdapter adapter, int pos) {
		super.setAdapter(adapter);
		setCurrentItem(pos);
	}

	@Override
	public void setCurrentItem(int item) {
		// Item changes through this method never animate.
		setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (getAdapter().getCount() == 0) {
			super.setCurrentItem(item, smoothScroll);
		} else {
			// Offset plus the item modulo getAdapter().getCount(): if getCount() and getRealCount()
			// both return 7, item 9 maps to 70000 + 2 = 70002.
			int index = getOffsetAmount() + (item % getAdapter().getCount());
			super.setCurrentItem(index, smoothScroll);
		}
	}

	/**
	 * Only InfinitePagerAdapter positions are folded by getRealCount(). Other adapters pass the
	 * position through unchanged, and 0 is returned when getCount() is zero.
	 */
	public int toRealPosition(int position) {
		int realPosition = position;
		if(getAdapter().getCount() == 0) {
			return 0;
		}
		if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			realPosition = position % infAdapter.getRealCount();
			return realPosition;
		}
		return realPosition;
	}

	// Starts far from zero so the pager can be scrolled in both directions.
	public int getOffsetAmount() {
		if (getAdapter().getCount() == 0) {
			return 0;
		}
		if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			// A real count of 7 gives an offset of 70000.
			return infAdapter.getRealCount() * 10000;
		} else {
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The pager adds its pages while it measures, so the first pass needs them added first.
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		int maxHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Children are measured with unlimited height and the pager takes the tallest exactly:
			// children of 120 and 200 px make it 200 px tall.
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int measureHeight = child.getMeasuredHeight();
			if (measureHeight > maxHeight)
				maxHeight = measureHeight;
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
