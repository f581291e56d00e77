/*
 * An absolute-position layout created by the script host, configured case-insensitively from an
 * options string that can turn on smartwatch and touch-through modes. Adding and positioning
 * children is handed back to the hosting IOIOScript activity, which is taken from the context.
 * Touch handling has two stages. dispatchTouchEvent drops events while touch is disabled or the
 * layout is hidden, except in smartwatch mode. onTouchEvent consumes every event that reaches a
 * visible layout, unless touch-through is set.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import unnamed.ListNode;
import unnamed.ViewTransition;

public class AbsoluteLayoutIF extends AbsoluteLayout implements IBase
{   	
	private static String logTag = "Nxt";
	private boolean touchEnabled = true;
	private IOIOScript script;
	private boolean smartwatch;
	private boolean touchThrough = false;
	private ViewTransition transition;
	
    public AbsoluteLayoutIF(Context context, String options ) {
        super(context);
        
        // The context must be the hosting IOIOScript activity, or this cast throws
        // ClassCastException.
        this.script = (IOIOScript)context;
        IOIOScript.setLinearLayout( this, options, "Wrap" );
        
        String opts = options.toLowerCase();

        // Flags are matched as substrings of the lowercased options, so "FillXY,SmartWatch"
        // matches too.
        if( opts.indexOf("smartwatch") >= 0 )
        	smartwatch = true;
        
        if( opts.indexOf("touchthrough") >= 0 ) 
        	touchThrough = true;

        //Keep the animation drawing cache.
        setPersistentDrawingCache( ViewGroup.PERSISTENT_ANIMATION_CACHE );		
    }

    public void SetId( String id )
    {  	    	
    }

	//Add a child view.
	public final void addChild( final View w)
	{	    
	    script.addLayoutChild( this, w, false );
	}

    //Set the position of a child view.
    public final void setChildPosition( ListNode parentNode, ListNode childNode, int index){
    	script.addChildObject( this, parentNode, childNode, index );
    }

	//Add a child view with the flag set.
	public final void addChildFront( final View w)
	{	    
	    script.addLayoutChild( this, w, true );
	}
    
	//Raise a view.
	public final void raiseChild( final View w)
	{	    
	    // Raising changes draw and touch order, so the layout is re-measured and redrawn to show
	    // the new stacking.
	    bringChildToFront( w );
	    requestLayout();
	    invalidate();
	}
	    
	//Get the index of a child view.
	public final int getChildIndex( final View w)
	{	    
	    return indexOfChild( w );
	}

    /** Run a transition on this layout. */
    public final void applyStyle( final String transitionName, final String callback, final int duration )
	{
	    // The transition object is created on first use and reused by later calls.
	    if( transition==null ) transition = new ViewTransition();
	    transition.playTransition( script, this, transitionName, callback, duration );
	}
		
    /** Enable or disable touch events. */
    public final void setTouchEnabled( boolean enabled )
	{
	    touchEnabled = enabled;
	}
    
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {		
    	boolean result; 
    	// Smartwatch mode skips every block here, even when touch was disabled by
    	// setTouchEnabled(false). Returning false tells the parent that this layout did not take
    	// the event.
    	if (!smartwatch && (!touchEnabled || this.getVisibility() == View.INVISIBLE || this.getVisibility() == View.GONE ))
    	{
    		Log.d( logTag, "Blocking touch event for invisible child" );
    		result = false;			  
    	}
		else
		{
		  result = super.dispatchTouchEvent(ev);
		}
		return result;		  
    }

    @Override
	public synchronized boolean onTouchEvent (MotionEvent event)
	{
	    boolean result;
		// Returning true claims the gesture, so touches on empty parts of a visible layout do not
		// reach the views behind it. With touch-through or when hidden, the default handling
		// decides instead.
		if (!touchThrough && this.getVisibility() != View.INVISIBLE && this.getVisibility() != View.GONE )
		{
		    result = true;			
		}
		else
	    {
        	result = super.onTouchEvent(event);
	    }
		return result;
	}
}
