package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.ExtensionUtils;
import unnamed.FileUtils;
import unnamed.HtmlImageGetter;
import unnamed.NoOpTagHandler;
import unnamed.SafeLinkMovementMethod;

/**
 * TextView interface.
 */
public class TextViewIF extends TextView implements
    android.view.View.OnLongClickListener, IBase
{
    /**
     * Constructs a new TextViewIF object.
     *
     * @param aContext The current context.
     * @param aText the Text for the TextView
     * @param aOptions Comma separated list of options.
     */
    public TextViewIF(Context aContext, String aText, String aOptions)
    {
        super(aContext);
        mContext = aContext;

        // Set options
        mOptions = aOptions.toLowerCase();
        // Options are matched as substrings of one lower-cased string, so any option name
        // contained in another also matches (for example "bold" inside a longer word).
        if (mOptions.indexOf("link") >= 0)
        {
            setMovementMethod(new SafeLinkMovementMethod());
            // Links force multiline by appending to the option string, which the multiline check
            // further down reads; this must stay before that check.
            mOptions += "multiline";
            // Link views pass touches to the base class so the movement method receives them,
            // which also skips the long-click listener below.
            mPassTouches = true;
        }

        // Set default style
        if (AppConfig.theme.textColor > -1)
            this.setTextColor((int)AppConfig.theme.textColor);
        // Default layout is applied before the gravity and font options, so those options override
        // whatever it sets.
        IOIOScript.setLinearLayout(this, mOptions);

        // Get gravity
        if (mOptions.indexOf("left") >= 0)
            setGravity(Gravity.LEFT);
        else if (mOptions.indexOf("right") >= 0)
            setGravity(Gravity.RIGHT);
        else
            setGravity(Gravity.CENTER_HORIZONTAL);

        // Get mono font
        if (mOptions.indexOf("monospace") >= 0)
        {
            setTypeface(Typeface.MONOSPACE);
            // Monospace text scrolls horizontally instead of wrapping.
            setHorizontallyScrolling(true);
        }

        // Get multi line
        if (mOptions.indexOf("multiline") == -1)
        {
            setSingleLine(true);
            mSingleLine = true;
        }

        // Get bold
        if (mOptions.indexOf("bold") >= 0)
            this.setTypeface(null, Typeface.BOLD);

        // Apply lego style
        if (mOptions.indexOf("lego") >= 0)
        {
            // Set background and text color
            setBackgroundDrawable(getResources().getDrawable(R.drawable.lego_textbox));
            this.setTextColor(Color.DKGRAY);
        }

        // Get touch pass through
        if (mOptions.indexOf("touchthrough") >= 0)
            mPassTouches = true;

        // Get icons using enhanced font and translate the text
        String text = aText;
        // With this option, icon codes in the text are converted after the font loads; if the font
        // fails to load, the converted text still shows in the current typeface.
        if (mOptions.indexOf("fontawesome") >= 0)
        {
            mTypeface = FileUtils
                .loadTypeface(
                    aContext,
                    "/android_asset/fonts/fontawesome-webfont.ttf",
                    IOIOScript.mainDir);
            if (mTypeface != null)
                setTypeface(mTypeface);

            text = FileUtils.convertIconCodes(aContext, aText);
        }

        // Get auto scale
        if (mOptions.indexOf("autoscale") >= 0)
            mAutoScale = true;

        // If touchthrough is enabled, disable long click
        if (mPassTouches == false)
        {
            // Long click is only registered when touches are not passed through, so pass-through
            // views never raise the long-click event.
            setOnLongClickListener(this);
        }

        // Create HTML image getter
        mImageGetter = new HtmlImageGetter(aContext, getPaint(), IOIOScript.mainDir);

        // Set text, supporting HTML?
        if (mOptions.indexOf("html") >= 0)
            setText(Html.fromHtml(text, mImageGetter, mTagHandler));
        else
            setText(text);
    }

    /**
     * @see com.lanrino.ioioscript.IBase#SetId(String)
     */
    @Override
    public void SetId(String aId)
    {
        mId = aId;
    }

    /**
     * onLayout override. Invoked when something changes on the view
     * layout.
     *
     * @param aChanged if view size or position has changed
     * @param aLeft coordinate for left side of the view
     * @param aTop coordinate for top side of the view
     * @param aRight coordinate for right side of the view
     * @param aBottom coordinate for bottom side of the view
     */
    @Override
    protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom)
    {
        // Refit only on a size change or after text or size edits set mNeedsMeasure, so a layout
        // pass with nothing changed costs no measuring.
        if (mAutoScale && (aChanged || mNeedsMeasure))
        {
            // Limits exclude compound padding, so text is fitted to the content area only.
            int heightLimit = aBottom - aTop - getCompoundPaddingBottom() - getCompoundPaddingTop();
            int widthLimit = aRight - aLeft - getCompoundPaddingLeft() - getCompoundPaddingRight();
            resizeText(widthLimit, heightLimit);
        }
        // The size is set before the base layout runs so this pass already uses it.
        super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
    }

    /**
     * Raises the long click event, if one is set.
     */
    @Override
    public boolean onLongClick(View aView)
    {
        if (mLongClickEvent != null)
        {
            // Backslash-escaped quotes, so the payload can sit inside a quoted script string when
            // callJs runs it.
            String data = "{source:_map[\\\"" + mId + "\\\"]}";
            ((IOIOScript)mContext).callJs(mId, mLongClickEvent, data);
            mLongPressed = true;
        }

        // Always consumes the long click, even with no event set.
        return true;
    }

    /**
     * onSizeChanged override. Invoked the size of this view has changed.
     *
     * @param aWidth Current width of this view.
     * @param aHeight Current height of this view.
     * @param aOldWidth Old width of this view.
     * @param aOldHeight Old height of this view.
     */
    @Override
    protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight)
    {
        super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
        // Flags an autoscale refit for the next layout.
        mNeedsMeasure = true;
    }

    /**
     * onTextChanged override. Invoked when the text has changed.
     *
     * @param aText the new text
     * @param aStart start of replacement in aText
     * @param aBefore length of replaced text in old text
     * @param aAfter length of replacement text in new text
     */
    @Override
    protected void onTextChanged(CharSequence aText, int aStart, int aBefore, int aAfter)
    {
        super.onTextChanged(aText, aStart, aBefore, aAfter);
        // Any text change, including the one made by the constructor, schedules a refit.
        mNeedsMeasure = true;
    }

    /**
     * onTouchEvent override.
     *
     * @param aEvent The touch event data.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent aEvent)
    {
        boolean result = true;

        // If touchthrough is enabled, pass event onto base
        if (mPassTouches)
        {
            // Pass-through views use the base TextView handling and its return value, so links
            // still work.
            result = super.onTouchEvent(aEvent);
        }
        else
        {
            // Enabled?
            if (!mTouchEnabled || getVisibility() == View.INVISIBLE
                || getVisibility() == View.GONE)
            {
                // Returns false while disabled or hidden so the touch goes to views behind; clears
                // any pending long press.
                result = false;
                mLongPressed = false;
            }
            else
            {
                // Touch data is only built when at least one touch event name is set.
                if (mTouchEvent != null || mUpEvent != null || mMoveEvent != null
                    || mDownEvent != null)
                {
                    String eventName = null;
                    String action = "";

                    // Other actions such as cancel or extra-pointer down leave action empty, so
                    // nothing is sent for them.
                    switch (aEvent.getAction())
                    {
                    case MotionEvent.ACTION_DOWN:
                        eventName = mDownEvent;
                        action = "Down";
                        break;

                        // Up?
                    case MotionEvent.ACTION_UP:
                        eventName = mUpEvent;
                        action = "Up";
                        break;

                        // Move?
                    case MotionEvent.ACTION_MOVE:
                        eventName = mMoveEvent;
                        action = "Move";
                        break;
                    }

                    // Get coordinates as percentage of width and height
                    float x0 = ExtensionUtils.getPointerX(aEvent, 0)
                        / getWidth();
                    // Coordinates are fractions of the view size: a touch at x=150 on a 300 px
                    // wide view gives 0.5.
                    float y0 = ExtensionUtils.getPointerY(aEvent, 0)
                        / getHeight();
                    float x1 = ExtensionUtils.getPointerX(aEvent, 1)
                        / getWidth();
                    float y1 = ExtensionUtils.getPointerY(aEvent, 1)
                        / getHeight();
                    float x2 = ExtensionUtils.getPointerX(aEvent, 2)
                        / getWidth();
                    float y2 = ExtensionUtils.getPointerY(aEvent, 2)
                        / getHeight();

                    int count = ExtensionUtils.getPointerCount(aEvent);

                    // x = array of x
                    // y = array of y
                    // X = x of first pointer
                    // Y = y of first pointer
                    String data = "";
                    // A general touch event replaces the per-action events for down, up and move.
                    if (mTouchEvent != null)
                        eventName = mTouchEvent;

                    // Ignore next up event
                    if (mLongPressed && eventName == mUpEvent)
                    {
                        eventName = null;
                        mLongPressed = false;
                    }

                    if (eventName != null && action.length() > 0)
                    {

                        // X and Y repeat the first pointer; the x and y arrays always hold three
                        // pointers, whatever the count.
                        data = "{source:_map[\\\"" + mId + "\\\"],action:\\\"" + action
                            + "\\\",count:" + count + ",X:" + x0 + ",Y:" + y0
                            + ",x:[" + x0 + "," + x1 + "," + x2 + "],y:[" + y0 + ","
                            + y1 + "," + y2 + "]}";
                        ((IOIOScript) mContext).callJs(mId, eventName, data);
                    }
                }
            }
        }

        return result;
    }

    private float fitTextSize(int aWidth, int aHeight, CharSequence aText)
    {
        // Measures on a copy of the paint so trial sizes do not change the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float textSize = paint.getTextSize();
        Rect textRect = measureText(aText, paint, aWidth, textSize);

        // Shrinks in 2 px steps, clamped to mMinTextSize: from 20 px the tries are 18, 16 and so
        // on, stopping at the first size that fits or at the minimum.
        while ((textRect.width() > aWidth || textRect.height() > aHeight)
            && (textSize > mMinTextSize))
        {
            textSize = Math.max(textSize - 2, mMinTextSize);
            textRect = measureText(aText, paint, aWidth, textSize);
        }

        return textSize;
    }

    private Rect measureText(CharSequence aText, TextPaint aPaint, int aWidth, float aTextSize)
    {
        int textWidth = 0;
        int textHeight = 0;
        if (mSingleLine)
        {
            aPaint.setTextSize(aTextSize);
            Rect bounds = new Rect();
            aPaint.getTextBounds(aText.toString(), 0, aText.length(), bounds);
            // Glyph bounds can start left of or above the origin, so those offsets are added back;
            // only half of the top offset counts towards height.
            textWidth = bounds.width() + Math.abs(bounds.left);
            textHeight = bounds.height() + Math.abs(bounds.top / 2);
        }
        else
        {
            aPaint.setTextSize(aTextSize);
            // Multiline height comes from a layout wrapped at the full width, so the returned
            // width is always aWidth and only the height limit makes the text shrink.
            StaticLayout textLayout = new StaticLayout(
                aText,
                aPaint,
                aWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                true);
            textWidth = textLayout.getWidth();
            textHeight = textLayout.getHeight();
        }
        return new Rect(0, 0, textWidth, textHeight);
    }

    private void resizeText(int aWidth, int aHeight)
    {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text
        if (text == null || text.length() == 0 || aWidth == 0 || aHeight == 0)
        {
            // Skips fitting when the view has no size yet or no text, which leaves mNeedsMeasure
            // set so a later layout tries again.
            return;
        }

        float maxTextSize = fitTextSize(aWidth, aHeight, text);

        // Size is in raw pixels because fitTextSize measures in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        mNeedsMeasure = false;
    }

    /**
     * Sets the text size in the given unit and requests a new measure.
     */
    public final void scheduleEvent(float aSize, String aUnit)
    {
        ((IOIOScript) mContext).measureTextSize(this, aSize, aUnit);
        // Any explicit size change is fitted again on the next layout when autoscale is on.
        mNeedsMeasure = true;
    }

    /**
     * Sets the text, translating icon codes when the font awesome option is set.
     */
    public final void setIconText(String data)
    {
        String text = data;
        if (mOptions.indexOf("fontawesome") >= 0)
            text = FileUtils.convertIconCodes(mContext, data);
        IOIOScript.setText(this, text);
    }

    /**
     * Appends lines as HTML, optionally colored, keeping at most the line limit.
     */
    public final void appendLines(String data, String aOptions)
    {
        String options = aOptions.toLowerCase();

        // "clear" empties the buffer before this call's lines are added.
        if (options.indexOf("clear") >= 0)
            mLines.clear();

        // Each newline-separated piece becomes its own line; the first matching colour option
        // applies to all of them.
        String[] tokens = data.split("\n");
        for (int i = 0; i < tokens.length; i++)
        {
            if (options.indexOf("red") >= 0)
                mLines.add("<font face='Arial' color='#dd2222'>" + tokens[i] + "</font><br>");
            else if (options.indexOf("green") >= 0)
                mLines.add("<font face='Arial' color='#009900'>" + tokens[i] + "</font><br>");
            else if (options.indexOf("blue") >= 0)
                mLines.add("<font face='Arial' color='#5055ff'>" + tokens[i] + "</font><br>");
            else
                mLines.add(tokens[i] + "<br>");

            // With no limit set, the limit becomes the number of lines that fit the current
            // height. It is only taken once and then kept.
            if (mMaxLines == 0)
            {
                mMaxLines = getVisibleLines();
            }

            // Only one line is dropped per added line, so when the limit shrinks the buffer is
            // trimmed gradually.
            if (mLines.size() > mMaxLines)
            {
                mLines.remove(0);
            }
        }

        StringBuilder builder = new StringBuilder();
        for (Object s : mLines)
        {
            builder.append(s);
        }

        // The whole buffer is rendered again as HTML on every call.
        setHtml(builder.toString());
    }

    public final void setTouchEnabled(boolean aEnabled)
    {
        mTouchEnabled = aEnabled;
    }

    public final int getLineTotal()
    {
        return getLineCount();
    }

    /**
     * Returns the top of the given line relative to the view height.
     */
    public final float getLineTop3(int aIndex)
    {
        float ret = 0;
        if (getLayout() != null)
            ret = ((float) getLayout().getLineTop(aIndex))
                / IOIOScript.viewHeight;
        return ret;
    }

    public final String getTextString()
    {
        return getText().toString();
    }

    public final int getLineStartOffset(int aIndex)
    {
        int s = 0;
        if (getLayout() != null)
            s = getLayout().getLineStart(aIndex);
        return s;
    }

    public final void setHtml(String aHtml)
    {
        String text = aHtml;
        if (mOptions.indexOf("fontawesome") >= 0)
            text = FileUtils.convertIconCodes(mContext, aHtml);
        setText(Html.fromHtml(text, mImageGetter, mTagHandler));
    }

    public final float queryValue(String aUnit)
    {
        return ((IOIOScript) mContext).getTextSize(this, aUnit);
    }

    public final int getVisibleLines()
    {
        // Integer division: 100 px height with 30 px lines gives 3. Returns 0 before the view has
        // a height.
        return getHeight() / getLineHeight();
    }

    public final void setLineLimit(int aLimit)
    {
        mMaxLines = aLimit;
    }

    public final void setTouchEvent(String aEvent)
    {
        mTouchEvent = aEvent;
    }

    public final void setUpEvent(String aEvent)
    {
        mUpEvent = aEvent;
    }

    public final void setMoveEvent(String aEvent)
    {
        mMoveEvent = aEvent;
    }

    public final void setDownEvent(String aEvent)
    {
        mDownEvent = aEvent;
    }

    public final void setLongClickEvent(String aEvent)
    {
        mLongClickEvent = aEvent;
    }

    public final void setEllipsizeMode(String aMode)
    {
        String mode = aMode.toLowerCase();
        // The first match wins in this order; an unmatched mode leaves the ellipsize setting
        // unchanged.
        if (mode.indexOf("start") >= 0)
            setEllipsize(TextUtils.TruncateAt.START);
        else if (mode.indexOf("marq") >= 0)
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        else if (mode.indexOf("middle") >= 0)
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
        else if (mode.indexOf("end") >= 0)
            setEllipsize(TextUtils.TruncateAt.END);
    }

    public final void setShadow(float aRadius, float aDx, float aDy, int aColor)
    {
        setShadowLayer(aRadius, aDx, aDy, aColor);
    }

    public final void setFontFile(String aFilepath)
    {
        mTypeface = FileUtils.loadTypeface(mContext, aFilepath, IOIOScript.mainDir);
        if (mTypeface != null)
            setTypeface(mTypeface);
    }

    // Constants
    private final float mMinTextSize = 0.1f;

    // Members
    private Context mContext;
    private String mId = null;
    private String mOptions = "";
    private String mTouchEvent = null;
    private String mUpEvent = null;
    private String mMoveEvent = null;
    private String mDownEvent = null;
    private String mLongClickEvent = null;
    private boolean mTouchEnabled = true;
    private boolean mPassTouches = false;
    private boolean mLongPressed = false;
    private boolean mSingleLine = false;
    private ArrayList mLines = new ArrayList();
    private int mMaxLines = 0;
    private Typeface mTypeface = null;
    private boolean mAutoScale = false;
    private boolean mNeedsMeasure = false;

    // Tag handler for HTML text.
    private NoOpTagHandler mTagHandler = new NoOpTagHandler();

    // Image getter for HTML text.
    private HtmlImageGetter mImageGetter;
}
