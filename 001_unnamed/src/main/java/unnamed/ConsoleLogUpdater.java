/*
 * Runnable that appends one line of log text to the owner's HTML console. The whole HTML lives in
 * owner.script.pendingScript: the oldest line is trimmed when the view's last line passes a limit,
 * the new line is added, and the full text is pushed back with setHtml.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

final class ConsoleLogUpdater implements Runnable
{
	private boolean			err;
	private ScriptBridge	owner;
	private String			text;
	
	//---------------------------------------------------------------------------------------------
	
	ConsoleLogUpdater( ScriptBridge owner, boolean err, String text )
	{
		this.owner = owner;
		this.err = err;
		this.text = text;
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	public final void run()
	{
		int lines = owner.script.m_ioioText.getLineCount();
		if ( owner.script.m_ioioText.getLineTop3( lines - 1 ) > 0.90 )
		{
			owner.script.pendingScript = owner.script.pendingScript
				.substring( owner.script.m_ioioText.getLineStartOffset( 1 ) + 3 );
		}
		if ( err )
		{
			owner.script.pendingScript += "<font face='Arial' color='#dd2222'>" + text
				+ "</font><br>";
		}
		else
		{
			owner.script.pendingScript += this.text + "<br>";
		}
		owner.script.m_ioioText.setHtml( owner.script.pendingScript );
	}
	
	//---------------------------------------------------------------------------------------------
	
}
