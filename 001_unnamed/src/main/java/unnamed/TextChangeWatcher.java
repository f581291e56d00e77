/*
 * Records user edits of an edit text into an UndoHistory and notifies the script after each
 * change.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanrino.ioioscript.EditTextIF;

public final class TextChangeWatcher implements TextWatcher
{
	private EditTextIF editText;
	private CharSequence oldText;
	private CharSequence newText;
	private final UndoHistory history;

	public TextChangeWatcher(EditTextIF editText, UndoHistory history)
	{
		this.editText = editText;
		this.history = history;
	}

	public TextChangeWatcher(EditTextIF editText, UndoHistory history, byte flag)
	{
		this(editText, history);
	}

	public final void afterTextChanged(Editable s)
	{
		// The script is called only when a label is set and no update is running, with the element
		// id, the label and an empty argument.
		if (EditTextIF.getLabel(this.editText) != null)
		{
			if (EditTextIF.isUpdating(this.editText) == false)
			{
				// notify the change callback
				EditTextIF.getScript(this.editText).callJs(this.editText.elementId, EditTextIF.getLabel(this.editText), "");
			}
		}
	}

	/**
	 * Saves the count characters about to be replaced; onTextChanged pairs them with the inserted
	 * span at the same start. Replacing "ell" in "hello" with "ipp" records start 1, old "ell",
	 * new "ipp". Programmatic changes, such as undo replays, are skipped.
	 */
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		if (EditTextIF.isProgrammaticChange(this.editText) == false)
		{
			this.oldText = s.subSequence(start, start + count);
		}
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (EditTextIF.isProgrammaticChange(this.editText) == false)
		{
			this.newText = s.subSequence(start, start + count);	
			this.history.pushChange(new TextChange(this.editText, start, this.oldText, this.newText));
			return;
		}
	}
}
