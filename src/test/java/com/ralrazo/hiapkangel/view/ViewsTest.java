/*
 * Robolectric tests run the app's dialogs, progress bar and number picker on the JVM, and parse
 * API answers. Each widget test gets a freshly set-up Activity from activity(), drives the widget
 * through real view calls (show, click, key events, measure and layout, drag) and checks what is
 * visible. The dialog tests fetch the shown dialog with ShadowDialog.getLatestDialog() and read
 * its TextViews by id through text(). After input they idle the main looper, so queued work has
 * run before the asserts.
 */
package com.ralrazo.hiapkangel.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.activity.CalendarActivityTest;
import com.ralrazo.hiapkangel.model.ApiResponse;
import com.ralrazo.hiapkangel.model.PickerItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * setup() runs the Activity through create, start and resume, and every call builds a new one,
     * so tests share no Activity state.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * An id that is missing from the dialog gives null here, so the test fails with a
     * NullPointerException rather than an assertion message.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void commonDialogShowsItsTextsAndConfirmReachesTheListener() {
        Activity activity = activity();
        // A one-slot array lets the anonymous listener hand its argument back, since a captured
        // local must be effectively final.
        final CommonDialog[] confirmed = new CommonDialog[1];
        CommonDialog commonDialog = new CommonDialog(activity).setTitle("删除提醒？")
                .setListener(new CommonDialog.OnCommonDialogListener() {
                    @Override
                    public void onConfirm(CommonDialog dialog) {
                        confirmed[0] = dialog;
                    }
                });
        commonDialog.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text given to setTitle is expected in the content message view, while the title view
        // keeps the default string resource.
        assertEquals(activity.getString(R.string.common_button_title_string), text(dialog, R.id.popup_title_text));
        assertEquals("删除提醒？", text(dialog, R.id.popup_content_message_content));
        assertEquals(activity.getString(R.string.common_button_confirm_text), text(dialog, R.id.popup_button_confirm));
        assertEquals(activity.getString(R.string.common_button_cancel_text), text(dialog, R.id.popup_button_cancel));

        dialog.findViewById(R.id.popup_button_confirm).performClick();
        // Idling runs whatever the click queued on the main looper, so the listener call and the
        // dismissal have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks that the listener receives the CommonDialog wrapper itself, not the
        // platform Dialog.
        assertSame(commonDialog, confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogClosesOnBackOnlyWhenCancelable() {
        Activity activity = activity();
        new LoadingDialog(activity).setMessage("正在更新").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在更新", text(dialog, R.id.loading_text_view));
        // Without setCancelable(true), the back key leaves the loading dialog open.
        pressBack(dialog);
        assertTrue(dialog.isShowing());

        // No message is set on this second dialog; only the cancelable flag differs.
        new LoadingDialog(activity).setCancelable(true).show();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        pressBack(dialog);
        assertFalse(dialog.isShowing());
    }

    private static void pressBack(Dialog dialog) {
        // the window takes keys once the looper has run after show()
        shadowOf(Looper.getMainLooper()).idle();
        // Dialog starts tracking the back key on the down event and acts only on the matching up
        // event, so both events are needed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webProgressBarWidthFollowsProgress() {
        WebProgressBar bar = new WebProgressBar(activity());
        // Exact 400 by 10 specs fix the bar's width, so the child width can be checked in pixels.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 10);
        View image = bar.getChildAt(0);
        bar.setProgress(25);
        // 25 percent of the 400-pixel bar gives 100.
        assertEquals(100, image.getLayoutParams().width);
        bar.setProgress(120);
        // A progress of 120 would give 480, but the width stops at the bar's full 400.
        assertEquals(400, image.getLayoutParams().width);
    }

    @Test
    public void pickerFromAMinimumAboveZeroReportsItemValues() {
        TinyNumberPicker picker = new TinyNumberPicker(activity());
        new FrameLayout(picker.getContext()).addView(picker);
        // The range is 1 to 3, one value for each of the three items below.
        picker.setMaxValue(3);
        picker.setMinValue(1);
        picker.setDisplayedValues(Arrays.asList(new PickerItem("一", 10), new PickerItem("二", 20), new PickerItem("三", 30)));
        final int[] changed = new int[2];
        picker.setOnValueChangedListener((view, oldVal, newVal) -> {
            changed[0] = oldVal;
            changed[1] = newVal;
        });
        picker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 200, 250);
        CalendarActivityTest.drag(picker, -1);
        // Expecting 10 and 20 rather than 1 and 2 checks that, with a minimum of 1, the listener
        // gets the PickerItem values of the first and second items, not picker positions.
        assertArrayEquals(new int[]{10, 20}, changed);
    }

    @Test
    public void apiResponseParsesAnswerAndRejectsBadJson() {
        ApiResponse response = ApiResponse.fromJson("{\"ret\":200,\"msg\":\"ok\",\"data\":{\"imgId\":7}}");
        // ret 200 counts as success, and msg becomes the message.
        assertTrue(response.isSuccess());
        assertEquals("ok", response.getMessage());
        // Any other ret, 500 here, is not success even though the JSON parses.
        assertFalse(ApiResponse.fromJson("{\"ret\":500,\"msg\":\"err\"}").isSuccess());
        // Truncated JSON yields null instead of an exception.
        assertNull(ApiResponse.fromJson("{\"ret\":200,"));
    }
}
