/*
 * Runnable that loads owner.jsPrefix + script + owner.jsSuffix into the config web view, but only
 * once config.m_appStarted is true; a task run earlier is dropped, not kept for later.
 */
package unnamed;

final class LoadUrlTask implements Runnable
{
	private ScriptBridge	owner;
	private String			script;
	
	//---------------------------------------------------------------------------------------------
	
	LoadUrlTask( ScriptBridge owner, String script )
	{
		this.owner = owner;
		this.script = script;
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	public final void run()
	{
		if ( owner.config.m_appStarted )
		{
			owner.config.webView.loadUrl( owner.jsPrefix + script + owner.jsSuffix );
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
}
