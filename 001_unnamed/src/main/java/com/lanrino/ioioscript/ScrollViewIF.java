package com.lanrino.ioioscript;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scrolling panel that holds one child view, usually a layout.
 */
public class ScrollViewIF extends ScrollView implements IBase
{
	public ScrollViewIF(Context context, String options)
	{
		super(context);

		IOIOScript.setLinearLayout(this, options);
	}

	/**
	 * Keeps no id, since this class sends nothing to the script.
	 */
	@Override
	public void SetId(String id)
	{
	}

	public final void addChild(View view)
	{
		IOIOScript.addLayoutChild(this, view, true);
	}
}
