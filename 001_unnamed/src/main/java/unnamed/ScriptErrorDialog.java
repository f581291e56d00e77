/*
 * Shows a non-cancelable "Script Error" alert with the message after dismissing any loading
 * dialog. Its fields are package-visible so that ScriptErrorOkListener can, on Ok, finish the
 * activity if asked and report the message, line and source back to the script.
 */
package unnamed;

import android.app.AlertDialog;

import com.lanrino.ioioscript.IOIOScript;

public final class ScriptErrorDialog implements Runnable
{
	final String errorSource;
	final IOIOScript script;
	final String message;
	final boolean finishActivity;
	final int errorLine;

	public ScriptErrorDialog(IOIOScript script, String message, boolean finishActivity, int errorLine, String errorSource)
	{
		this.script = script;
		this.message = message;
		this.finishActivity = finishActivity;
		this.errorLine = errorLine;
		this.errorSource = errorSource;
	}

	@Override
	public final void run()
	{
		if (this.script.m_loadDlg != null) this.script.m_loadDlg.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.script);
		builder.setTitle("Script Error");
		builder.setMessage(this.message);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new ScriptErrorOkListener(this));
		builder.create().show();
	}
}
