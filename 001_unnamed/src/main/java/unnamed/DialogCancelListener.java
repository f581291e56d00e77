/*
 * When a StyledDialog is cancelled and has a non-null tag, passes the dialog's id, its tag and an
 * empty string to the dialog's listener.
 */
package unnamed;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private StyledDialog dialog;

    DialogCancelListener(StyledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (dialog.tag != null)
            dialog.listener.OnEvent(dialog.dialogId, dialog.tag, "");
    }
}
