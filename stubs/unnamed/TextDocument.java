// Stand-in for the TextWarrior text editor library's document, which the app imports under its own
// package: the text, its layout in rows, the last search (for findNext/findPrevious) and the edit
// history, kept as TextChanges in an UndoHistory.
package unnamed;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextDocument {
	private final StringBuilder text = new StringBuilder();
	private final UndoHistory edits = new UndoHistory(null, (byte) 0);
	private int[] rows = {0};
	private int rowCount = 1;
	private Pattern search;
	private int lastMatch;

	// length of the text
	public int g() {
		return text.length();
	}

	public char charAt(int offset) {
		return text.charAt(offset);
	}

	// the characters from offset from to offset to, both included
	public char[] a(int from, int to) {
		char[] chars = new char[to - from + 1];
		text.getChars(from, to + 1, chars, 0);
		return chars;
	}

	@Override
	public String toString() {
		return text.toString();
	}

	public void replace(int start, int length, String s) {
		edits.pushChange(new TextChange(null, start, text.substring(start, start + length), s));
		text.replace(start, start + length, s);
	}

	// Both return the caret offset after the change, or -1 when there is none.
	public int undo() {
		TextChange change = UndoHistory.popUndo(edits);
		if (change == null)
			return -1;
		int start = TextChange.getStart(change);
		text.replace(start, start + TextChange.getNewText(change).length(), TextChange.getOldText(change).toString());
		return start + TextChange.getOldText(change).length();
	}

	public int redo() {
		TextChange change = UndoHistory.popRedo(edits);
		if (change == null)
			return -1;
		int start = TextChange.getStart(change);
		text.replace(start, start + TextChange.getOldText(change).length(), TextChange.getNewText(change).toString());
		return start + TextChange.getNewText(change).length();
	}

	public void clearEdits() {
		UndoHistory.clearHistory(edits);
	}

	// Splits the text in rows at line ends and, when wrap > 0, after wrap columns; returns the row count.
	public int layout(int wrap, int tabSpaces) {
		rowCount = 1;
		for (int i = 0, col = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int width = ch == '\t' ? tabSpaces - col % tabSpaces : 1;
			if (wrap > 0 && col > 0 && col + width > wrap && ch != '\n') {
				addRow(i);
				col = 0;
				width = ch == '\t' ? tabSpaces : 1;
			}
			col += width;
			if (ch == '\n') {
				addRow(i + 1);
				col = 0;
			}
		}
		return rowCount;
	}

	private void addRow(int start) {
		if (rowCount == rows.length)
			rows = Arrays.copyOf(rows, rowCount * 2);
		rows[rowCount++] = start;
	}

	// row of the character at offset
	public int e(int offset) {
		int i = Arrays.binarySearch(rows, 0, rowCount, offset);
		return i >= 0 ? i : -i - 2;
	}

	public int getRowOffset(int row) {
		return rows[Math.max(0, Math.min(row, rowCount - 1))];
	}

	public static Pattern pattern(String what, boolean matchCase, boolean regEx) {
		return Pattern.compile(regEx ? what : Pattern.quote(what), matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	// Forward: the first match starting from offset from up to offset to; backward: the last match
	// starting at or before offset from. Returns {start, end} or null, and remembers the search.
	public int[] find(Pattern pattern, int from, int to, boolean forward) {
		search = pattern;
		to = Math.min(to, text.length());
		if (from < 0 || from > to)
			return null;
		Matcher m = pattern.matcher(text);
		int[] match = null;
		if (forward) {
			if (m.region(from, to).find())
				match = new int[] {m.start(), m.end()};
		} else
			while (m.find() && m.start() <= from)
				match = new int[] {m.start(), m.end()};
		if (match != null)
			lastMatch = match[0];
		return match;
	}

	public int findNext() {
		int[] match = search == null ? null : find(search, lastMatch + 1, text.length(), true);
		return match == null ? -1 : match[0];
	}

	public int findPrevious() {
		int[] match = search == null ? null : find(search, lastMatch - 1, text.length(), false);
		return match == null ? -1 : match[0];
	}
}
