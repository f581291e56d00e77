package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ListNode;
import unnamed.ViewTransition;

public class FrameLayoutIF extends FrameLayout implements IBase {
	private IOIOScript script;
	private boolean visibleOnly = true;
	private ViewTransition transition;
	private boolean touchThrough = false;
	private boolean smartwatchMode;
	private static String logTag = "Nxt";

	
	public FrameLayoutIF(Context context, String options) {
        super(context);
        
        script = (IOIOScript) context;
		IOIOScript.setLinearLayout(this, options, "Wrap");
        
        // Set default position for gravity
        options = options.toLowerCase();
        
	    // Each setForegroundGravity call replaces the previous value, so the vertical choice below
	    // is the one that is kept.
	    if (options.indexOf("left") >= 0)
	    	setForegroundGravity(Gravity.LEFT);
	    else if (options.indexOf("right") >= 0)
	    	setForegroundGravity(Gravity.RIGHT);
	    else 
	    	setForegroundGravity(Gravity.CENTER_HORIZONTAL);
	    
	    if (options.indexOf("bottom") >= 0)
			setForegroundGravity(Gravity.BOTTOM);
		else if (options.indexOf("vcenter") >= 0)
			setForegroundGravity(Gravity.CENTER_VERTICAL);
		else
			setForegroundGravity(Gravity.TOP);		

	    // smartwatch mode always dispatches touch events
        if (options.indexOf("smartwatch") >= 0)
        	smartwatchMode = true;
        
	    // pass touches through even when panel is visible
        if (options.indexOf("touchthrough") >= 0)
        	touchThrough = true;        

        // keep the drawing cache for animations
        setPersistentDrawingCache(FrameLayout.PERSISTENT_ANIMATION_CACHE);        
    } 


	@Override
	public void SetId(String id) {
	}	
	
	
	// helper method to set an anchor point (left top or right bottom) relative to the parent view
	public final void setAnchors(ListNode parentNode, ListNode childNode, int index) {
		IOIOScript.addChildObject(this, parentNode, childNode, index);
	}
	
	
	// API to start a panel animation like slide from the bottom
	public final void startAnimation(String animMode, String callback, int millis) {
		// if animation settings not previously created then create them now
		if (transition == null)
			transition = new ViewTransition();
		transition.playTransition(script, this, animMode, callback, millis);
	}
	

	// API to enable or disable touch event dispatching (when false, touches are blocked unless in smartwatch mode)
	public final void setVisibleOnly(boolean mode) {
		visibleOnly = mode;
	}

	
	// API to support Z ordering UI elements
	public final void addOnBottom(View view) {
		// addOnBottom adds behind the other children and addOnTop in front; otherwise both make the same call.
		script.addLayoutChild(this, view, false);
	}
	
	
	// API to support Z ordering UI elements
	public final void addOnTop(View view) {
		script.addLayoutChild(this, view, true);
	}
	
	
	// API to support Z ordering UI elements
	public final void bringViewToFront(View view) {
		bringChildToFront(view); // turns frame layout with stacked views into Z ordered panels
		requestLayout();
		invalidate();
	}
	
	
	// API to support dispatching touch events on most visible views
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are refused unless smartwatch mode is on, or visibleOnly is true and the panel
        // is visible. Returning false lets views underneath receive the touch.
        if (!smartwatchMode && (!visibleOnly || getVisibility() == View.INVISIBLE || getVisibility() == View.GONE)) {
            Log.d(logTag, "Blocking touch event for invisible child");
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }    

	
	
	// API to support dispatching touch events on most visible views
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		//let the control know it consumed the touch event
		if (touchThrough || (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE))
			// pass through touches on hidden views or in touchthrough mode
			return super.onTouchEvent(event);
		else
			return true;
	}
	
	
	// API to support identifying where a view lies in the stack
	public final int indexOfView(View view) {
		return indexOfChild(view);
	}
}
