/*
 * Exposes date, time and colour pickers and floating action buttons and menus to a host that talks
 * only in Bundles. Init stores the host's context and finds its public CallScript(Bundle) method.
 * CreateObject builds a widget from a "type" key and positional p1, p2 and onward values, and
 * hands it back to the host. The host then passes that widget back into CallPlugin with a "cmd"
 * key, which picks the handler by the widget's exact class. Callback commands wrap a script name
 * with the host and its CallScript method. One menu at a time can be collecting buttons, held in
 * m_faMenu between calls.
 */
package org.melravio.plugins;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.melravio.plugins.control.UIXDatePicker;
import org.melravio.plugins.control.UIXFloatingActionButton;
import org.melravio.plugins.control.UIXFloatingActionsMenu;
import org.melravio.plugins.control.UIXTimePicker;
import org.melravio.plugins.dialog.UIXColorPickerDialog;
import org.melravio.plugins.dialog.UIXDatePickerDialog;
import org.melravio.plugins.dialog.UIXTimePickerDialog;

public class UIExtras
{
	private static String TAG = "UIExtras";
	/**
	 * GetVersion formats this with Float.toString, so 1.03f comes back to the host as the string
	 * "1.03".
	 */
	private static float VERSION = 1.03f;
	private static String UIEXTRAS_PLUGIN_FOLDER = "uiextras";
	/**
	 * Host object given to Init; every callback registration pairs it with m_callscript so the
	 * handler has a target to invoke the method on.
	 */
	private Object m_parent;
	private Context m_context;
	/**
	 * Reflected CallScript(Bundle) of the host; stays null if Init failed before the lookup
	 * succeeded.
	 */
	private Method m_callscript;
	private String m_pluginFolder;
	/**
	 * Menu currently accepting buttons through AddToMenu; set by StartAddFAButton, cleared by
	 * EndAddFAButton, and shared by all commands on this plugin instance.
	 */
	private UIXFloatingActionsMenu m_faMenu;
	
	public UIExtras()
	{
		Log.d(TAG, "Creating plugin object");
	}
	
	/**
	 * Must run before any Create call: every Create method passes m_context to the widget, and the
	 * floating button ones also read m_pluginFolder. Exceptions are logged and not rethrown, so a
	 * failed step leaves the later fields null.
	 */
	public void Init( Context context, Object parent )
	{
		try {
			Log.d(TAG, "Initialising plugin object");
		
			m_parent = parent;
			m_context = context;
		
			//Get the CallScript method.
			Log.d(TAG, "Getting CallScript method");
			// getMethod finds only public methods, inherited ones included, taking exactly one
			// Bundle; if there is none, NoSuchMethodException goes to the catch below and the
			// plugin folder is never set.
			m_callscript =  parent.getClass().getMethod( "CallScript", Bundle.class );
			
			//Get Plugins folder
			File plgDir = m_context.getDir("Plugins", Context.MODE_PRIVATE);
			// Only the path string is built here; getDir makes the private Plugins directory, but
			// nothing creates the subfolder below it.
			m_pluginFolder = plgDir.getAbsolutePath() + "/" + UIEXTRAS_PLUGIN_FOLDER;
			Log.d(TAG, "Plugin Folder: " + m_pluginFolder);

		} catch( Exception e ) {
			Log.e(TAG, "Failed to Initialise plugin!", e );
		}
	}
	
	
    //Called when system command received. (interface object can be null)
	public String CallPlugin( Bundle params ) { return CallPlugin( params, null ); }
	
    /**
     * With a null obj only GetVersion is known; otherwise the cmd is looked up in the block for
     * obj's class, and an unknown cmd or class falls through and returns null.
     */
    public String CallPlugin( Bundle params, Object obj )
    {    
    	// Stays null for every command but GetVersion and IsOpen, so the host gets a value only
    	// from those two.
    	String ret=null;
        
        //Get command id and params.
        String cmd = params.getString("cmd");
        
        // A missing "cmd" leaves cmd null, and the NullPointerException from cmd.equals lands in
        // this try's catch, so the call just logs and returns null.
        try 
        {
    	    //Parse and handle interface command.
            if( obj==null ) {
            	if( cmd.equals("GetVersion") ) ret = GetVersion(params);
            }
            else 
            {    
                // Uses == on the runtime class, not instanceof, so a subclass of these widgets
                // matches no block; at most one block runs for a given obj.
                if( obj.getClass() == UIXDatePickerDialog.class )
                {
                	UIXDatePickerDialog dp = (UIXDatePickerDialog) obj;
                	if( cmd.equals("Show") ) dp.show();
                	else if( cmd.equals("Hide") ) dp.hide();
                	else if( cmd.equals("Dismiss") ) dp.dismiss();
                	else if( cmd.equals("SetTitle") ) {
                		String s = params.getString("p1");
                		dp.setTitle(s);
                	}
                	else if( cmd.equals("SetDate") ) {
                		// Numbers arrive as floats and the cast truncates toward zero, e.g. 12.9
                		// becomes 12; a missing key gives -1, which is passed on unchanged.
                		int y = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1),
                			d = (int)params.getFloat("p3", -1);
                		
                		dp.setDate(y, m, d);
                	}
                	else if( cmd.equals("SetMinDate") ) {
                		int y = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1),
                			d = (int)params.getFloat("p3", -1);
                		
                		dp.setMinDate(y, m, d);
                	}
                	else if( cmd.equals("SetMaxDate") ) {
                		int y = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1),
                			d = (int)params.getFloat("p3", -1);
                		
                		dp.setMaxDate(y, m, d);
                	}
                	else if( cmd.equals("SetFirstDayOfWeek") ) {
                		// When p1 is absent an empty string is passed on rather than null.
                		String s = params.getString("p1", "");
                		dp.setFirstDayOfWeek(s);
                	}
                	else if( cmd.equals("SetOnOk") ) {
                		String s = params.getString("p1");
                		// Each SetOnOk builds a new handler for the named script; a missing p1
                		// gives a null name, which is stored as it is.
                		dp.setOnOkCallback(new CallbackHandler(m_callscript,m_parent,s));
                	}
                }
            	else if( obj.getClass() == UIXDatePicker.class )
                {
                	UIXDatePicker dp = (UIXDatePicker) obj;
                	if( cmd.equals("SetDate") ) {
                		int y = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1),
                			d = (int)params.getFloat("p3", -1);
                		
                		dp.setDate(y, m, d);
                	}
                	else if( cmd.equals("SetOnDateChanged") ) {
                		String s = params.getString("p1");
                		dp.setOnDateChangedCallback(new CallbackHandler(m_callscript,m_parent,s));
                	}
                	else if( cmd.equals("SetMinDate") ) {
                		int y = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1),
                			d = (int)params.getFloat("p3", -1);
                		
                		dp.setMinDate(y, m, d);
                	}
                	else if( cmd.equals("SetMaxDate") ) {
                		int y = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1),
                			d = (int)params.getFloat("p3", -1);
                		
                		dp.setMaxDate(y, m, d);
                	}
                	else if( cmd.equals("SetFirstDayOfWeek") ) {
                		String s = params.getString("p1", "");
                		dp.setFirstDayOfWeek(s);
                	}
                }
            	
            	if( obj.getClass() == UIXTimePickerDialog.class )
                {
                	UIXTimePickerDialog tp = (UIXTimePickerDialog) obj;
                	if( cmd.equals("Show") ) tp.show();
                	else if( cmd.equals("Hide") ) tp.hide();
                	else if( cmd.equals("Dismiss") ) tp.dismiss();
                	else if( cmd.equals("SetTitle") ) {
                		String s = params.getString("p1");
                		tp.setTitle(s);
                	}
                	else if( cmd.equals("SetTime") ) {
                		// Hour and minute use the same float-to-int rule as the dates, with -1 for
                		// a missing value.
                		int h = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1);
                		
                		tp.setTime(h, m);
                	}
                	else if( cmd.equals("SetOnOk") ) {
                		String s = params.getString("p1");
                		tp.setOnOkCallback(new CallbackHandler(m_callscript, m_parent, s));
                	}
                }
            	else if( obj.getClass() == UIXTimePicker.class )
                {
                	UIXTimePicker tp = (UIXTimePicker) obj;
                	if( cmd.equals("SetTime") ) {
                		int h = (int)params.getFloat("p1", -1),
                			m = (int)params.getFloat("p2", -1);
                		
                		tp.setTime(h, m);
                	}
                	else if( cmd.equals("SetOnTimeChanged") ) {
                		String s = params.getString("p1");
                		tp.setOnTimeChangedCallback(new CallbackHandler(m_callscript,m_parent,s));
                	}
                	
                }
            	
            	if( obj.getClass() == UIXColorPickerDialog.class )
                {
                	UIXColorPickerDialog cp = (UIXColorPickerDialog) obj;
                	if( cmd.equals("Show") ) cp.show();
                	else if( cmd.equals("Hide") ) cp.hide();
                	else if( cmd.equals("Dismiss") ) cp.dismiss();
                	else if( cmd.equals("SetTitle") ) {
                		String s = params.getString("p1");
                		cp.setTitle(s);
                	}
                	else if( cmd.equals("SetOnOk") ) {
                		String s = params.getString("p1");
                		cp.setOnOkCallback(new CallbackHandler(m_callscript,m_parent,s));
                	}
                	else if( cmd.equals("SetOnCancel") ) {
                		String s = params.getString("p1");
                		cp.setOnCancelCallback(new CallbackHandler(m_callscript,m_parent,s));
                	}
                }
            	
            	if( obj.getClass() == UIXFloatingActionButton.class )
                {
                	UIXFloatingActionButton fab = (UIXFloatingActionButton) obj;
                	if( cmd.equals("SetIcon") ) {
                		String s = params.getString("p1");
                		fab.setIcon(s);
                	}
                	else if( cmd.equals("SetIconColor") ) {
                		// Color.parseColor takes forms such as #RRGGBB, #AARRGGBB or a colour
                		// name; text it cannot read throws, the outer catch logs it, and the
                		// colour is left unchanged.
                		int c = Color.parseColor(params.getString("p1"));
                		fab.setIconColor(c);
                	}
                	else if( cmd.equals("SetButtonColors") ) {
                		// p2 and p3 fall back to p1, so one colour given as "#FF0000" sets all
                		// three to red; if p1 is missing too, the empty string cannot be parsed
                		// and the command ends in the outer catch.
                		String s1 = params.getString("p1", ""),
                			s2 = params.getString("p2", s1),
                			s3 = params.getString("p3", s1);
                		
                		fab.setButtonColors(
                			Color.parseColor(s1),
                			Color.parseColor(s2),
                			Color.parseColor(s3)
                		);
                	}
                	else if( cmd.equals("SetOnTouch") ) {
                		String s = params.getString("p1");
                		// The touch command is stored as the button's click callback.
                		fab.setOnClickCallback(new CallbackHandler(m_callscript, m_parent, s));
                	}
                	else if( cmd.equals("SetLabel") ) {
                		String s = params.getString("p1");
                		// The label text goes to the button's title.
                		fab.setTitle(s);
                	}
                	else if( cmd.equals("AddToMenu") ) {
                		// Only while a menu is collecting buttons
                		if( m_faMenu != null )
                		m_faMenu.addButton(fab);
                	}
                }
            	
            	if( obj.getClass() == UIXFloatingActionsMenu.class )
                {
                	UIXFloatingActionsMenu fam = (UIXFloatingActionsMenu) obj;
                	
                	if( cmd.equals("StartAddFAButton") ) {
                		// Order needed for building a menu: StartAddFAButton on the menu,
                		// AddToMenu on each button, then EndAddFAButton; a second Start before End
                		// replaces the target menu, and AddToMenu outside that window does
                		// nothing.
                		m_faMenu = fam;
                	}
                	else if( cmd.equals("EndAddFAButton") ) {
                		m_faMenu = null;
                	}
                	else if( cmd.equals("Open") ) {
                		fam.expand();
                	}
                	else if( cmd.equals("Close") ) {
                		fam.collapse();
                	}
                	else if( cmd.equals("IsOpen") ) {
                		// Hands back the text "true" or "false" from Boolean.toString.
                		ret = Boolean.toString(fam.isExpanded());
                	}
                	else if( cmd.equals("SetIconColor") ) {
                		int c = Color.parseColor(params.getString("p1"));
                		fam.setIconColor(c);
                	}
                	else if( cmd.equals("SetButtonColors") ) {
                		String s1 = params.getString("p1", ""),
                			s2 = params.getString("p2", s1),
                			s3 = params.getString("p3", s1);
                		
                		fam.setButtonColors(
                			Color.parseColor(s1),
                			Color.parseColor(s2),
                			Color.parseColor(s3)
                		);
                	}
                	else if( cmd.equals("SetLabelBackColor") ) {
                		int c = Color.parseColor(params.getString("p1"));
                		fam.setLabelColor(c);
                	}
                	else if( cmd.equals("SetLabelTextColor") ) {
                		int c = Color.parseColor(params.getString("p1"));
                		fam.setLabelTextColor(c);
                	}
                	else if( cmd.equals("SetLabelTextSize") ) {
                		// A missing p1 reads as -1, and zero or negative sizes are skipped,
                		// leaving the current label size.
                		float size = params.getFloat("p1", -1f);
                		if( size > 0 ) fam.setLabelTextSize(size);
                	}
                	else if( cmd.equals("SetOnOpened") ) {
                		String callback = params.getString("p1");
                		fam.setOnOpenedCallback( new CallbackHandler(m_callscript, m_parent, callback) );
                	}
                	else if( cmd.equals("SetOnClosed") ) {
                		String callback = params.getString("p1");
                		fam.setOnClosedCallback( new CallbackHandler(m_callscript, m_parent, callback) );
                	}
                }
            }
        } catch( Exception e ) {
        	// Parse and widget failures alike end here; ret keeps whatever it held, which is null
        	// unless the failing step came after it was set.
        	Log.e(TAG, "Plugin command failed!", e );
        }

        //Return null if command not handled.
        return ret;
    }
	
	/**
	 * Returns the new widget, or null for an unknown type, a missing "type" (the null equals
	 * throws inside the try) or any exception while building.
	 */
	public Object CreateObject( Bundle params )
    {
    	String otype = params.getString("type");
    	Object ret = null;
    	try {
	    	if( otype.equals("DatePickerDialog") )
	    		ret = CreateDatePickerDialog( params );
	    	else if( otype.equals("DatePicker") )
	    		ret = CreateDatePicker( params );
	    	else if( otype.equals("TimePickerDialog") )
	    		ret = CreateTimePickerDialog( params );
	    	else if( otype.equals("TimePicker") )
	    		ret = CreateTimePicker( params );
	    	else if( otype.equals("ColorPickerDialog") )
	    		ret = CreateColorPickerDialog( params );
	    	else if( otype.equals("FloatingActionButton") )
	    		ret = CreateFloatingActionButton( params );
	    	else if( otype.equals("FloatingActionsMenu") )
	    		ret = CreateFloatingActionsMenu( params );
    	} catch( Exception e ) {
    		Log.e(TAG, "CreateObject failed!", e );
    	}
    	return ret;
    }
	
	private String GetVersion( Bundle params )
    {
        Log.d(TAG, "Got GetVersion");
        return Float.toString(VERSION);
    }
	
	private UIXDatePickerDialog CreateDatePickerDialog( Bundle params )
	{
		String title = params.getString("p1", "");
		int y = (int)params.getFloat("p2", -1),
			m = (int)params.getFloat("p3", -1),
			d = (int)params.getFloat("p4", -1);
		
		// Options are lowercased with Locale.ENGLISH so results do not depend on device locale,
		// spaces are removed and the text split on commas, e.g. "Calendar, 24Hour" gives
		// ["calendar","24hour"]; an empty or missing value gives a single empty entry.
		String[] opts = params.getString("p5", "").toLowerCase(Locale.ENGLISH)
			.replace(" ","").split(",");
		
		UIXDatePickerDialog dp = new UIXDatePickerDialog(m_context, title, y, m, d);
		dp.setOptions(Arrays.asList(opts));
		return dp;
	}
	
	private UIXDatePicker CreateDatePicker( Bundle params )
	{
		int y = (int)params.getFloat("p1", -1),
			m = (int)params.getFloat("p2", -1),
			d = (int)params.getFloat("p3", -1);
		
		String[] opts = params.getString("p4", "").toLowerCase(Locale.ENGLISH)
			.replace(" ","").split(",");
		
		UIXDatePicker dp = new UIXDatePicker(m_context, y, m, d);
		
		// Only the "calendar" option is read here; no option list is handed to the date picker
		// itself.
		if( Arrays.asList(opts).indexOf("calendar") != -1 )
			dp.showCalendar(true);
		return dp;
	}
	
	private UIXTimePickerDialog CreateTimePickerDialog( Bundle params )
	{
		String title = params.getString("p1", "");
		int h = (int)params.getFloat("p2", -1),
			m = (int)params.getFloat("p3", -1);
		
		String[] opts = params.getString("p4", "").toLowerCase(Locale.ENGLISH)
			.replace(" ","").split(",");
		List<String> optArray = Arrays.asList(opts);
		
		// "24hour" must be its own comma-separated entry to match; the same list is also passed to
		// setOptions below.
		boolean use24hour = optArray.indexOf("24hour") > -1;
		
		UIXTimePickerDialog tp = new UIXTimePickerDialog(m_context,title,h,m,use24hour);
		tp.setOptions(optArray);
		return tp;
	}
	
	private UIXTimePicker CreateTimePicker( Bundle params )
	{
		int h = (int)params.getFloat("p1", -1),
			m = (int)params.getFloat("p2", -1);
		
		String[] opts = params.getString("p3", "").toLowerCase(Locale.ENGLISH)
			.replace(" ","").split(",");
		List<String> optArray = Arrays.asList(opts);
		
		// The options are used only for the 24-hour flag; the inline time picker gets no option
		// list.
		boolean use24hour = optArray.indexOf("24hour") > -1;
		
		return new UIXTimePicker(m_context,h,m,use24hour);
	}
	
	private UIXColorPickerDialog CreateColorPickerDialog( Bundle params )
	{
		String title = params.getString("p1", "");
		// Colour parts default to 0 and alpha to 255, so with no values the picker starts on
		// opaque black; values are cast like the dates and passed on without clamping.
		int r = (int)params.getFloat("p2", 0),
			g = (int)params.getFloat("p3", 0),
			b = (int)params.getFloat("p4", 0),
			a = (int)params.getFloat("p5", 255);
		
		String[] opts = params.getString("p6", "").toLowerCase(Locale.ENGLISH)
			.replace(" ","").split(",");
		
		UIXColorPickerDialog cp = new UIXColorPickerDialog(m_context,title);
		cp.setColor(r, g, b, a);
		cp.setOptions( Arrays.asList(opts) );
		return cp;
	}
	
	private UIXFloatingActionButton CreateFloatingActionButton( Bundle params )
	{
		// FAB_DrawablesFolder is static, so the first button or menu created fixes it for every
		// later one, menus included; it takes m_pluginFolder only while still empty.
		if (UIXFloatingActionButton.FAB_DrawablesFolder.isEmpty())
			UIXFloatingActionButton.FAB_DrawablesFolder = m_pluginFolder;
		
		String icon = params.getString("p1", "");
		
		String[] opts = params.getString("p2", "").toLowerCase(Locale.ENGLISH)
			.replace(" ","").split(",");
		
		UIXFloatingActionButton fab = new UIXFloatingActionButton(m_context);
		fab.setIcon(icon);
		fab.setOptions( Arrays.asList(opts) );
		return fab;
	}
	
	private UIXFloatingActionsMenu CreateFloatingActionsMenu( Bundle params )
	{
		if (UIXFloatingActionButton.FAB_DrawablesFolder.isEmpty())
			UIXFloatingActionButton.FAB_DrawablesFolder = m_pluginFolder;
		
		String icon = params.getString("p1", "");
		
		String[] opts = params.getString("p2", "").toLowerCase(Locale.ENGLISH)
			.replace(" ","").split(",");
		
		UIXFloatingActionsMenu fam = new UIXFloatingActionsMenu(m_context);
		// The icon name from p1 goes to the menu's setIcon, empty when absent, as for a single
		// button.
		fam.setIcon(icon);
		fam.setOptions( Arrays.asList(opts) );
		return fam;
	}
}
