/*
 * Hides the soft keyboard for the edit text's window, using the input method service obtained
 * through the edit text's script object when run is called.
 */
package unnamed;

import android.app.Service;
import android.view.inputmethod.InputMethodManager;

import com.lanrino.ioioscript.EditTextIF;

public final class HideKeyboardTask implements Runnable
{
	private EditTextIF editText;

	public HideKeyboardTask(EditTextIF editText)
	{
		this.editText = editText;
	}

    public final void run()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) EditTextIF.getScript(editText).getSystemService(Service.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
	}
}
