/*
 * On Ok, finishes the activity if requested, then runs the ScriptError handler with message, line
 * and source joined by bars, e.g. "oops|12|app".
 */
package unnamed;

import android.content.DialogInterface;

final class ScriptErrorOkListener implements DialogInterface.OnClickListener
{
	private ScriptErrorDialog owner;

	ScriptErrorOkListener(ScriptErrorDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (this.owner.finishActivity) this.owner.script.finish();
		this.owner.script.runScript("ScriptError", this.owner.message + "|" + this.owner.errorLine + "|" + this.owner.errorSource);
	}
}
