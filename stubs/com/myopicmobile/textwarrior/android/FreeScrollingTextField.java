// Stand-in for the TextWarrior text editor library's FreeScrollingTextField, under the member names
// the app calls: a small working code editor view over a TextDocument (caret and selection, rows with
// word wrap and tab stops, monospace drawing in syntax colours, scrolling, touch navigation, keyboard
// and input-method typing with auto-indent, undo/redo on Ctrl+Z/Ctrl+Y, clipboard, find).
package com.myopicmobile.textwarrior.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import unnamed.DefaultNavigationMethod;
import unnamed.SyntaxHighlighter;
import unnamed.TextDocument;

public class FreeScrollingTextField extends View {
	private static final int PAD = 4;
	// plain, keyword, comment, string
	private static final int[] COLORS = {Color.BLACK, 0xFF0000C0, 0xFF808080, 0xFF008000};

	protected TextDocument a = new TextDocument();	// the document
	protected int d_2 = 1;	// row count
	protected boolean h;	// true: a tap does not bring up the soft keyboard

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DefaultNavigationMethod navigation;
	private byte[] spans = new byte[0];
	private int caret, anchor, tabSpaces = 4, lineHeight, contentColumns;
	private float charWidth, ascent;
	private boolean selecting, editable = true, edited, wordWrap, autoIndent, highlightRow;

	public FreeScrollingTextField(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTypeface(Typeface.MONOSPACE);
		setFocusable(true);
		setFocusableInTouchMode(true);
		navigation = new DefaultNavigationMethod(this);
		setFontSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	// colours the document again in the SyntaxHighlighter's language
	public void v() {
		spans = SyntaxHighlighter.highlight(a.toString());
		invalidate();
	}

	public void updateLayout() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		ascent = fm.ascent;
		lineHeight = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		charWidth = paint.measureText("M");
		d_2 = a.layout(wordWrap && getWidth() > 0 ? Math.max(1, (int) ((getWidth() - 2 * PAD) / charWidth)) : 0, tabSpaces);
		contentColumns = 0;
		for (int row = 0; row < d_2; row++)
			contentColumns = Math.max(contentColumns, column(row, rowEnd(row)));
		v();
	}

	public void setFontSize(int unit, float size) {
		paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
		updateLayout();
	}

	public void setWordWrap(boolean on) {
		wordWrap = on;
		updateLayout();
	}

	public void setAutoIndent(boolean on) {
		autoIndent = on;
	}

	public void setTabSpaces(int spaces) {
		tabSpaces = spaces;
		updateLayout();
	}

	public void setHighlightCurrentRow(boolean on) {
		highlightRow = on;
		invalidate();
	}

	public void setNavigationMethod(DefaultNavigationMethod method) {
		navigation = method;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}

	// whether the user may edit
	public void a(boolean editable) {
		this.editable = editable;
	}

	public TextDocument c() {
		return a;
	}

	// caret offset
	public int l() {
		return caret;
	}

	// whether some text is selected
	public boolean p() {
		return selecting && anchor != caret;
	}

	// start of the selection (the caret when nothing is selected)
	public int r() {
		return selecting ? Math.min(anchor, caret) : caret;
	}

	private int selectionEnd() {
		return selecting ? Math.max(anchor, caret) : caret;
	}

	public void setCursorPos(int offset) {
		caret = Math.max(0, Math.min(offset, a.g()));
	}

	// moves the caret (extending the selection while one is being made) and scrolls to it
	public void c(int offset) {
		setCursorPos(offset);
		showCaret();
		invalidate();
	}

	// on: the selection starts at the caret; off: nothing is selected
	public void setSelectionMode(boolean on) {
		selecting = on;
		anchor = caret;
	}

	// drops the selection
	public void q() {
		setSelectionMode(false);
		invalidate();
	}

	public void setSelectionRange(int start, int length) {
		setCursorPos(start);
		setSelectionMode(true);
		c(start + length);
	}

	// replaces the selection, or inserts at the caret, with text
	public void a(String text) {
		replace(r(), selectionEnd() - r(), text);
	}

	private void replace(int start, int length, String text) {
		a.replace(start, length, text);
		selecting = false;
		caret = start + text.length();
		edited = true;
		updateLayout();
		showCaret();
	}

	// copy
	public void b(ClipboardManager clipboard) {
		if (p())
			clipboard.setText(new String(a.a(r(), selectionEnd() - 1)));
	}

	// paste
	public void a(ClipboardManager clipboard) {
		if (clipboard.hasText())
			a(clipboard.getText().toString());
	}

	// selects the first match of what (plain text; matchCase) from start, within length characters
	// (0: up to the end)
	public void a(int start, int length, String what, boolean matchCase) {
		int[] match = a.find(TextDocument.pattern(what, matchCase, false), start, length > 0 ? start + length : a.g(), true);
		if (match != null)
			setSelectionRange(match[0], match[1] - match[0]);
	}

	public void onFocus() {
	}

	public void onBlur() {
	}

	@Override
	protected void onFocusChanged(boolean gained, int direction, Rect previous) {
		super.onFocusChanged(gained, direction, previous);
		if (gained)
			onFocus();
		else
			onBlur();
	}

	// visual column of offset in row, with tab stops
	private int column(int row, int offset) {
		int col = 0;
		for (int i = a.getRowOffset(row); i < offset; i++)
			col += a.charAt(i) == '\t' ? tabSpaces - col % tabSpaces : 1;
		return col;
	}

	// end of the row's text, before its line end
	private int rowEnd(int row) {
		int end = row + 1 < d_2 ? a.getRowOffset(row + 1) : a.g();
		return end > a.getRowOffset(row) && a.charAt(end - 1) == '\n' ? end - 1 : end;
	}

	// offset nearest to the point x, y of the content
	public int offsetAt(float x, float y) {
		int row = Math.max(0, Math.min(d_2 - 1, (int) (y / lineHeight)));
		int i = a.getRowOffset(row), end = rowEnd(row);
		for (int col = 0, width; i < end; i++, col += width) {
			width = a.charAt(i) == '\t' ? tabSpaces - col % tabSpaces : 1;
			if (x < PAD + (col + width / 2f) * charWidth)
				break;
		}
		return i;
	}

	private void showCaret() {
		if (getWidth() == 0)
			return;
		int row = a.e(caret);
		int x = (int) (PAD + column(row, caret) * charWidth), y = row * lineHeight;
		int sx = getScrollX(), sy = getScrollY();
		if (x < sx + PAD)
			sx = x - PAD;
		else if (x + PAD > sx + getWidth())
			sx = x + PAD - getWidth();
		if (y < sy)
			sy = y;
		else if (y + lineHeight > sy + getHeight())
			sy = y + lineHeight - getHeight();
		scrollTo(sx, sy);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, (int) (contentColumns * charWidth) + 2 * PAD - getWidth())),
				Math.max(0, Math.min(y, d_2 * lineHeight - getHeight())));
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		updateLayout();
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int caretRow = a.e(caret);
		if (highlightRow) {
			paint.setColor(0xFFE8F0FF);
			canvas.drawRect(getScrollX(), caretRow * lineHeight, getScrollX() + getWidth(), (caretRow + 1) * lineHeight, paint);
		}
		int last = Math.min(d_2 - 1, (getScrollY() + getHeight()) / lineHeight);
		for (int row = getScrollY() / lineHeight; row <= last; row++) {
			int y = row * lineHeight;
			for (int i = a.getRowOffset(row), end = rowEnd(row), col = 0, width; i < end; i++, col += width) {
				char ch = a.charAt(i);
				width = ch == '\t' ? tabSpaces - col % tabSpaces : 1;
				float x = PAD + col * charWidth;
				if (p() && i >= r() && i < selectionEnd()) {
					paint.setColor(0xFFB4D0FF);
					canvas.drawRect(x, y, x + width * charWidth, y + lineHeight, paint);
				}
				paint.setColor(COLORS[i < spans.length ? spans[i] : 0]);
				if (ch != '\t')
					canvas.drawText(String.valueOf(ch), x, y - ascent, paint);
			}
		}
		paint.setColor(Color.BLACK);
		float x = PAD + column(caretRow, caret) * charWidth;
		canvas.drawRect(x, caretRow * lineHeight, x + 2, (caretRow + 1) * lineHeight, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		navigation.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			requestFocus();
			if (!h)
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
		}
		return true;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo info) {
		info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				type(text.toString());
				return true;
			}

			@Override
			public boolean deleteSurroundingText(int before, int after) {
				int start = Math.max(0, caret - before);
				if (editable)
					replace(start, Math.min(a.g(), caret + after) - start, "");
				return true;
			}
		};
	}

	private void type(String text) {
		if (!editable)
			return;
		if (autoIndent && text.equals("\n")) {
			int i = r(), j;
			while (i > 0 && a.charAt(i - 1) != '\n')
				i--;
			for (j = i; j < r() && (a.charAt(j) == ' ' || a.charAt(j) == '\t'); j++)
				;
			text += new String(a.a(i, j - 1));
		}
		a(text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int row = a.e(caret);
		float x = PAD + column(row, caret) * charWidth;
		if (event.isCtrlPressed() && (keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_Y)) {
			int at = !editable ? -1 : keyCode == KeyEvent.KEYCODE_Z ? a.undo() : a.redo();
			if (at >= 0) {
				selecting = false;
				caret = at;
				edited = true;
				updateLayout();
				showCaret();
			}
			return true;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				c(caret - 1);
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				c(caret + 1);
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				c(offsetAt(x, (row - 1) * lineHeight));
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				c(offsetAt(x, (row + 1) * lineHeight));
				return true;
			case KeyEvent.KEYCODE_DEL:
				if (p())
					type("");
				else if (editable && caret > 0)
					replace(caret - 1, 1, "");
				return true;
			case KeyEvent.KEYCODE_FORWARD_DEL:
				if (p())
					type("");
				else if (editable && caret < a.g())
					replace(caret, 1, "");
				return true;
		}
		int ch = event.getUnicodeChar();
		if (ch == 0 || event.isCtrlPressed())
			return super.onKeyDown(keyCode, event);
		type(String.valueOf((char) ch));
		return true;
	}
}
