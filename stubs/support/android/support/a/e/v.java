/*
 * Stand-in for the support library's shrunk name android.support.a.e.v: support-v4's ViewPager
 * under the short member names that the app's pager and activity call and override.
 */
package android.support.a.e;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class v extends ViewPager {

    /** OnPageChangeListener */
    public interface f {
        /** onPageScrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageSelected */
        void a(int position);

        /** onPageScrollStateChanged */
        void b(int state);
    }

    public v(Context context) {
        super(context);
    }

    public v(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public l getAdapter() {
        return (l) super.getAdapter();
    }

    /** setCurrentItem(int, boolean) */
    public void a(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        a(item, smoothScroll);
    }

    public void setOnPageChangeListener(final f listener) {
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.a(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.b(state);
            }
        });
    }
}
