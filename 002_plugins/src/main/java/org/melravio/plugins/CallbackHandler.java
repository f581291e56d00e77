package org.melravio.plugins;

import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A script callback of a control: calls the host's CallScript(Bundle) with "cmd" set to the script
 * function's name and the arguments as "p1", "p2", ….
 */
public class CallbackHandler
{
	private static String TAG = "UIExtras";
	private Method m_callscript;
	private Object m_parent;
	private String m_callback;
	
	public CallbackHandler( Method callscript, Object parent, String callback )
	{
		m_callscript = callscript;
		m_parent = parent;
		m_callback = callback;
	}
	
	// Each argument is a String or an Integer
	public void call( Object... args )
	{
		Bundle params = new Bundle();
		params.putString("cmd", m_callback);
		for( int i = 0; i < args.length; i++ ) {
			// Keys count from 1. Anything not a String is cast to Integer, so another type throws
			// here, before the call.
			if( args[i] instanceof String ) params.putString("p" + (i + 1), (String) args[i]);
			else params.putInt("p" + (i + 1), (Integer) args[i]);
		}
		try {
			// Errors on the script side are logged, not passed on.
			m_callscript.invoke( m_parent, params );
		} catch( Exception e ) {
			Log.e(TAG, "Callback failed!", e );
		}
	}
}
