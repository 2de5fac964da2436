/*
 * Wraps another PagerAdapter so a ViewPager sees 20000 times its page count and can move far in
 * either direction; instantiateItem and destroyItem fold each position onto a real page by modulo,
 * so with three real pages position 30001 maps to page 2. Every other callback goes to the wrapped
 * adapter with its arguments unchanged, so setPrimaryItem and getPageWidth get the unfolded
 * position. With three real pages or fewer, destroying a page instantiates it again at once, so a
 * shared view stays attached for the other positions that map to it.
 */
package com.ralrazo.hiapkangel.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfinitePagerAdapter extends PagerAdapter {
	private PagerAdapter pagerAdapter;
	
	public InfinitePagerAdapter(PagerAdapter adapter){
		this.pagerAdapter = adapter;
	}
	
	// Reports a large page count so the pager can scroll in both directions.
	@Override
	public int getCount() {
		return getRealCount() * 2 * 10000;
	}
	
	public int getRealCount(){
		return pagerAdapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final int pos = position % getRealCount();
		return pagerAdapter.instantiateItem(container, pos);
	}

	// With few real pages the removed view is put back at once.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final int pos = position % getRealCount();
		pagerAdapter.destroyItem(container, pos, object);
		if(getRealCount() <= 3){
			instantiateItem(container, pos);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		pagerAdapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return pagerAdapter.isViewFromObject(view, object);
	}

	@Override
	public void restoreState(Parcelable savedState, ClassLoader loader) {
		pagerAdapter.restoreState(savedState, loader);
	}

	@Override
	public Parcelable saveState() {
		return pagerAdapter.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		pagerAdapter.startUpdate(container);
	}

	@Override
	public float getPageWidth(int position) {
		return pagerAdapter.getPageWidth(position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		pagerAdapter.setPrimaryItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		return pagerAdapter.getItemPosition(object);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		pagerAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		pagerAdapter.unregisterDataSetObserver(observer);
	}
}
