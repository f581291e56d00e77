/*
 * Applies a finished find or replace-all result to the editor. A find selects the match or reports
 * that none was found, and a replace-all marks the text as edited and moves the cursor. Both then
 * show a toast and clear the editor's search task. The data must be a SearchResult, and other
 * action values do nothing.
 */
package unnamed;

import android.widget.Toast;

import com.lanrino.ioioscript.CodeEditIF;

public final class SearchReplaceRunnable implements Runnable {
	private CodeEditIF editor;

	private int action;
	private Object data;

	public SearchReplaceRunnable(CodeEditIF editor, int action, Object data) {
		this.editor = editor;
		this.action = action;
		this.data = data;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public final void run() {
		SearchResult result;

		if (this.action == SearchTask.FIND || this.action == SearchTask.FIND_BACKWARDS) {
			result = (SearchResult) this.data;

			int start = result.matchStart;
			int end = result.matchEnd;

			// A matchStart of -1 means no match; setSelectionRange takes a start and a length, so
			// a match from 10 to 15 selects 5 characters.
			if (start != -1) {
				this.editor.setSelectionRange(start, end - start);
			} else {
				Toast.makeText(CodeEditIF.getEditorContext(this.editor),
						"No results found", Toast.LENGTH_SHORT).show();
			}

			CodeEditIF.clearSearchTask(this.editor, null);
		} else if (this.action == SearchTask.REPLACE_ALL) {
			result = (SearchResult) this.data;

			int replacements = result.replaceCount;
			int start = result.cursorPos;

			if (replacements > 0) {
				this.editor.setEdited(true);
				this.editor.setSelectionMode(false);
				this.editor.setCursorPos(start);
				this.editor.updateLayout();

				this.editor.invalidate();
			}

			Toast.makeText(CodeEditIF.getEditorContext(this.editor),
					"Replacements: " + replacements, Toast.LENGTH_SHORT).show();
			CodeEditIF.clearSearchTask(this.editor, null);
		}
	}
}
