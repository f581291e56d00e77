/*
 * Runnable that evaluates one script string in owner.script's web view by loading it as a
 * javascript: URL; unlike LoadUrlTask it adds no prefix or suffix and checks no started flag.
 */
package unnamed;

final class EvaluateJsTask implements Runnable
{
	private ScriptBridge	owner;
	private String			script;
	
	//---------------------------------------------------------------------------------------------
	
	EvaluateJsTask( ScriptBridge owner, String script )
	{
		this.owner = owner;
		this.script = script;
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	public final void run()
	{
		owner.script.m_webView.loadUrl( "javascript:" + script );
	}
	
	//---------------------------------------------------------------------------------------------
	
}
