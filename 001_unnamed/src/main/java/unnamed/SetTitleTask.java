/*
 * Runnable that sets the title of owner.script to a string fixed at construction; it holds both
 * references and does nothing else when run.
 */
package unnamed;

final class SetTitleTask implements Runnable
{
	private ScriptBridge	owner;
	private String			title;
	
	//---------------------------------------------------------------------------------------------
	
	SetTitleTask( ScriptBridge owner, String title )
	{
		this.owner = owner;
		this.title = title;
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	public final void run()
	{
		owner.script.setTitle( title );
	}
	
	//---------------------------------------------------------------------------------------------
	
}
