/*
 * An ImageView that accepts an id through SetId but ignores it, and draws just as ImageView does.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class OverlayIF extends ImageView implements IBase {
	
	@Override
	public void SetId(String id) { }
	
	public OverlayIF(Context c) {
		super(c);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
