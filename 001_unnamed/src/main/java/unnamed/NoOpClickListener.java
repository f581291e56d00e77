/*
 * Dialog button listener that does nothing, so a click only lets the dialog close.
 */
package unnamed;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
	NoOpClickListener(ThemedDialogTask task) {}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
