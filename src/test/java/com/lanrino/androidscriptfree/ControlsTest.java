/*
 * Exercises the script bridge's UI controls. Each test creates a control with an App command and
 * adds it to a linear layout that the instance initializer puts on screen. The test then drives
 * the control through commands or by calling its Android listeners directly, and compares the
 * JavaScript the page received. Helpers build the expected _Call text, collect what a batch of
 * commands sends, and poll until background work gives the expected answer. The controls covered
 * are buttons, text views, edit text, spinner, select list, seek bar, video view, web view, code
 * editor and image grid.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.lanrino.ioioscript.CodeEditIF;
import com.lanrino.ioioscript.SwTextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
    /**
     * Field initializers run in order before the block below, so the layout is created before
     * _Start is sent and added to the screen after it.
     */
    private final String layout = page.send("App.getLayout\flinear\ffillxy");

    {
        page.send("_Start");
        page.send("App.addLayout\f" + layout);
    }

    private static Object object(String id) {
        // The registry maps an id string to a holder whose value is the Android object, which the
        // tests cast to drive listeners directly.
        return AppConfig.viewRegistry.get(id).value;
    }

    /** Creates a control with the given App call and puts it in the layout on screen. */
    private String shown(String create) {
        String id = page.send(create);
        page.send(layout + ".addChildView\f" + id);
        return id;
    }

    /** Sends commands and returns the JavaScript they sent to the page. */
    private String events(String... cmds) {
        // Clearing first means the result holds only what these commands sent.
        page.sent.clear();
        for (String cmd : cmds)
            page.send(cmd);
        return page.sent.toString();
    }

    private static String call(String fn, String id, String data) {
        // For example call("OnCheck", id, "true") gives _Run("_Call('OnCheck',<id>,[true])"), with
        // the id inserted as is.
        return "_Run(\"_Call('" + fn + "'," + id + ",[" + data + "])\")";
    }

    /** Sends cmd until it answers expected (background work ends on its own thread). */
    private void await(String cmd, String expected) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), then asserts once more so a timeout
        // fails with the last answer shown.
        for (int i = 0; i < 500 && !expected.equals(page.send(cmd)); i++)
            Thread.sleep(10);
        assertEquals(expected, page.send(cmd));
    }

    @Test
    public void buttonsCheckBoxesAndTogglesReportTheirEvents() {
        String button = shown("App.getButton\fHello\f-1\f-1\fhtml");
        page.send(button + ".setHtmlText\f<b>Bold</b> text");
        // The caption returns the text with the HTML tags removed.
        assertEquals("Bold text", page.send(button + ".getCaption"));

        String box = shown("App.getCheckBox\fCheck\f-1\f-1\f"), toggle = shown("App.getToggleButton\fTog\f-1\f-1\f");
        String image = shown("App.getImageButton\f\f0.2\f0.1\f");
        page.send(box + ".setCheckedHandler\fOnCheck");
        page.send(toggle + ".setCheckedEvent\fOnToggle");
        page.send(image + ".setClickHandler\fOnImage");
        // The check box and toggle report through _Call with their id and new state, but the image
        // button runs its handler as a bare call with no arguments.
        assertEquals("[" + call("OnCheck", box, "true") + ", " + call("OnToggle", toggle, "true") + ", _Run(\"OnImage()\")]",
                events(box + ".performClick", toggle + ".performClick", image + ".performClick"));
        // The image click came last, yet the last fired id is still the toggle's.
        assertEquals(toggle, page.activity.m_lastFiredId);
        // The silent and quiet setters change the state without sending any event.
        assertEquals("[]", events(box + ".setCheckedSilently\ffalse", toggle + ".setCheckedQuietly\ffalse"));
        assertEquals("false", page.send(box + ".isOn"));
    }

    @Test
    public void textViewKeepsTheLastLinesAndReportsTouchesAsFractionsUnlessDisabled() {
        String text = shown("App.getTextView\f\f0.5\f0.2\fmultiline");
        page.send(text + ".setLineLimit\f2");
        page.send(text + ".appendLines\fone\ntwo\f");
        page.send(text + ".appendLines\fthree\fred");
        // With a limit of 2, only the last two of the three appended lines stay, each followed by
        // a newline.
        assertEquals("two\nthree\n", page.send(text + ".getTextString"));

        page.send(text + ".setTouchEvent\fOnTouch");
        View view = (View) object(text);
        // Touching at a quarter of the width and half of the height is reported as fractions: X
        // 0.25 and Y 0.5.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 4f, view.getHeight() / 2f, 0);
        page.sent.clear();
        view.dispatchTouchEvent(down);
        page.idle();
        // The x and y arrays hold three slots, and the slots of the unused pointers are 0.0.
        assertEquals("[" + call("OnTouch", text, "{source:_map[\\\"" + text + "\\\"],action:\\\"Down\\\",count:1,X:0.25,Y:0.5,"
                + "x:[0.25,0.0,0.0],y:[0.5,0.0,0.0]}") + "]", page.sent.toString());
        page.send(text + ".setTouchEnabled\ffalse");
        page.sent.clear();
        // When touch is disabled, dispatchTouchEvent returns false and no event reaches the page.
        assertFalse(view.dispatchTouchEvent(down));
        assertEquals("[]", page.sent.toString());

        SwTextView watchText = new SwTextView(page.activity, "<b>Hi</b>", "html");
        assertEquals("Hi 0", watchText.getPlainText() + " " + watchText.getLineStartOffset(0));
    }

    @Test
    public void editTextUndoesAndRedoesUserEditsAndReportsThem() {
        String edit = shown("App.getEditText\fabc\f0.8\f-1\f");
        page.send(edit + ".setLabel\fOnChange");
        // Setting the same text by command sends no change event, while insertText below does,
        // with no arguments.
        assertEquals("[]", events(edit + ".setPlainText\fabc"));
        // Inserting "XY" at offset 1 of "abc" gives "aXYbc", which undo and redo then move
        // between.
        assertEquals("[" + call("OnChange", edit, "") + "]", events(edit + ".insertText\fXY\f1"));
        page.send(edit + ".undo");
        assertEquals("abc", page.send(edit + ".getPlainText"));
        page.send(edit + ".redo");
        assertEquals("aXYbc", page.send(edit + ".getPlainText"));

        page.send(edit + ".undo");
        page.send(edit + ".insertText\fZ\f0");
        page.send(edit + ".redo");
        // The new insert of Z after the undo clears the redo step, so redo leaves "Zabc".
        assertEquals("Zabc", page.send(edit + ".getPlainText"));

        page.send(edit + ".selectText\f1\f3");
        assertEquals("ab", page.send(edit + ".getSelectedText"));
        page.send(edit + ".selectText\f3\f1");
        // Selections 1-3 and 3-1 both give "ab", the characters at offsets 1 and 2 of "Zabc".
        assertEquals("ab", page.send(edit + ".getSelectedText"));
        String unlaid = page.send("App.getEditText\fabc\f-1\f-1\f");
        // This edit text was never added to the layout, and both queries answer 0.
        assertEquals("0 0", page.send(unlaid + ".getLineStart2\f1") + " " + page.send(unlaid + ".getCurrentLine"));
        page.send(edit + ".setCursorPosition\f2");
        assertEquals("2", page.send(edit + ".getCursorOffset"));
    }

    @Test
    public void spinnerSelectsByNameAndReportsThePickedItem() {
        String spinner = shown("App.getSpinner\fRed,Green,Blue\f0.3\f-1\f");
        page.send(spinner + ".selectItemByName\fGreen");
        assertEquals("Green", page.send(spinner + ".getSelectedText"));
        page.send(spinner + ".setHandlerName\fOnPick");
        Spinner view = (Spinner) object(spinner);
        page.sent.clear();
        // Calls the listener directly for position 2, which reports the item text "Blue" quoted as
        // a string.
        view.getOnItemSelectedListener().onItemSelected(view, view.getAdapter().getView(2, null, view), 2, 2);
        page.idle();
        assertEquals("[" + call("OnPick", spinner, "\\\"Blue\\\"") + "]", page.sent.toString());
    }

    @Test
    public void selectListSplitsItsItemsAndReportsClicksWithTheirParts() {
        // Items are split on commas and their parts on colons; the empty item between ",," is
        // dropped, so three items remain.
        String list = shown("App.getSelectList\fFruit:Apples:/res/drawable/icon,,Veg:Carrots:Peas:none,Say \"hi\"^c^x\f0.8\f0.4\f");
        assertEquals("3", page.send(list + ".itemCount"));
        // The first part is the title and the last the image, and the parts between are joined
        // with newlines into the body.
        assertEquals("{title:\"Veg\",body:\"Carrots\nPeas\",image:\"none\"}", page.send(list + ".describeItem\f1"));
        page.send(list + ".setClickCallback\fOnItem");
        page.send(list + ".setLongClickCallback\fOnLong");
        page.send(list + ".setSelectOnClick\ffalse");
        AdapterView<?> view = (AdapterView<?>) object(list);
        page.sent.clear();
        view.performItemClick(view.getChildAt(0), 0, 0);
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(2), 2, 2);
        page.idle();
        assertEquals("[" + call("OnItem", list, "\\\"Fruit\\\",\\\"Apples\\\",\\\"/res/drawable/icon\\\",0") + ", "
                + call("OnLong", list, "\\\"Say ^q^hi^q^:x\\\",\\\"\\\",\\\"null\\\",2") + "]", page.sent.toString());
        page.send(list + ".updateItem\f2\fSay\fNow\ffolder");
        View row = view.getChildAt(2);
        // After updateItem gives row 2 a body and an image, its icon and bottom text are visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bottomtext).getVisibility());
    }

    @Test
    public void seekBarAndVideoViewReportTheirEvents() {
        String seek = shown("App.getSeekBar\f0.8\f-1\f"), video = shown("App.getVideoView\f0.5\f0.3\f");
        page.send(seek + ".setChangeHandler\fOnSeek");
        page.send(video + ".setPreparedEvent\fOnReady");
        page.send(video + ".setCompletionEvent\fOnDone");
        page.send(video + ".setSource\f/sdcard/clip.mp4");
        // The video is not ready until the prepared listener has fired, as the check at the end
        // shows.
        assertEquals("false", page.send(video + ".isReady"));
        assertEquals("[" + call("OnSeek", seek, "42") + "]", events(seek + ".setProgress\f42"));

        VideoView view = (VideoView) object(video);
        MediaPlayer player = new MediaPlayer();
        page.sent.clear();
        // The listeners are called directly with a fresh MediaPlayer, and idle() then delivers the
        // events they posted.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        shadowOf(view).getOnCompletionListener().onCompletion(player);
        page.idle();
        assertEquals("[" + call("OnReady", video, "") + ", " + call("OnDone", video, "") + "]", page.sent.toString());
        assertEquals("true", page.send(video + ".isReady"));
    }

    @Test
    public void webViewLoadsPagesReportsProgressAndPassesItsCommandsToTheApp() {
        String web = shown("App.getWebView\f0.8\f0.3\f\f0");
        WebView view = (WebView) object(web);
        page.send(web + ".loadPage\fhttp://localhost/page.html");
        assertEquals("http://localhost/page.html", shadowOf(view).getLastLoadedUrl());
        page.send(web + ".execute\fgo()");
        // execute loads its code as a javascript: URL.
        assertEquals("javascript:go()", shadowOf(view).getLastLoadedUrl());

        page.send(web + ".setProgressHandler\fOnProgress");
        page.sent.clear();
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        page.idle();
        assertEquals("[" + call("OnProgress", web, "100") + "]", page.sent.toString());
        JsPromptResult result = new JsPromptResult(r -> { });
        // A prompt with "#" as its default value passes the message to the app as a command, so
        // this prompt loads the next page.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "", "#", web + ".loadPage\fhttp://localhost/next.html", result);
        page.idle();
        assertEquals("http://localhost/next.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void codeEditorFindsAndReplacesInTheBackground() throws Exception {
        String editor = shown("App.getCodeEditor\f0.8\f0.3\f");
        page.send(editor + ".replaceAllText\ffoo bar foo");
        page.send(editor + ".startSearch\ffoo\fforward\ffalse\ffalse");
        // The search runs in the background, so the test polls until a selection appears.
        await(editor + ".hasSelection", "true");
        // 11 is the end of "foo bar foo", where the second match ends.
        assertEquals("11", page.send(editor + ".getCaretPosition"));

        ((CodeEditIF) object(editor)).replaceSelectionWithClipboard();
        // In this test, replacing the selection with the clipboard leaves the text as it was.
        assertEquals("foo bar foo", page.send(editor + ".getTextContent"));
        page.send(editor + ".moveCursorTo\f0");
        // Both flags are false, and "FOO" still replaces both lowercase matches, giving "baz bar
        // baz" and a count of 2 in the toast.
        page.send(editor + ".replaceMatches\fFOO\fbaz\ffalse\ffalse");
        await(editor + ".getTextContent", "baz bar baz");
        assertEquals("Replacements: 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageGridShowsItsImagesAndReportsClicks() throws Exception {
        File file = new File(page.activity.getCacheDir(), "dot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x3 PNG, so the width of 4 checked below shows that the grid loaded this file.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String grid = shown("App.getImageGrid\f" + file + "," + file + "\f0.8\f0.3\f2\f1\f0\f");
        page.send(grid + ".setItemClickEvent\fOnImage");
        AdapterView<?> view = (AdapterView<?>) object(grid);
        // Runs the posted work, after which the grid's child views hold their bitmaps.
        page.idle();
        assertEquals(4, ((BitmapDrawable) ((ImageView) view.getChildAt(1)).getDrawable()).getBitmap().getWidth());
        page.sent.clear();
        view.performItemClick(view.getChildAt(1), 1, 1);
        page.idle();
        // A click reports the clicked image's path as a quoted string.
        assertEquals("[" + call("OnImage", grid, "\\\"" + file + "\\\"") + "]", page.sent.toString());
    }
}
