/*
 * An immutable record of one edit: the start offset, the text it replaced and the text it
 * inserted. Its fields are read through static accessors that take the instance.
 */
package unnamed;

import com.lanrino.ioioscript.EditTextIF;

public final class TextChange
{
	private final CharSequence newText;
	private final CharSequence oldText;
	private final int start;

	/**
	 * The editText argument is not stored.
	 */
	public TextChange(EditTextIF editText, int start, CharSequence oldText, CharSequence newText)
	{
		this.start = start;
		this.oldText = oldText;
		this.newText = newText;
	}

	public static int getStart(TextChange instance)
	{
		return instance.start;
	}

	public static CharSequence getNewText(TextChange instance)
	{
		return instance.newText;
	}

	public static CharSequence getOldText(TextChange instance)
	{
		return instance.oldText;
	}
}
