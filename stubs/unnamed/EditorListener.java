// Stand-in for the TextWarrior text editor library's search observer, which the app imports under its
// own package: a SearchTask hands its action (SearchTask.FIND, FIND_BACKWARDS, REPLACE_ALL) and its
// SearchResult to each observer.
package unnamed;

public interface EditorListener {
	void onResult(int action, Object result);
}
