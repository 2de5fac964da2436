/*
 * Gives every screen one main-looper Handler. sendDelayedMessage and removeMessage work on empty
 * messages by their what code, each delivery reaches the overridable handleMessage, and post
 * queues a Runnable on the same thread. The title-bar helpers work as a pair: initTitleBar makes
 * the status bar translucent so content draws beneath it, and setClipPaddingView pushes a view's
 * content back down by the bar's height.
 */
package com.ralrazo.hiapkangel.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Base of the screens: a main-thread Handler whose messages reach handleMessage, and a title bar
 * that the screen draws itself under a translucent status bar.
 */
public class BaseActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    /**
     * Does nothing by default; subclasses override it to react to the what codes they send.
     */
    protected void handleMessage(Message msg) {
    }

    protected void sendDelayedMessage(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void removeMessage(int what) {
        handler.removeMessages(what);
    }

    protected void post(Runnable task) {
        handler.post(task);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lays the window under a translucent status bar (API 19 and later).
     */
    protected void initTitleBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Adds the status bar's height to the view's top padding, so its content stays below the bar.
     */
    protected void setClipPaddingView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The height is looked up by name in the android package. getIdentifier returns 0 when
            // the name is absent, and then no padding is added.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            // Each call adds the height again, so calling it twice on one view doubles the offset.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
