/*
 * Runnable that copies the asset folder "sdcard" to /sdcard/<appName>, then dismisses the owner's
 * dialog and fires the two start events into the script. The overwrite flag goes to
 * FileUtils.copyAssets unchanged.
 */
package unnamed;

import android.content.res.AssetManager;

import com.lanrino.ioioscript.IOIOScript;

final class ExtractAssetsTask implements Runnable
{
	private ScriptBridge	owner;
	private boolean			overwrite;
	
	//---------------------------------------------------------------------------------------------
	
	ExtractAssetsTask( ScriptBridge owner, boolean overwrite )
	{
		this.owner = owner;
		this.overwrite = overwrite;
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	public void run()
	{
		try
		{
			AssetManager am = owner.context.getAssets();
			FileUtils.copyAssets( am, "sdcard", "/sdcard/" + IOIOScript.appName, overwrite, false, "" );
			owner.dismissDialog();
			owner.script.OnEvent( "OnStart()" );
			owner.script.OnEvent( "prompt('#','_Start')" );
		} catch ( Exception e )
		{
			// On any exception the error is passed to OnError, and then the dialog is not
			// dismissed and neither start event fires.
			owner.script.OnError( "ExtractAssets failed: " + e.toString() );
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
}
