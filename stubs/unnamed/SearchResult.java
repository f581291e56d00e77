// Stand-in for the TextWarrior text editor library's search result, which the app uses under its own
// package: a find's match from matchStart to matchEnd (-1 when nothing was found), or a replace-all's
// number of replacements and the caret offset after the last one.
package unnamed;

public final class SearchResult {
	public final int matchStart;
	public final int matchEnd;
	public final int replaceCount;
	public final int cursorPos;

	SearchResult(int matchStart, int matchEnd, int replaceCount, int cursorPos) {
		this.matchStart = matchStart;
		this.matchEnd = matchEnd;
		this.replaceCount = replaceCount;
		this.cursorPos = cursorPos;
	}
}
