// Stand-in for the TextWarrior text editor library's background find/replace task, which the app
// imports under its own package. The search runs on its own thread. Observers get a find's result on
// that thread, and a replace-all's on the main thread once its new text is in the document.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchTask extends Thread {
	public static final int FIND = 4;
	public static final int FIND_BACKWARDS = 8;
	public static final int REPLACE_ALL = 16;

	private final List<EditorListener> observers = new CopyOnWriteArrayList<EditorListener>();
	private final TextDocument document;
	private final int action;
	private final Pattern pattern;
	private final String replacement;
	private final int start;

	private SearchTask(TextDocument document, int action, Pattern pattern, String replacement, int start) {
		this.document = document;
		this.action = action;
		this.pattern = pattern;
		this.replacement = replacement;
		this.start = start;
	}

	public static SearchTask createFind(TextDocument document, String what, int start, boolean forward, boolean matchCase, boolean regEx) {
		return new SearchTask(document, forward ? FIND : FIND_BACKWARDS, TextDocument.pattern(what, matchCase, regEx), null, start);
	}

	public static SearchTask createReplaceAll(TextDocument document, String what, String replacement, int start, boolean matchCase, boolean regEx) {
		return new SearchTask(document, REPLACE_ALL, TextDocument.pattern(what, matchCase, regEx),
				regEx ? replacement : Matcher.quoteReplacement(replacement), start);
	}

	public void registerObserver(EditorListener observer) {
		observers.add(observer);
	}

	@Override
	public void run() {
		if (action == REPLACE_ALL) {
			// Replaces the matches from start to the end of the document.
			Matcher m = pattern.matcher(document.toString());
			m.region(Math.min(start, document.g()), document.g());
			StringBuffer out = new StringBuffer();
			int count = 0, cursor = start;
			for (; m.find(); count++) {
				m.appendReplacement(out, replacement);
				cursor = out.length();
			}
			String text = m.appendTail(out).toString();
			SearchResult result = new SearchResult(-1, -1, count, cursor);
			new Handler(Looper.getMainLooper()).post(() -> {
				if (result.replaceCount > 0)
					document.replace(0, document.g(), text);
				report(result);
			});
		} else {
			int[] match = document.find(pattern, start, document.g(), action == FIND);
			report(match == null ? new SearchResult(-1, -1, 0, 0) : new SearchResult(match[0], match[1], 0, 0));
		}
	}

	private void report(SearchResult result) {
		for (EditorListener observer : observers)
			observer.onResult(action, result);
	}
}
