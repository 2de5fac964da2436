package com.ralrazo.hiapkangel.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.a.e.l;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps another adapter so that a few real pages can be repeated across a very large range of
 * positions.
 */
public class InfinitePagerAdapter extends l {
	private l pagerAdapter;
	
	public InfinitePagerAdapter(l adapter){
		this.pagerAdapter = adapter;
	}
	
	// Reports a large page count so the pager can scroll in both directions.
	@Override
	public int a() {
		// With 3 real pages this reports 60000 positions. An empty wrapped adapter reports 0.
		return getRealCount() * 2 * 10000;
	}
	
	public int getRealCount(){
		return pagerAdapter.a();
	}

	@Override
	public Object a(ViewGroup container, int position) {
		// Maps a virtual position onto a real page. With 3 pages, position 30001 maps to page 2. A
		// real count of 0 makes this throw ArithmeticException.
		final int pos = position % getRealCount();
		return pagerAdapter.a(container, pos);
	}

	// With few real pages the removed view is put back at once.
	@Override
	public void a(ViewGroup container, int position, Object object) {
		final int pos = position % getRealCount();
		pagerAdapter.a(container, pos, object);
		// With three or fewer views, each view backs several nearby positions. The view removed
		// for one position may still be needed for a neighbour, so it is attached again.
		if(getRealCount() <= 3){
			a(container, pos);
		}
	}

	@Override
	public void b(ViewGroup container) {
		pagerAdapter.b(container);
	}

	@Override
	public boolean a(View view, Object object) {
		return pagerAdapter.a(view, object);
	}

	@Override
	public void a(Parcelable savedState, ClassLoader loader) {
		pagerAdapter.a(savedState, loader);
	}

	@Override
	public Parcelable b() {
		return pagerAdapter.b();
	}

	@Override
	public void a(ViewGroup container) {
		pagerAdapter.a(container);
	}

	@Override
	public float a(int position) {
		return pagerAdapter.a(position);
	}

	@Override
	public void b(ViewGroup container, int position, Object object) {
		// The position is forwarded as given, not reduced modulo the real count.
		pagerAdapter.b(container, position, object);
	}

	@Override
	public int a(Object object) {
		return pagerAdapter.a(object);
	}

	@Override
	public void a(DataSetObserver observer) {
		pagerAdapter.a(observer);
	}

	@Override
	public void b(DataSetObserver observer) {
		pagerAdapter.b(observer);
	}
}
