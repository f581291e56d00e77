/*
 * A clickable frame that shows an optional image and runs a script function when tapped. The
 * constructor needs an IOIOScript as its context, lays itself out from the lowercased options, and
 * only logs any failure while doing so. setClickHandler stores a function name that onClick later
 * calls through the owner.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/***************************************************************************
ImageButton
****************************************************************************/
public class ImageBtnIF extends FrameLayout implements View.OnClickListener,IBase
{
	/**
	 * Intentionally empty: this button keeps no id.
	 */
	@Override
	public void SetId(String sId)
	{
	}

	private static final String logTag = "Nxt";
	private String clickHandler;
	private IOIOScript owner;
	private String options;
	private ImageView imageView;
	
	/**************************************************************************************
	    Constructor
	***************************************************************************************/
	public ImageBtnIF( Context context, String sImg, String options )
	{
		super(context);

		// This cast sits outside the try, so a context that is not an IOIOScript throws
		// ClassCastException from the constructor.
		owner = (IOIOScript) context;
		try
		{
			this.options = options.toLowerCase();		
			IOIOScript.setLinearLayout(this, this.options);
			setOnClickListener(this);
			
			// A null or empty image name leaves the frame with no child view.
			if (sImg != null && sImg.length() > 0)
			{
				imageView = new ImageView(owner);
				imageView.setBackgroundDrawable(owner.loadImage(sImg));
				addView(imageView);
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, "Failed to create image button", e);
		}
	}

	/**************************************************************************************
	    OnClick
	***************************************************************************************/
    public final void setClickHandler(String onClick)
    {
    	clickHandler = onClick;
    }
    
	@Override
	public void onClick(View v)
	{
		if (clickHandler != null)
		{
			// A handler named OnTap runs as the script text OnTap().
			owner.runJs(clickHandler+"()");
		}			
	}
	
}
