/*
 * Stand-in for the support library's shrunk name android.support.a.e.l: support-v4's PagerAdapter
 * under the short member names that the app's adapters call and override.
 */
package android.support.a.e;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class l extends PagerAdapter {

    // r7 keeps its own observer registration package-private.
    private final DataSetObservable observable = new DataSetObservable();

    /** getCount */
    public abstract int a();

    /** instantiateItem */
    public Object a(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /** destroyItem */
    public void a(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /** isViewFromObject */
    public abstract boolean a(View view, Object object);

    /** startUpdate */
    public void a(ViewGroup container) {
        super.startUpdate(container);
    }

    /** finishUpdate */
    public void b(ViewGroup container) {
        super.finishUpdate(container);
    }

    /** setPrimaryItem */
    public void b(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /** restoreState */
    public void a(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    /** saveState */
    public Parcelable b() {
        return super.saveState();
    }

    /** getItemPosition */
    public int a(Object object) {
        return super.getItemPosition(object);
    }

    /** getPageWidth, which r7 lacks: every page is as wide as the pager. */
    public float a(int position) {
        return 1f;
    }

    /** registerDataSetObserver */
    public void a(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /** unregisterDataSetObserver */
    public void b(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        a(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        b(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        b(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        a(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return b();
    }

    @Override
    public int getItemPosition(Object object) {
        return a(object);
    }
}
