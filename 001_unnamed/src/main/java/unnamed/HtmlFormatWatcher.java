/*
 * After each edit, replaces the edit text's content with the HTML rendering of its stored last
 * text, not the text the user just edited.
 */
package unnamed;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.lanrino.ioioscript.EditTextIF;

public final class HtmlFormatWatcher implements TextWatcher
{
	private EditTextIF editText;

	public HtmlFormatWatcher(EditTextIF editText)
	{
		this.editText = editText;
	}

	public final void afterTextChanged(Editable s)
	{
		// setText fires this watcher again; the updating flag makes that nested call do nothing,
		// and clearing the flag afterwards lets later edits reformat.
		if (EditTextIF.isUpdating(this.editText) == false)
		{
			// prevent retrigger
			EditTextIF.setUpdating(this.editText, true);

			this.editText.setText(Html.fromHtml(EditTextIF.getLastText(this.editText)));

			EditTextIF.setUpdating(this.editText, false);
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
