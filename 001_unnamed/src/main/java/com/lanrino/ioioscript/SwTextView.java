/*
 * Text label set up from a lowercased option string: alignment, a monospace or icon font, a themed
 * background and HTML rendering with inline images. With the "fontawesome" option, icon codes in
 * the text are converted in the constructor, in setLabelText and in setHtmlText. The remaining
 * methods read line positions and counts from the current layout.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import unnamed.FileUtils;
import unnamed.HtmlImageGetter;
import unnamed.NoOpTagHandler;

public class SwTextView extends TextView {
	
	private String options;
	private Context context;
	
	private HtmlImageGetter imageGetter;
	private NoOpTagHandler tagHandler = new NoOpTagHandler();
	
	private Typeface typeface;
	
	public SwTextView(Context context, String text, String options) {
		super(context);
		
		this.context = context;
		this.options = options.toLowerCase();
		
		this.setText(text);
		
		IOIOScript.setLinearLayout(this, this.options);
		
		// "left" is tested before "right", so an option string with both aligns left; with neither
		// the text is centred.
		if (this.options.indexOf("left") >= 0) {
			setGravity(Gravity.LEFT);
		}
		else {
			if (this.options.indexOf("right") >= 0) {
				setGravity(Gravity.RIGHT);
			}
			else {
				setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
		
		if (this.options.indexOf("monospace") >= 0) {
			this.setTypeface(Typeface.MONOSPACE);
		}
		
		if (this.options.indexOf("lego") >= 0) {
			this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lego_textbox));
			this.setTextColor(Color.DKGRAY);
		}
		
		if (this.options.indexOf("fontawesome") >= 0) {
			typeface = FileUtils.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.mainDir);
			if (typeface != null) {
				setTypeface(typeface);
			}
			// The converted text is what the final setText below shows.
			text = FileUtils.convertIconCodes(context, text);
		}
		this.setTextColor(Color.WHITE);
		// setTextSize(float) takes scaled pixels, so this is 8 sp.
		this.setTextSize(8);
		
		imageGetter = new HtmlImageGetter(context, this.getPaint(), IOIOScript.mainDir);
		
		if (this.options.indexOf("html") >= 0) {
			this.setText(Html.fromHtml(text, imageGetter, tagHandler));
		}
		else {
			this.setText(text);
		}
	}
	
	public final void setFontPath(String path) {
		typeface = FileUtils.loadTypeface(context, path, IOIOScript.mainDir);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

    public final void setLabelText(String text) {
        if (options.indexOf("fontawesome") >= 0) {
            text = FileUtils.convertIconCodes(context, text);
        }

        setText(text);
    }
	
	public final void setHtmlText(String text) {
		if (options.indexOf("fontawesome") >= 0) {
			text = FileUtils.convertIconCodes(context, text);
		}
		this.setText(Html.fromHtml(text, imageGetter, tagHandler));
	}
	
	public final void setScaledTextSize(float factor) {
		float normalSize = 2;
		// The size in raw pixels is 2 × factor, e.g. factor 9 gives 18 px, whatever the screen
		// density.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize * factor);
	}
	
	public final int countLines() {
		return getLineCount();
	}
	
	public final int getLineStartOffset(int lineIndex) {
		int offset = 0;
		// Before the first layout getLayout() is null and 0 is returned; getLineTopY behaves the
		// same way.
		if (this.getLayout() != null) {
			offset = this.getLayout().getLineStart(lineIndex);
		}
		return offset;
	}
	
	public final String getPlainText() {
		// The text is a Spanned after HTML was set, so it is turned into a String.
		return this.getText().toString();
	}
	
	public final int getVisibleLineCount() {
		// Integer division counts only whole lines: height 100 with line height 30 gives 3, and
		// the result is 0 before layout.
		return this.getHeight() / this.getLineHeight();
	}
	
	public final float getLineTopY(int lineIndex) {
		float y = 0;
		if (this.getLayout() != null) {
			y = this.getLayout().getLineTop(lineIndex);
		}
		return y;
	}
}
