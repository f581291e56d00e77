package org.melravio.plugins.control;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.melravio.plugins.CallbackHandler;

/**
 * A floating action button whose icon is an image file. A touch calls the script's callback without
 * arguments.
 */
public class UIXFloatingActionButton extends FloatingActionButton implements View.OnClickListener
{
	// The folder icon files are looked up in when not given with a full path
	public static String FAB_DrawablesFolder = "";
	
	private Drawable m_icon;
	private ColorFilter m_iconFilter;
	private CallbackHandler m_onClick;
	
	public UIXFloatingActionButton( Context context )
	{
		super(context);
		setOnClickListener(this);
	}
	
	// An icon file: a full path, or a name in FAB_DrawablesFolder; null when it can't be read
	static Drawable loadIcon( String icon )
	{
		// A name is joined to the folder with "/". createFromPath gives null for a file it can't
		// decode.
		return Drawable.createFromPath(icon.startsWith("/") ? icon : FAB_DrawablesFolder + "/" + icon);
	}
	
	public void setIcon( String icon )
	{
		m_icon = loadIcon(icon);
		// A colour set earlier is applied to each new icon as well. A null icon clears the
		// button's icon.
		if( m_icon != null && m_iconFilter != null ) m_icon.setColorFilter(m_iconFilter);
		setIconDrawable(m_icon);
	}
	
	public void setIconColor( int color )
	{
		// SRC_IN keeps the icon's shape and alpha but paints all of it in the one colour.
		m_iconFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		if( m_icon != null ) m_icon.setColorFilter(m_iconFilter);
	}
	
	public void setButtonColors( int normal, int pressed, int disabled )
	{
		setColorNormal(normal);
		setColorPressed(pressed);
		setColorDisabled(disabled);
	}
	
	// No option is known for the button
	public void setOptions( List<String> options )
	{
	}
	
	public void setOnClickCallback( CallbackHandler callback )
	{
		m_onClick = callback;
	}
	
	@Override
	public void onClick( View view )
	{
		// The callback gets no arguments.
		if( m_onClick != null ) m_onClick.call();
	}
}
