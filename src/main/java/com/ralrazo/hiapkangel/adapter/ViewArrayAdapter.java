/*
 * Serves a fixed array of views as pager pages, page i being views[i], with the view itself as the
 * page key so isViewFromObject is a plain identity check. Adding or removing a page only attaches
 * or detaches that view; no view is created or discarded here.
 */
package com.ralrazo.hiapkangel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewArrayAdapter<T extends View> extends PagerAdapter {
	private T[] views;

	public ViewArrayAdapter(Context context, T[] views){
		this.views = views;
	}
	
	// Detaches the page view from the container.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final View v = this.views[position];
		if(v.getParent() != null){
			container.removeView(v);
		}
	}

	// Page count.
	@Override
	public int getCount() {
		return this.views.length;
	}

	// Attaches the page view to the container and returns it.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View v = this.views[position];
		if(v.getParent() != null){
			container.removeView(v);
		}
		container.addView(v, 0);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
