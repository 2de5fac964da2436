/*
 * Checkbox whose left compound padding, the space reserved before the label text, gets 16 dp extra
 * on platform versions below API 17 and is left unchanged on newer ones.
 */
package com.ralrazo.hiapkangel.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxFixed extends CheckBox
{
	public CheckBoxFixed(Context context)
	{
		super(context);
	}

	public CheckBoxFixed(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CheckBoxFixed(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getCompoundPaddingLeft()
	{
		int padding = super.getCompoundPaddingLeft();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Converts 16 dp to whole pixels with rounding, so at density 1.5 this adds (int) (24
			// + 0.5) = 24.
			padding += (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
		}
		return padding;
	}
}
