/*
 * Builds a toggle button whose label, look and events are driven by a lowercased option string and
 * the app theme, and forwards every check change to the script through the owning IOIOScript
 * activity. The constructor merges the theme style into the options, applies colors, padding and
 * the custom background, then registers the button as its own checked listener. onCheckedChanged
 * sends the configured event name with the id given by SetId, so SetId and setCheckedEvent should
 * be called before changes are expected to reach the script. setCheckedQuietly flips a shared flag
 * so that a programmatic change raises no event.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ButtonStyle;
import unnamed.ColorScheme;
import unnamed.DialogStyles;
import unnamed.FileUtils;

/**
 * Toggle button interface.
 */
public class ToggleButtonIF extends ToggleButton implements
    CompoundButton.OnCheckedChangeListener, IBase
{
    /**
     * Constructs a new ToggleButtonIF object.
     *
     * @param aContext The current context.
     * @param aText the text displayed on ToggleButton (Label)
     * @param aOptions Comma separated list of options.
     */
    public ToggleButtonIF(Context aContext, String aText, String aOptions)
    {
        super(aContext);

        // Get context
        mIOIOScript = (IOIOScript) aContext;
        // Options are lowercased once, and every later test is a substring match, so "NoSound" and
        // "nosound" both disable sound, and a word found anywhere in the string counts.
        mOptions = aOptions.toLowerCase();
        mContext = aContext;

        // The label is set before the theme style is appended, so the style never affects the
        // text.
        setLabel(aText);

        // Add configured options
        if (AppConfig.theme.style != null)
            mOptions += AppConfig.theme.style.toLowerCase(Locale.ENGLISH);

        // Set default style
        if (AppConfig.theme.pressedColor > -1)
            this.setTextColor((int) AppConfig.theme.pressedColor);

        // Disable sound effect
        if (mOptions.indexOf("nosound") >= 0)
            setSoundEffectsEnabled(false);

        // Apply style from color scheme
        ColorScheme s = AppConfig.theme.buttonColorScheme;
        // The color scheme is optional; with no scheme the default button colors stay.
        if (s != null)
        {
            IOIOScript.applyColorMatrix(this, s.hue, s.saturation, s.brightness, s.contrast);
        }

        // Apply style from config
        if (mOptions.indexOf("custom") >= 0)
        {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_toggle));
            ButtonStyle st = AppConfig.theme.button;
            if (st != null)
            {
                applyCustomStyle(st.color1, st.color2, st.cornerRadius,
                    st.borderColor, st.borderWidth, st.shadowStrength, st.checkedBorderColor);
            }
            
            // Padding is 15 dip left and right, none on top and 7 dip at the bottom, converted to
            // pixels; the "nopad" option keeps the background's own padding.
            if (!mOptions.contains("nopad"))
            {
                setPadding(
                        (int)FileUtils.toScreenPixels(15, "dip"), 
                        0, 
                        (int)FileUtils.toScreenPixels(15, "dip"), 
                        (int)FileUtils.toScreenPixels(7, "dip"));
            }
        }

        // Registering this object means every change, whether from a tap or from setChecked, goes
        // through onCheckedChanged.
        setOnCheckedChangeListener(this);
        IOIOScript.setLinearLayout(this, mOptions);
    }

    /**
     * @see com.lanrino.ioioscript.IBase#SetId(String)
     */
    @Override
    public void SetId(String aId)
    {
        mId = aId;
    }

    /**
     * Sets the text size in the given unit.
     */
    public final void scheduleEvent(float aSize, String aUnit)
    {
        mIOIOScript.measureTextSize(this, aSize, aUnit);
    }

    /**
     * Applies the custom style when the custom option is set.
     */
    public final void applyCustomStyle(int aColor1,
        int aColor2, float aCornerRadius, int aStrokeColor,
        int aStrokeWidth, float aShadow, int aBorderColor)
    {
        // The style is applied only when "custom" is among the options, but the padding below
        // still applies without it unless "nopad" is given.
        if (mOptions.contains("custom"))
        {
            DialogStyles.styleToggleButton(mContext, this, aColor1,
                aColor2, aCornerRadius, aStrokeColor, aStrokeWidth, aShadow,
                aBorderColor);
        }
        if (!mOptions.contains("nopad"))
        {
            setPadding(
                (int)FileUtils.toScreenPixels(15, "dip"), 
                0, 
                (int)FileUtils.toScreenPixels(15, "dip"), 
                (int)FileUtils.toScreenPixels(7, "dip"));
        }
    }

    public final void setCheckedEvent(String aEvent)
    {
        mCheckedEvent = aEvent;
    }

    /**
     * Sets the checked state without raising the checked event.
     */
    public final void setCheckedQuietly(boolean aValue)
    {
        // The flag is cleared around setChecked because CompoundButton calls the listener during
        // setChecked itself, so onCheckedChanged sees false and sends nothing; the flag is then
        // restored for later taps.
        mEnabled = false;
        setChecked(aValue);
        mEnabled = true;
    }

    public final boolean isToggled()
    {
        return isChecked();
    }

    public final String getLabel()
    {
        return (String) getText();
    }

    public final void setLabel(String aLabel)
    {
        // The same label is used for the on and off texts so toggling never replaces the label
        // with the widget's default texts.
        setText(aLabel);
        setTextOn(aLabel);
        setTextOff(aLabel);
    }

    public final float queryValue(String aUnit)
    {
        return mIOIOScript.getTextSize(this, aUnit);
    }

    /**
     * @see android.widget.CompoundButton.
     * OnCheckedChangeListener#onCheckedChanged(CompoundButton,boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton aButtonView,
        boolean aIsChecked)
    {
        // Send event only if not changed quietly
        if (mEnabled == true)
        {
            if (mCheckedEvent != null)
            {
                // The activity records which control fired last before the script runs; the
                // payload is the string "true" or "false".
                mIOIOScript.m_lastFiredId = mId;
                mIOIOScript.callJs(mId, mCheckedEvent, "" + aIsChecked);
            }
        }
    }

    // Members
    private Context mContext;
    private String mId = null;
    private String mOptions = "";
    private IOIOScript mIOIOScript = null;
    private String mCheckedEvent = null;
    private boolean mEnabled = true;
}
