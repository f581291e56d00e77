/*
 * Wraps an Android EditText for a script host, configured from a lower-cased option string that
 * picks input type, gravity, typeface, theme colour and which text watcher to attach. Editable
 * boxes get an UndoHistory fed by a TextChangeWatcher, and undo and redo pop TextChange records
 * and apply them backward or forward. setPlainText and setHtmlText raise the updating and
 * programmaticChange flags and record lastText, which other classes read through the static
 * accessors. The touch and selection overrides hide the soft keyboard in "nokeyboard" mode and
 * send touch-ups to the script through callJs.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ColorScheme;
import unnamed.FileUtils;
import unnamed.HideKeyboardTask;
import unnamed.HtmlFormatWatcher;
import unnamed.SafeLinkMovementMethod;
import unnamed.TextChange;
import unnamed.TextChangeWatcher;
import unnamed.UndoHistory;

public class EditTextIF extends EditText implements IBase {
	private String options;
	private IOIOScript script;
    public String elementId;
	private boolean keyboardHidden = false;
	private String touchHandler;
	private boolean updating = false;
	private boolean programmaticChange = false;
	private UndoHistory undoHistory;
	private String lastText;
	private String label;

	
	public EditTextIF(Context context, String options) {
        super(context);
        
        // Options are matched as substrings with indexOf, so any option text that contains a
        // keyword turns that feature on; Locale.ENGLISH keeps the lowercasing the same on every
        // device locale.
        this.options = options.toLowerCase(Locale.ENGLISH);
        this.script = (IOIOScript) context;
        
        if (this.options.indexOf("link") >= 0)
        	setMovementMethod(new SafeLinkMovementMethod());
        
        // A negative theme textColor means no colour is set; otherwise the same value colours both
        // the text and the tint.
        if (AppConfig.theme.textColor > -1) {
        	setTextColor((int) AppConfig.theme.textColor);
			FileUtils.applyTint(this, (int) AppConfig.theme.textColor);
        }
        ColorScheme cs = AppConfig.theme.colorScheme;
        if (cs != null)
        	IOIOScript.setPaddingScaled(this, cs.top, cs.right, cs.bottom, cs.left);
        
        IOIOScript.setLinearLayout(this, this.options);
        
        // "center" is tested first, so if both "center" and "right" appear, the text is centred.
        if (this.options.indexOf("center") >= 0)
		    setGravity(Gravity.CENTER_HORIZONTAL);
	    else if (this.options.indexOf("right") >= 0)
		    setGravity(Gravity.RIGHT);
	    else
		    setGravity(Gravity.LEFT);
        
        if (this.options.indexOf("monospace") >= 0) {
        	setTypeface(Typeface.MONOSPACE);
        	setHorizontallyScrolling(true);
        }
        
        // This runs after the monospace step and passes a null typeface, so with both options the
        // default bold face replaces monospace.
        if (this.options.indexOf("bold") >= 0) 
        	setTypeface(null, Typeface.BOLD);

        
        if (this.options.indexOf("nokeyboard") >= 0)
        	keyboardHidden = true;
        
        // ORing in the visible-password variation keeps the current input class but turns off
        // suggestions and spell checking.
        if (this.options.indexOf("nospell") >= 0) 
        	// turn off spelling checker
        	setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);        
        
        if (this.options.indexOf("number") >= 0)
        	setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        // This runs after the number check, so if both options appear, the phone keypad wins.
        if (this.options.indexOf("phone") >= 0)
            setRawInputType(InputType.TYPE_CLASS_PHONE);
        
        if (this.options.indexOf("autoselect") >= 0)
        	setSelectAllOnFocus(true);
        
        // Extract UI is turned off unless the options contain "extract".
        if (this.options.indexOf("extract") == -1)
        	// turn off extract UI with copy / cut option
        	setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        
        if (this.options.indexOf("singleline") >= 0)
        	setSingleLine(true);
        else
        	setSingleLine(false);
        
        // Read-only boxes get only the HTML format watcher and never create undoHistory, so it
        // stays null for them.
        if (this.options.indexOf("readonly") >= 0)
        	addTextChangedListener(new HtmlFormatWatcher(this));
    	else {
    		undoHistory = new UndoHistory(this);
    		addTextChangedListener(new TextChangeWatcher(this, undoHistory));
    	}
		
        if (this.options.indexOf("lego") >= 0) {
        	setBackgroundDrawable(getResources().getDrawable(R.drawable.lego_textbox));			
        }
        
	    // This is applied last, so it replaces any input type set earlier by "number", "phone" or
	    // "nospell".
	    if (this.options.indexOf("password") >= 0) {
	    	setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	setTransformationMethod(PasswordTransformationMethod.getInstance());			
	    }
    } 
    
	
    @Override
    public void SetId(String elementId) {
    	this.elementId = elementId;
    }
    
    
    /**
     * Hands the size and unit string to the script, which measures and applies the size.
     */
    public final void setFontSizeWithUnit(float fontSize, String unit) {
		script.measureTextSize(this, fontSize, unit);
    }
    


	// apply a tint color to this edit box
	public final void setTintColor(int color) {
		FileUtils.applyTint(this, color);
	}
    
    
    // select a range, ignoring any exception thrown while setting the selection
    public final void selectText(int start, int end) {
    	// setSelection throws for offsets outside the text; the exception is ignored, and the box
    	// still asks for focus.
    	try {
    		setSelection(start, end);
    	} catch (Exception e) { }
    	requestFocus();
    }

    
    // store a label for this edit box
    public final void setLabel(String labelText) {
    	label = labelText;
    }
	
	
    public final String getHtml() {
    	return Html.toHtml(getText());
    }

    
    // insert text at the given offset
    public final void insertText(String text, final int offset) {
    	getText().insert(offset, text);
    }
    
    
	// replace the text between start and stop
    public final void replaceText(String text, final int start, final int stop) {
		getText().replace(start, stop, text);
    }
    
    
    public final void undo() 
    {
    	// Undo removes the text the change inserted and puts the old text back. For example, a
    	// change at start 4 with old "x" and new "ab" replaces 4..6 with "x" and leaves the cursor
    	// at 5.
    	TextChange change = UndoHistory.popUndo(undoHistory);
    	if (change != null)
    	{
    		Editable text = getText();
    		int start = TextChange.getStart(change);
    		int end = start + ((TextChange.getNewText(change) != null) ? TextChange.getNewText(change).length() : 0);

    		// perform the change
    		programmaticChange = true;
    		text.replace(start, end, TextChange.getOldText(change));
    		programmaticChange = false;

    		// remove any underlines
    		Object[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
    		for (Object o : spans)
    			text.removeSpan(o);

    		// reset cursor
    		Selection.setSelection(text, 
    				TextChange.getOldText(change) == null ? 
    						start : 
    						start + TextChange.getOldText(change).length());
    	}    	
    }    
    
    
    public final void redo() 
    {
    	// Redo mirrors undo: the end comes from the old text length, and the new text is written
    	// back. With the same example, 4..5 becomes "ab" and the cursor goes to 6.
    	TextChange change = UndoHistory.popRedo(undoHistory);
    	if (change != null)
    	{
    		Editable text = getText();
    		int start = TextChange.getStart(change);    		
    		int end = start + ((TextChange.getOldText(change) != null) ? TextChange.getOldText(change).length() : 0);
    		
    		// perform the change    		
    		programmaticChange = true;
    		text.replace(start, end, TextChange.getNewText(change));
    		programmaticChange = false;
    		
    		// remove any underlines
    		Object[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
    		for (Object o : spans)
    			text.removeSpan(o);
    		
    		// reset cursor
    		Selection.setSelection(text, 
    				TextChange.getNewText(change) == null ? 
    						start : 
    						start + TextChange.getNewText(change).length());    		
    	}
    }
    

    public final void clearHistory() {
    	UndoHistory.clearHistory(undoHistory);
    }
    

    // retrieve app specific global reference
    public static IOIOScript getScript(EditTextIF instance) {
		return instance.script;
	}


    // static setter to support change watcher
    public static boolean setUpdating(EditTextIF instance, boolean updating) {
    	// The assignment is returned, so callers get back the value they passed in.
    	return instance.updating = updating;
    }


    // static getter to support change watcher
    public static boolean isUpdating(EditTextIF instance) {
    	return instance.updating;
    }

    // static getter to support change watcher
    public static String getLastText(EditTextIF instance) {
    	return instance.lastText;
    }
    

    // static getter to support change watcher
    public static boolean isProgrammaticChange(EditTextIF instance) {
    	return instance.programmaticChange;
    }
    

    // static getter to support change watcher
    public static String getLabel(EditTextIF instance) {
    	return instance.label;
    }


    public final String getSelectedText() {
    	int start = getSelectionStart();
    	int end = getSelectionEnd();
    	    	
    	// A selection made right to left starts after its end.
    	return getText().toString().substring(Math.min(start, end), Math.max(start, end));
    }
    
    public final int getSelStart() {
    	return getSelectionStart();
    }
    
    public final int getSelEnd() {
    	return getSelectionEnd();
    }
    
    public final float measureText(String unit) {
    	return script.getTextSize(this, unit);
    }
    
    public final void setTouchHandler(String touchHandlerName) {
        touchHandler = touchHandlerName; 
    }

    public final void setHintText(String hintText) {
    	setHint(hintText);
    }
    
    public final void setPlainText(final String text) {
    	// Both flags and lastText are set before setText so that listeners fired during setText
    	// can see them. The cursor offset is saved first because setText moves it.
    	updating = true;
    	programmaticChange = true;
		lastText = text;
		int offset = getSelectionStart();
		setText(text);
		// restore the previous cursor position, ignoring any exception
    	try {
    		// If the new text is shorter than the saved offset, setSelection throws; the exception
    		// is ignored and the cursor stays where setText left it.
    		setSelection(offset);
    	} catch (Exception e) { }    	
		programmaticChange = false;		
    	updating = false;
    }
    
    public final String getPlainText() {
    	return getText().toString();
    }
    
    public final void setHtmlText(final String text) {
    	updating = true;
    	programmaticChange = true;
    	// lastText keeps the raw HTML string, not the plain text that Html.fromHtml produces.
    	lastText = text;
		int offset = getSelectionStart();    	
		setText(Html.fromHtml(text));
		// restore the previous cursor position, ignoring any exception
    	try {
    		setSelection(offset);
    	} catch (Exception e) { }
		programmaticChange = false;
    	updating = false;
    }
    
    public final void setCursorPosition(int offset) {
    	try {
    		setSelection(offset);
    	} catch (Exception e) { }
    }
    
    public final int getCursorOffset() {
    	return getSelectionStart();
    }
    
    public final int countLines() {
    	return getLineCount();
    }
    
    /**
     * Gives the line's top as a fraction of IOIOScript.viewHeight. For example, a top of 120 px
     * with viewHeight 960 gives 0.125. It returns 0 before layout.
     */
    public final float getLineTop2(int line) {
    	if (getLayout() != null)
    		return (float) getLayout().getLineTop(line) / IOIOScript.viewHeight;
    	else return 0;
    }
    
    public final int getLineStart2(int line) {
    	if (getLayout() != null)
    		return getLayout().getLineStart(line);
    	else return 0;
    }

	/**
	 * For example, 10 lines at a line height of 40 px give 400.
	 */
	public final int getContentHeight() {
		// Returns the line count multiplied by the line height.
		return getLineCount() * getLineHeight();
	}

	
	/**
	 * Returns the line that holds the selection start, or 0 while there is no layout yet.
	 */
	public final int getCurrentLine() {
		if (getLayout() != null)
			return getLayout().getLineForOffset(getSelectionStart());
		else return 0;
	}

	
    // override standard select change event
    @Override
	public void onSelectionChanged (int selStart, int selEnd) {
    	if (keyboardHidden)
    	{
    		// Hiding is posted to the script's handler as a HideKeyboardTask instead of running
    		// inside this callback.
    		HideKeyboardTask task = new HideKeyboardTask(this);
	    	script.m_handler.post(task);    		
    	}
    	
    	super.onSelectionChanged(selStart, selEnd);
    }

    
    // override standard touch event
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
    	// Calling base control first
    	super.onTouchEvent(event); 

    	// The keyboard is hidden after the base handler has run, since that handler may have shown
    	// it.
    	if (keyboardHidden)
    	{
    	    InputMethodManager imm = (InputMethodManager)script.getSystemService(Context.INPUT_METHOD_SERVICE);    	    
    	    imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);    	    
    	}

    	// The handler runs only on ACTION_UP, so once per gesture. The method returns true either
    	// way, so the box consumes the whole event stream.
    	if (touchHandler != null && event.getAction() == MotionEvent.ACTION_UP)
    		script.callJs(elementId, touchHandler, "");
    	
		//let the control know it consumed the touch event
    	return true;
    }   
}
