package com.ralrazo.hiapkangel.activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralrazo.hiapkangel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnToday() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title_date_text_view);
        System.out.println("TITLE " + title.getText());
        assertTrue(title.getText().length() > 0);
    }
}
