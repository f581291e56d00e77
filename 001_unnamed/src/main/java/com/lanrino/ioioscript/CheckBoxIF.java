package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ColorMatrices;
import unnamed.ColorScheme;
import unnamed.FileUtils;

public class CheckBoxIF extends CheckBox implements CompoundButton.OnCheckedChangeListener, IBase {
    private String options;
    private IOIOScript script;
    private Context context;
    private String elementId;
	private String checkedHandler;
    private boolean listening = true; // to disable listener when calling setChecked in code
    
    
    public CheckBoxIF(Context context, String options) {
        super(context);
        
        script = (IOIOScript) context;
        // Options are lowercased once so every later indexOf test ignores case; extra options from
        // AppConfig are appended and then behave like caller options.
        this.options = options.toLowerCase();
        this.context = context;
        
        setOnCheckedChangeListener(this);
        
        if (AppConfig.theme.theme != null)
            this.options = this.options + AppConfig.theme.theme.toLowerCase(Locale.ENGLISH);
        
        if (AppConfig.theme.textColor > -1)
            setTextColor((int) AppConfig.theme.textColor);
            
        // The "dark" option selects the light holo icon so the box stays visible on a dark
        // background.
        if (this.options.indexOf("dark") >= 0) 
        {
        	// use the light holo checkbox icon
        	int resourceId = FileUtils.getResourceId(context, "drawable/btn_check_holo_light", "android");
        	setButtonDrawable(context.getResources().getDrawable(resourceId));
        }
        
        ColorScheme cs = AppConfig.theme.colorScheme;
        // This runs after the "dark" check and replaces that drawable, because setTintMatrix loads
        // its own icon and sets it.
        if (cs != null) // apply theme color values to the checkbox icon
        	setTintMatrix(cs.top, cs.right, cs.bottom, cs.left);
        
        // Default layout is applied after the icon is chosen and uses the same merged option
        // string.
        IOIOScript.setLinearLayout(this, this.options);
        
        if (this.options.indexOf("nosound") >= 0)
        	setSoundEffectsEnabled(false);
    } 
 
	
    @Override
    public void SetId(String elementId) {
    	this.elementId = elementId;
    }
    
    
    public final void setFontSizeWithUnit(float fontSize, String unit) {
		script.measureTextSize(this, fontSize, unit);
    }
   
	
	/**
	 * Loads the icon that matches the "dark" option, applies a colour matrix to it and makes it
	 * the button drawable.
	 */
	public final void setTintMatrix(int hue, int saturation, int brightness, int contrast) {
		// pick the checkbox icon for the current theme
		int resourceId = 0;
		if (options.indexOf("dark") >= 0) 
			// get the light Android theme checkbox icon
			resourceId = FileUtils.getResourceId(context, "drawable/btn_check_holo_light", "android");
		else
			// get the dark Android theme checkbox icon
	        resourceId = FileUtils.getResourceId(context, "drawable/btn_check_holo_dark", "android");

		// change the icon color matrix dynamically 
        Drawable icon = getResources().getDrawable(resourceId);
        // ColorMatrices.create takes them as brightness, contrast, saturation, hue, not in the order
        // this method receives them.
        ColorMatrix mat = ColorMatrices.create(brightness, contrast, saturation, hue);
        icon.setColorFilter(new ColorMatrixColorFilter(mat));
		
		// update the icon with the color changing matrix
		setButtonDrawable(icon);
	}

	
	// implementation of custom CheckBox tintColor method
	public final void setTintColor(int color, String modeStr) {
		// pick the checkbox icon for the current theme
		int resourceId = 0;
		if (options.indexOf("dark") >= 0) 
			// get the light Android theme checkbox icon
			resourceId = FileUtils.getResourceId(context, "drawable/btn_check_holo_light", "android");
		else
			// get the dark Android theme checkbox icon
	        resourceId = FileUtils.getResourceId(context, "drawable/btn_check_holo_dark", "android");

		// change the icon with the color/mode filter provided
        Drawable icon = getResources().getDrawable(resourceId);
		// modeStr must exactly match a PorterDuff.Mode constant name, such as "SRC_ATOP"; any
		// other string makes valueOf throw IllegalArgumentException.
		icon.setColorFilter(color, PorterDuff.Mode.valueOf(modeStr));
		
		// update the icon with the color/mode filter provided
		setButtonDrawable(icon);
	}
	
	
    public final void setCheckedHandler(String callback) {
    	this.checkedHandler = callback;
    }    
    
	
    /**
     * The flag is restored only after setChecked returns, because the change listener runs inside
     * that call and must see listening as false.
     */
    public final void setCheckedSilently(boolean bValue) {
    	listening = false;
    	setChecked(bValue);
    	listening = true;
    }    
    
    
    public final boolean isOn() {
    	return isChecked();
    }    
    
    
    public final String getLabel() {
    	// The cast requires the label text to be a plain String.
    	return (String) getText();
    }    
    
    
    public final void setLabelText(String label) {
    	IOIOScript.setText(this, label);
    } 
    
    
    public final float getNumericValue(String unit) {
    	return script.getTextSize(this, unit);
    }    
    
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Only changes made outside setCheckedSilently reach the script, and only after a handler
    	// is set. The state is passed as the text "true" or "false".
    	if (listening && checkedHandler!= null)
    	{
    		// m_lastFiredId is set to this element's id before the callback runs.
    		script.m_lastFiredId = elementId;
            script.callJs(elementId, checkedHandler,	isChecked + "");
    	}
    }
}
