package com.lanrino.ioioscript;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.widget.Toast;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

import java.util.Locale;

import unnamed.DefaultNavigationMethod;
import unnamed.EditorListener;
import unnamed.FindProgressDialog;
import unnamed.SearchReplaceRunnable;
import unnamed.SearchTask;
import unnamed.SyntaxHighlighter;
import unnamed.SyntaxLanguage;
import unnamed.TextDocument;
import unnamed.YoyoNavigationMethod;

// Interface class for TextWarrior code editor
public class CodeEditIF extends FreeScrollingTextField implements EditorListener {

	private IOIOScript script;
	private Context context;
	private String options;
	private String focusHandler;
	private String blurHandler;
	private SearchTask searchTask = null;
	
	
	/**
	 * Class constructor
	 */
	public CodeEditIF(Context context, String options) {
		super(context, null);
		// Lowercasing with Locale.ENGLISH keeps option matching the same on every device locale.
		this.options = options.toLowerCase(Locale.ENGLISH);
        this.script = (IOIOScript) context;
        this.context = context;
        
        IOIOScript.setLinearLayout(this, this.options);
        
        if (this.options.indexOf("nokeyboard") >= 0)
        	h = true;
        
        // TextWarrior setup boilerplate
        SyntaxHighlighter.setLanguage(SyntaxLanguage.getInstance());
        this.v();
        // setNavigationMode lowercases its argument, so "Yoyo" selects the Yoyo method.
        this.setNavigationMode("Yoyo");
        this.setWordWrap(false);
        this.setAutoIndent(true);
        this.setTabSpaces(2);
	}
	
	
	/**
	 * Returns the context of the given editor
	 */
	public static Context getEditorContext(CodeEditIF editor) {
		return editor.context;
	}
	
	
	/**
	 * Drops the current search task of the given editor
	 */
	public static SearchTask clearSearchTask(CodeEditIF editor, SearchTask task) {
		// The task argument is ignored, and the method always returns null.
		editor.searchTask = null;
		return null;
	}
	
	
	/**
	 * Set font size with a unit suffix (px, sp, dip, mm, pt, pl, ps)
	 */
    public final void setFontSizeWithUnit(float size, String unitFlag) {
    	String unit = unitFlag.toLowerCase(Locale.ENGLISH);
    	
    	// Each test uses contains and the first match wins, so the order matters. Any unit that
    	// matches none of them falls back to scaled pixels with a density-adjusted size.
    	if (unit.contains("px"))
    		setFontSize(TypedValue.COMPLEX_UNIT_PX, size);
    	else if (unit.contains("sp")) 
    		setFontSize(TypedValue.COMPLEX_UNIT_SP, size);
    	else if (unit.contains("dip")) 
    		setFontSize(TypedValue.COMPLEX_UNIT_DIP, size);
    	else if (unit.contains("mm")) 
    		setFontSize(TypedValue.COMPLEX_UNIT_MM, size);
    	else if (unit.contains("pt")) 
    		setFontSize(TypedValue.COMPLEX_UNIT_PT, size); 
    	else if (unit.contains("pl")) 
    		setFontSize(TypedValue.COMPLEX_UNIT_PX, IOIOScript.toIntPixels(size, "l"));
    	else if (unit.contains("ps")) 
    		setFontSize(TypedValue.COMPLEX_UNIT_PX, IOIOScript.toIntPixels(size, "s"));
    	else // default to scaled pixels
    		setFontSize(TypedValue.COMPLEX_UNIT_SP, IOIOScript.scaleByDensity(size));
    }	
	
	
	/**
	 * Callback from background find/replace operations
	 */
	@Override
	public final void onResult(int action, Object result) {
			// Results come from a background search task, so the editor is only updated on the UI
			// thread.
			script.runOnUiThread(new SearchReplaceRunnable(this, action, result));
	}
	
	
	/**
	 * Seach for the what string from the start offset once
	 */
	public final void findFrom(String what, int start) {
		a(start, 0, what, false); 
	}

	
	/**
	 * Search for the what string only in the range between the start and end offsets
	 */
	public final void findInRange(String what, int start, int end) {
		// The range is passed as a start and a length, for example start 10 and end 25 give length
		// 15.
		a(start, end-start, what, false);
	}

	
	/**
	 * Start a new background find and select first match else find next match
	 */
	public final void startSearch(String what, String searchDir, boolean matchCase, boolean regEx) {
		int startFrom;
		
		// Empty search text starts no task and shows no dialog.
		if (what.length() > 0) {
			if (searchDir.toLowerCase(Locale.ENGLISH).contains("back")) {
				// When text is selected (p() is the same test hasSelection uses), the start comes
				// from r(). Otherwise it is one position away from the caret offset that
				// getCaretPosition returns.
				startFrom = p() ? r()-1 : l()-1;
				searchTask = SearchTask.createFind(c(), what, startFrom, false, matchCase, regEx);
			} else {
				startFrom = p() ? r()+1 : l()+1;
				searchTask = SearchTask.createFind(c(), what, startFrom, true, matchCase, regEx);
			}
			// The observer is registered before start so that onResult cannot be missed.
			searchTask.registerObserver(this);
			new FindProgressDialog(context, searchTask, "Searching\u2026", false, false).show();
			searchTask.start();
		}
	}
	

	/**
	 * Move to the next offset reported by the document
	 */
	public final void findNextMatch() {
		jumpToMatch(true);
	}
	

	/**
	 * Move to the previous offset reported by the document
	 */
	public final void findPreviousMatch() {
		jumpToMatch(false);
	}
	

	/**
	 * Shared helper for the next / previous operations
	 */
	private void jumpToMatch(boolean forward) {
		TextDocument document = c();
		int nextOffset;
		
		nextOffset = forward ? document.findNext() : document.findPrevious();
		// A negative offset means there are no more matches, and the editor is left unchanged.
		if (nextOffset >= 0) {
	        setEdited(true);
	        this.v();            
	        setSelectionMode(false);
			c(nextOffset);
	        invalidate();	
		}
	}
	

	/**
	 * Replace all matches of search text with replacement text
	 */
	public final void replaceMatches(String search, String replacement, boolean matchCase, boolean regEx) {
		int startFrom;
		
		if (search.length() > 0) {
			// Replace-all begins at the current caret offset, not at the start of the document.
			startFrom = l();
			searchTask = SearchTask.createReplaceAll(c(), search, replacement, startFrom, matchCase, regEx);
			searchTask.registerObserver(this);
			new FindProgressDialog(context, searchTask, "Replacing\u2026", true, false).show();
			searchTask.start();
		}
	}
	
	
	/**
	 * Set onFocus handler
	 */
	public final void setFocusHandler(String callback) {
		focusHandler = callback;
	}
	

	/**
	 * Calls the onFocus handler if one is set
	 */
	@Override
	public final void onFocus() {
		if (focusHandler != null)
        	script.callJs(null, focusHandler, "");
	}

	
	/**
	 * Set onBlur handler
	 */
	public final void setBlurHandler(String callback) {
		blurHandler = callback;
	}

	
	/**
	 * Calls the onBlur handler if one is set
	 */
	@Override
	public final void onBlur() {
		if (blurHandler != null)
        	script.callJs(null, blurHandler, "");
	}
	
	
	/**
	 * Set whether this code editor allows edits
	 */
	public final void setEditable(boolean editable) {
		a(editable);
	}

	
	/**
	 * Replace all text in this code editor with the new provided program text
	 */
	public final void replaceAllText(String text) {
		setSelectionRange(0, a.g());  // select all current text
		a(text);
		// After the text is replaced, the caret is moved back to offset 0.
		c(0);
	}

	
	/**
	 * Decide whether keyboard should show up when this control is selected
	 */
	public final void setKeyboardEnabled(boolean enabled) {
		// h holds the inverse of the argument, matching the "nokeyboard" option in the
		// constructor.
		h = !enabled;
	}

	
	/**
	 * Toggles between the Yoyo navigation mode and the default one
	 */
	public final void setNavigationMode(String modeName) {
		if (modeName.toLowerCase(Locale.ENGLISH).equals("yoyo"))
			setNavigationMethod(new YoyoNavigationMethod(this));
		else
			setNavigationMethod(new DefaultNavigationMethod(this));		
	}

	
	/**
	 * Set the range of offsets for the selection anchor (start) and caret (end)
	 */
	public final void selectRange(int start, int end) {
		// A zero or negative span only moves the caret to start. Otherwise a start and a length
		// are passed, for example 5 and 9 give length 4.
		if (end-start > 0)
			setSelectionRange(start, end-start);
		else
			c(start);
	}
	
	
	/**
	 * Replace the selected text range, if any, with some text
	 */
	public final void replaceSelection(String text) {
		// Without a selection, only a toast is shown and the text does not change.
		if (p())
			a(text);
		else
			Toast.makeText(context, "No selected text to replace", Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Copy selected text to clipboard
	 */
	public final void copySelection() {
		b((ClipboardManager) script.getSystemService(Context.CLIPBOARD_SERVICE));
	}

	
	/**
	 * Paste text from clipboard to the current cursor position
	 */
	public final void pasteClipboard() {
		a((ClipboardManager) script.getSystemService(Context.CLIPBOARD_SERVICE));
	}

	
	/**
	 * Replace selected text
	 */
	public final void replaceSelectionWithClipboard() {
		ClipboardManager clipboard = (ClipboardManager) script.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasText())
			a(clipboard.getText().toString());
	}
	
	
	/**
	 * Returns true if some text is selected
	 */
	public final boolean hasSelection() {
		return p();
	}

	
	/**
	 * Drop the anchor that marks the beginning of a selection
	 */
	public final void clearSelection() {
		q();
	}

	
	/**
	 * Change cursor position
	 */
	public final void moveCursorTo(int offset) {
		c(offset);
	}

	
	/**
	 * Returns the offset of the current cursor position 
	 */
	public final int getCaretPosition() {
		return l();
	}

	
	/**
	 * Get count of lines in current file
	 */
	public final int getRowCount() {
		return d_2;
	}
	
	
	/**
	 * Get row number of the character at the specified offset
	 */
	public final int getRowOfOffset(int charOffset) {
		return a.e(charOffset);
	}

	
	/**
	 * Turn on rectangle highlighting of row number specified
	 */
	public final void highlightRow(int row) {
		if (row >= 0) {
			setHighlightCurrentRow(true);
			c(a.getRowOffset(row));
		} else
			setHighlightCurrentRow(false);
	}
	
	
	/**
	 * Get the full program text
	 */
	public final String getTextContent() {
		int length = a.g();
		// The text is read from offset 0 to length-1.
		return new String(a.a(0, length-1));
	}

	
	/**
	 * Clear the document's edit state and reset the edited flag
	 */
	public final void resetEdits() {
		// The document's edits are cleared first, then the edited flag is reset.
		c().clearEdits();
		setEdited(false);
	}

	
	/**
	 * no-op method
	 */
	public static void noOp() {
		
	}
}
