/*
 * A button driven by the script, styled by a lowercased option string with the theme's style flags
 * appended from AppConfig. The constructor applies theme colors first. It then picks at most one
 * background style from an else-if chain where the first matching substring wins. Font, text
 * (plain or HTML with images) and layout parameters come last. A click records the button's id on
 * the host script and calls the script only when a handler name has been set. The raw text is kept
 * so HTML can be rendered again after the text size changes.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ButtonStyle;
import unnamed.ColorScheme;
import unnamed.DialogStyles;
import unnamed.FileUtils;
import unnamed.HtmlImageGetter;
import unnamed.NoOpTagHandler;
import unnamed.SafeLinkMovementMethod;

public class ButtonIF extends Button implements IBase, View.OnClickListener
{
	private Context context;
	private String clickHandler;
	private IOIOScript script;
	private String styleFlags;
	private HtmlImageGetter imageGetter;
	/**
	 * Passed to Html.fromHtml with every HTML render for tags the framework does not handle
	 * itself.
	 */
	private NoOpTagHandler tagHandler = new NoOpTagHandler();
	/**
	 * The text as last given by the script, before any icon-code conversion.
	 */
	private String text;
	private String buttonId;
	
    ///// ---  Class ButtonIF ---- //////
    public ButtonIF( Context context, String text, String options)
    {
	    
	    super(context);
	    // Lowercasing with Locale.ENGLISH keeps flag matching the same in every device locale; a
	    // Turkish locale would otherwise change how "I" lowercases.
	    this.styleFlags = options.toLowerCase(Locale.ENGLISH);
	    this.context = context;
	    this.script = (IOIOScript)context;
        this.text = text;
	    
	    //Set default text size.	
	    setTextSize( IOIOScript.baseFontSize );
	  
	    //Set button click handler.
	    this.setOnClickListener( this );
	    
	    //Append extra button options from config.
        if( AppConfig.theme.style != null ) styleFlags += AppConfig.theme.style.toLowerCase(Locale.ENGLISH); 

        ColorScheme cc;
	    // Theme values of -1 or below leave the text color unchanged.
	    if( AppConfig.theme.pressedColor > -1 ) this.setTextColor( (int)AppConfig.theme.pressedColor );
	    // The assignment inside the test keeps the scheme in cc for the color matrix call.
	    if( (cc = AppConfig.theme.buttonColorScheme) != null )
	        IOIOScript.applyColorMatrix( this, cc.hue, cc.saturation, cc.brightness, cc.contrast );

	    if( styleFlags.indexOf("nosound")>=0 ) this.setSoundEffectsEnabled( false ); 
	    if( styleFlags.indexOf("link")>=0 ) this.setMovementMethod( new SafeLinkMovementMethod() );

	    // The chain matches substrings, so longer names must be tested first. "lego-bw" and
	    // "lego-screen" contain "lego", and "grayxs" and "bar-gray" contain "gray". If "gray" came
	    // first, "bar-gray" would get the plain gray style.
	    if( styleFlags.indexOf("lego-bw") >= 0 )
        {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.lego_bw));
        }
        else if( styleFlags.indexOf("lego-screen") >= 0 )
        {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.lego_screen));
        }
        else if( styleFlags.indexOf("lego") >= 0 )
        {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.lego));
            // These styles set fixed sizes that replace the baseFontSize default set earlier.
            this.setTextSize( 18 );
            this.setTextColor(Color.WHITE);
            this.setShadowLayer( 1, 0,-2, 0x66000000 );
        }
        else if( styleFlags.indexOf("grayxs") >= 0 )
        {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonxs));
            this.setTextSize( 8 );
            this.setTextColor(Color.DKGRAY);
            this.setShadowLayer( 1, 0,2, 0x55FFFFFF );
        }
        else if( styleFlags.indexOf("alum") >= 0 )
        {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_btn_alum));
            this.setTextColor(0xff333333);
            this.setShadowLayer( 1, 0,1, 0x88FFFFFF );
            setTypeface(null, Typeface.BOLD);
            // The alum style keeps the text 4 units above the base font size.
            setTextSize( IOIOScript.baseFontSize+4 );
        }
        else if( styleFlags.indexOf("bar-dark") >= 0 )
        {
            this.setBackgroundDrawable( getResources().getDrawable(R.drawable.bar_btn_dark_up) );  
            this.setTextColor(Color.WHITE);
            this.setShadowLayer( 1, 0,-2, 0x66000000 );
        }
        else if( styleFlags.indexOf("bar-green") >= 0 )
        {
            this.setBackgroundDrawable( getResources().getDrawable(R.drawable.bar_btn_green_up) );  
            this.setTextColor(Color.WHITE);
            this.setShadowLayer( 1, 0,-2, 0x66000000 );
        }
        else if( styleFlags.indexOf("bar-gray") >= 0 )
        {
            this.setBackgroundDrawable( getResources().getDrawable(R.drawable.bar_btn_gray_up) );  
            this.setTextColor(Color.WHITE);
            this.setShadowLayer( 1, 0,-2, 0x66000000 );
        }
        else if( styleFlags.indexOf("gray") >= 0 )
        {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
            this.setTextColor(Color.DKGRAY);
            this.setShadowLayer( 1, 0,2, 0x55FFFFFF );
            setTypeface(null, Typeface.BOLD);
        }
        else if( styleFlags.indexOf("custom") >= 0 )
        {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.test));
            ButtonStyle s = AppConfig.theme.button;
            // The custom colors, corners, border and shadow apply only when the theme defines a
            // button style. Without "nopad" the padding is 15dip at the sides and 7dip at the
            // bottom.
            if( s != null ) applyCustomStyle( s.color1, s.color2, s.cornerRadius, s.borderColor, s.borderWidth, s.shadowStrength );
            if( !styleFlags.contains("nopad") )
                setPadding( (int)FileUtils.toScreenPixels(15,"dip"), 0, (int)FileUtils.toScreenPixels(15,"dip"), (int)FileUtils.toScreenPixels(7,"dip") );
        }
        else if( styleFlags.indexOf("trans") >= 0 )
        {
            // "trans" makes the whole view, text included, half transparent.
            this.setAlpha( 0.5f );
        }
        
	    //Set fixed width font.
        if( styleFlags.indexOf("monospace")>=0 )
            setTypeface( Typeface.MONOSPACE );

        // Only the local text parameter is converted to icons here; the text field keeps the raw
        // codes.
        if( styleFlags.indexOf("fontawesome") >= 0 )
        {
            //Load icon font.
            Typeface face = FileUtils.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.mainDir );
            if( face!=null ) setTypeface( face );

            //Convert text to icons.
            text = FileUtils.convertIconCodes( context, text );
        }

        //Create object to get html text images.
        imageGetter = new HtmlImageGetter(context, getPaint(),IOIOScript.mainDir); 

        //If required, render html text.
        if( styleFlags.indexOf("html")>=0 )
            setText( Html.fromHtml(text,imageGetter,tagHandler) );
        else
            setText( text );
        
        //Set layout params.
        IOIOScript.setLinearLayout( this, styleFlags );
            
    }

    public void SetId( String id )
    {
    	// This id is stored on the host as the last fired id and passed to the script as the
    	// source of click callbacks.
    	buttonId = id;    	
    }

    public void onClick(View view)
    { 
       // The id is recorded before the handler check, so it updates on every click.
       script.m_lastFiredId = buttonId;
       
       // With no handler set, clicks only update m_lastFiredId.
       if( clickHandler != null )
    	   script.callJs( buttonId, clickHandler, "" );		
    }    
    
    /** Set the height of button. */
    public void setHeight( int height )
    {
        super.setHeight( height );
    }
    
    /** Set the width of button. */
    public void setWidth( int width )
    {
        super.setWidth( width );
    }

    /** Get the current text of button. */
    public final String getCaption()
    {
        // The text is Spanned after html rendering, so it is turned into a String.
        return getText().toString();
    }
    
    /** Set a shadow with given radius at a given offset with given color. */
   public final void setShadow( float r, float dx, float dy, int color )
    {
        setShadowLayer( r, dx, dy, color );
    }
    
    /** Set a numeric property with optional units. */
    public final void setNumericProperty( float size, String units )
    {
        //Set screen properties. 
        script.measureTextSize( this, size, units );
       
        //If required, render html text.
        if( styleFlags.indexOf("html")>=0 )
            setText( Html.fromHtml(text,imageGetter,tagHandler) );
    }

    /** Set the fill color. */
    public final void setFillColor( int color )
    {
        // Custom buttons treat their current background state as a layer list and recolor layer 1.
        // Other buttons get a flat color that replaces their drawable.
        if(styleFlags.contains("custom") )
        {
            LayerDrawable current = (LayerDrawable)this.getBackground().getCurrent();
            // mutate() keeps the color change from spreading to other views that share the same
            // drawable state.
            current.mutate();

            ((GradientDrawable)current.getDrawable(1)).setColor( color );
        }
        else
            setBackgroundColor( color );
    }

    /** Apply a custom style to this button. */
   public final void applyCustomStyle( int color1, int color2, float cornerRadius, int borderColor, int borderWidth, float shadow )
   {
       // Colors and shape are applied only to buttons created with "custom". The default padding
       // still applies to any button unless "nopad" is set.
       if( styleFlags.contains("custom") )
       {
           DialogStyles.styleButton( context, this, color1, color2, cornerRadius, borderColor, borderWidth, shadow );
       }

       if( !styleFlags.contains("nopad") )
           setPadding( (int)FileUtils.toScreenPixels(15,"dip"), 0, (int)FileUtils.toScreenPixels(15,"dip"), (int)FileUtils.toScreenPixels(7,"dip") );

   }

    /** Set the click handler. */
   public final void setClickHandler( String clickHandler )
   {
       // A null name turns script callbacks off again; clicks then only update the last fired id.
       this.clickHandler = clickHandler;    
   }

    /** Set the text of this button. */
   public final void setScriptText( String txt )
   {
       // The field keeps the unconverted text, while the host's setText gets the icon-converted
       // version.
       text = txt;

       if( styleFlags.indexOf("fontawesome") >= 0 )
          txt = FileUtils.convertIconCodes( context, txt );

       script.setText( this, txt );
   }

   /** Set the text of this button including optional html tags. */
   public final void setHtmlText( String htm )
   {
       // The raw markup is stored so later re-renders start from the script's source text.
       text = htm;

       if( styleFlags.indexOf("fontawesome") >= 0 )
          htm = FileUtils.convertIconCodes( context, htm );

       setText( Html.fromHtml(htm,imageGetter,tagHandler) );
   }

    /** Get a numeric property with possible units. */
   public final float getNumericProperty( String units )   
   {
       return script.getTextSize( this, units );
   }

    /** Set the font of this button. */
    public final void setFont( String file )
    {  
        Typeface t = FileUtils.loadTypeface( context, file, IOIOScript.mainDir );
        // If the font cannot be loaded, the current typeface stays.
        if( t!=null ) setTypeface( t );
    }
}
