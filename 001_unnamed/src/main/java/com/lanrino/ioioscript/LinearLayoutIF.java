package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ExtensionUtils;
import unnamed.ListNode;
import unnamed.ViewTransition;

/**
 * Layout for script UIs; touch handling depends on the options string given at construction and on
 * the script's open menu.
 */
public class LinearLayoutIF extends LinearLayout implements IBase {
	private IOIOScript script;
	private boolean touchable = true;
	private boolean touchThrough = false;
	private static String LOG_TAG = "Nxt";
	private ViewTransition transition;
	private boolean isSmartwatch;
	
	@Override
	public void SetId(String id) { }
	
	/**
	 * Options are matched by substring, case-insensitively, so "vcenter" and "touchthrough" are
	 * found anywhere in the string. The context must be an IOIOScript, or the cast throws.
	 */
	public LinearLayoutIF(Context c, String options) {
		super(c);
		
		script = (IOIOScript)c;
		script.setLinearLayout(this, options, "Wrap");
		
		String lower = options.toLowerCase();
		
		// Set layout horizontal gravity.
		if (lower.indexOf("left") >= 0)
            setHorizontalGravity(Gravity.LEFT);
		else if (lower.indexOf("right") >= 0)
			setHorizontalGravity(Gravity.RIGHT);
		else
			setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		
		// Set layout vertical gravity.
		if (lower.indexOf("bottom")>=0)
            setVerticalGravity(Gravity.BOTTOM);
		else if (lower.indexOf("vcenter")>=0)
			setVerticalGravity(Gravity.CENTER_VERTICAL);
		else
			setVerticalGravity(Gravity.TOP);
		
		// Smartwatch layouts skip both the menu check and the touchable check in
		// dispatchTouchEvent.
		if (lower.indexOf("smartwatch") >= 0)
			isSmartwatch = true;
		
		if (lower.indexOf("menu") >= 0) {
	    }
		
		// With touchthrough set, onTouchEvent stops consuming touches, so they can reach views
		// underneath.
		if (lower.indexOf("touchthrough") >= 0)
			touchThrough = true;
		
        // Keep drawing caches for animations.
        setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
	}
	
	/**
	 * The padding on each side is a fraction of the script view's size.
	 */
	public final void applyMargins(float left, float top, float right, float bottom) {
		script.setPaddingScaled(this, left, top, right, bottom);
	}
	
	public final void addChildToScript(View view) {
		script.addViewToGroup(this, view, -1);
	}

	public final void attachChild(ListNode linearNode, ListNode viewNode, int insIdx) {
		script.addChildObject(this, linearNode, viewNode, insIdx);
	}
	
	public final void applyOrientation(String options) {
		String lower = options.toLowerCase();
		
		if (lower.indexOf("vertical") >= 0)
			setOrientation(LinearLayout.VERTICAL);
		else
			setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/**
	 * The transition helper is created on first use and then reused for every later transition.
	 */
	public final void dispatchCallback(String fx, String callback, int duration) {
		if (transition == null)
			transition = new ViewTransition();
		
		transition.playTransition(script, this, fx, callback, duration);
	}
	
	public final void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
	
	/**
	 * Adds the view on top (appended); addChildViewForced does the same.
	 */
	public final void addChildView(View view) {
		script.addLayoutChild(this, view, true);
	}

	public final void addChildViewForced(View view) {
		script.addLayoutChild(this, view, true);
	}
	
	public final void raiseChild(View view) {
		// Ensure the view is at the front of the z-order.
		bringChildToFront(view);
		// Reordering children changes draw order and layout, so both a relayout and a redraw are
		// requested.
		requestLayout();
		invalidate();
	}
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Smartwatch layouts pass every event straight through.
		if (isSmartwatch) {
			return super.dispatchTouchEvent(ev);
		}
		
    	// While a menu is shown, a touch down outside its bounds hides the menu and is consumed.
		if (script.m_menuWindow != null) {
    		// Pointer position as a fraction of the layout size, 0 to 1. The menu bounds on script
    		// are compared as fractions too.
    		float xRatio = ExtensionUtils.getPointerX(ev, 0) / getWidth();
    		float yRatio = ExtensionUtils.getPointerY(ev, 0) / getHeight();
    		// Outside means above the band of height menuHeight at the bottom, or left or right of
    		// the horizontal band starting at menuTop. Only ACTION_DOWN hides the menu; moves and
    		// ups outside still pass through.
    		if ((yRatio < (1.0f - script.m_menuHeight) || xRatio < script.m_menuTop || xRatio > script.m_menuTop + script.m_menuWidth)
    			&& ev.getAction() == MotionEvent.ACTION_DOWN) {
    			script.hideMenu();
    			return true;
    		}
    	}

    	// Events on untouchable or invisible layouts are ignored.
		if (!touchable || getVisibility() == INVISIBLE || getVisibility() == GONE) {
			Log.d(LOG_TAG, "Blocking touch event for invisible child");
			return false;
		}
		else {
	    	return super.dispatchTouchEvent(ev);
		}
    }
	
	public final int childIndex(View view) {
		return indexOfChild(view);
	}
	
	/**
	 * Returns true by default, so touches are not passed to views behind this layout.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
    	// Consume touches unless touch-through is set or the layout is hidden.
        return (touchThrough || getVisibility() == INVISIBLE || getVisibility() == GONE) ? super.onTouchEvent(event) : true;
    }
}
