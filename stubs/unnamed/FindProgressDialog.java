// Stand-in for the TextWarrior text editor library's find/replace progress dialog, which the app
// imports under its own package: shown while a SearchTask runs, it closes when the task reports.
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public final class FindProgressDialog extends ProgressDialog implements EditorListener {
	public FindProgressDialog(Context context, SearchTask task, String message, boolean indeterminate, boolean cancelable) {
		super(context);
		setMessage(message);
		setIndeterminate(indeterminate);
		setCancelable(cancelable);
		task.registerObserver(this);
	}

	@Override
	public void onResult(int action, Object result) {
		dismiss();
	}
}
