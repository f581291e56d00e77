/*
 * An undo stack of TextChange records with a cursor: entries below depth can be undone, and
 * entries from depth upward can be redone.
 */
package unnamed;

import com.lanrino.ioioscript.EditTextIF;

import java.util.Vector;

public final class UndoHistory
{
	private int depth;
	private Vector<TextChange> changes;

	public UndoHistory(EditTextIF editText)
	{
		this.depth = 0;
		this.changes = new Vector(); 
	}

	public UndoHistory(EditTextIF editText, byte flag)
	{
		this(editText);
	}
	
	void pushChange(TextChange change)
	{
		// Drops the redo tail before appending. With three changes and two undos, depth is 1, so
		// the list shrinks to one entry and the new change becomes the second.
		this.changes.setSize(this.depth);
		this.changes.add(change);
		this.depth++;
	}

	private TextChange popUndo()
	{
		if (this.depth == 0)
		{
			return null;
		}
		else
		{
			// Moves the cursor back and returns the change just below it; popRedo returns the
			// change at the cursor and moves the cursor forward.
			return this.changes.get(--this.depth);
		}
	}

	private TextChange popRedo()
	{
		if (this.depth == this.changes.size())
		{
			return null;
		}
		else
		{
			return this.changes.get(this.depth++);
		}
	}

	private void clearHistory()
	{
		this.changes = new Vector();
		this.depth = 0;
	}

	public static void clearHistory(UndoHistory instance)
	{
		instance.clearHistory();
	}

	public static TextChange popUndo(UndoHistory instance)
	{
		return instance.popUndo();
	}

	public static TextChange popRedo(UndoHistory instance)
	{
		return instance.popRedo();
	}
}
