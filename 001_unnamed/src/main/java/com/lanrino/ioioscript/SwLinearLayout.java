package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A plain LinearLayout. Its orientation stays at the platform default, horizontal.
 */
public class SwLinearLayout extends LinearLayout {

	// The caller sets the orientation from the direction itself.
	public SwLinearLayout(Context context, String direction) {
		super(context);
	}
}
