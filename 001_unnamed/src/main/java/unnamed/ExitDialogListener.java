/*
 * Dialog click handler that ends the app: it finishes the activity, shuts down the chrome client,
 * finishes again, runs pending finalizers and then kills its own process.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.IOIOScript;

public final class ExitDialogListener implements DialogInterface.OnClickListener
{
	private IOIOScript script;

	public ExitDialogListener(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		script.finish();
		script.m_chromeClient.shutdown();

		script.finish();
		System.runFinalization();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
