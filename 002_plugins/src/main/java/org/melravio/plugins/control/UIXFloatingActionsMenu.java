package org.melravio.plugins.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.getbase.floatingactionbutton.R;

import java.lang.reflect.Field;
import java.util.List;

import org.melravio.plugins.CallbackHandler;

/**
 * A floating actions menu: its main button opens and closes the buttons added to it, each shown with
 * its title as a label. Opening and closing call the script's callbacks without arguments.
 */
public class UIXFloatingActionsMenu extends FloatingActionsMenu implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener
{
	private Drawable m_icon;
	/**
	 * Null leaves the label's own colour. Any int, 0 included, is a valid colour, so null marks
	 * unset.
	 */
	private Integer m_labelColor;
	private Integer m_labelTextColor;
	/**
	 * 0 or less leaves the text size alone.
	 */
	private float m_labelTextSize;
	private CallbackHandler m_onOpened;
	private CallbackHandler m_onClosed;
	
	public UIXFloatingActionsMenu( Context context )
	{
		super(context);
		setOnFloatingActionsMenuUpdateListener(this);
	}
	
	private AddFloatingActionButton mainButton()
	{
		return (AddFloatingActionButton) findViewById(R.id.fab_expand_menu_button);
	}
	
	// The main button takes its colours from the menu's own (private) settings whenever it redraws
	private void setMenuField( String name, int value ) throws Exception
	{
		// Reaches the library's private field by name. If that field is renamed, this throws
		// NoSuchFieldException to the caller.
		Field field = FloatingActionsMenu.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(this, value);
	}
	
	// The main button draws a plus unless an icon is set: the icon takes the plus's layer
	private void showIcon()
	{
		if( m_icon == null ) return;
		LayerDrawable background = (LayerDrawable) mainButton().getBackground();
		// Gives layer 3 the button's own id so it can be swapped by id. The background must be a
		// LayerDrawable with at least four layers.
		background.setId(3, R.id.fab_expand_menu_button);
		background.setDrawableByLayerId(R.id.fab_expand_menu_button, m_icon);
		mainButton().invalidate();
	}
	
	public void setIcon( String icon )
	{
		m_icon = UIXFloatingActionButton.loadIcon(icon);
		showIcon();
	}
	
	// No option is known for the menu
	public void setOptions( List<String> options )
	{
	}
	
	public void setIconColor( int color ) throws Exception
	{
		setMenuField("mAddButtonPlusColor", color);
		mainButton().setPlusColor(color);
		if( m_icon != null ) m_icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		// Put back after each change so the icon keeps the plus's layer.
		showIcon();
	}
	
	public void setButtonColors( int normal, int pressed, int disabled ) throws Exception
	{
		setMenuField("mAddButtonColorNormal", normal);
		setMenuField("mAddButtonColorPressed", pressed);
		mainButton().setColorNormal(normal);
		mainButton().setColorPressed(pressed);
		mainButton().setColorDisabled(disabled);
		showIcon();
	}
	
	// Adds the button, with a label when it has a title
	@Override
	public void addButton( FloatingActionButton button )
	{
		super.addButton(button);
		// Buttons without a title get no label.
		if( button.getTitle() == null ) return;
		TextView label = new TextView(getContext());
		label.setText(button.getTitle());
		addView(label);
		// The tag ties the label to its button; styleLabels finds the labels through it.
		button.setTag(R.id.fab_label, label);
		// A label added later takes the current style here; earlier ones are restyled by the
		// setters.
		styleLabel(label);
	}
	
	private void styleLabel( TextView label )
	{
		if( m_labelColor != null ) label.setBackgroundColor(m_labelColor);
		if( m_labelTextColor != null ) label.setTextColor(m_labelTextColor);
		if( m_labelTextSize > 0 ) label.setTextSize(m_labelTextSize);
	}
	
	private void styleLabels()
	{
		for( int i = 0; i < getChildCount(); i++ ) {
			Object label = getChildAt(i).getTag(R.id.fab_label);
			if( label != null ) styleLabel((TextView) label);
		}
	}
	
	public void setLabelColor( int color )
	{
		m_labelColor = color;
		styleLabels();
	}
	
	public void setLabelTextColor( int color )
	{
		m_labelTextColor = color;
		styleLabels();
	}
	
	public void setLabelTextSize( float size )
	{
		m_labelTextSize = size;
		// The size is in scaled pixels, as TextView.setTextSize takes it.
		styleLabels();
	}
	
	public void setOnOpenedCallback( CallbackHandler callback )
	{
		m_onOpened = callback;
	}
	
	public void setOnClosedCallback( CallbackHandler callback )
	{
		m_onClosed = callback;
	}
	
	@Override
	public void onMenuExpanded()
	{
		if( m_onOpened != null ) m_onOpened.call();
	}
	
	@Override
	public void onMenuCollapsed()
	{
		if( m_onClosed != null ) m_onClosed.call();
	}
}
