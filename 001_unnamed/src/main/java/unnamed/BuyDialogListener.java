package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrino.ioioscript.IOIOScript;

public final class BuyDialogListener implements DialogInterface.OnClickListener
{
	private IOIOScript script;

	public BuyDialogListener(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Opens the store page of this app's own package and then closes the activity, whichever
		// button was pressed.
		script.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + script.getPackageName())));
		script.finish();
	}
}
