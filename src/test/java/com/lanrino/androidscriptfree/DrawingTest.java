/*
 * Robolectric tests for the app's image controls, its gfx batch interface and its GL views. Source
 * images are solid-colour PNGs written to the app's files directory, and controls are made and
 * driven through ScriptPage commands. Positions and sizes are fractions of the image, so on the
 * 100x100 image a fraction of 0.3 is pixel 30. Most tests fetch a control's Bitmap once and read
 * pixels from it after later commands, so they depend on drawing happening in that same Bitmap.
 * The async and GL tests also read static state on IOIOScript, GLViewIF and
 * AppConfig.viewRegistry.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.plugins.FastCanvasMessage;
import com.lanrino.ioioscript.GLViewIF;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.JsObject;
import com.lanrino.ioioscript.ImageViewIF;
import com.lanrino.ioioscript.SwImageView;
import com.lanrino.ioioscript.WebGLViewIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    /**
     * Separates the fields inside one gfx command, as distinct from the form feeds that separate
     * commands in a batch.
     */
    private static final String F = "\uFFFD";

    /**
     * PNG is lossless, so the quality of 100 has no effect and every pixel decodes back to the
     * given colour.
     */
    private static String png(ScriptPage page, String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(page.activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static ScriptPage started() {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        return page;
    }

    /** A 100x100 white image control shown in the app's layout. */
    private static String image(ScriptPage page) throws Exception {
        // The image is put in a layout added to the app so that it sits in the activity's view
        // tree, where the touch and frame helpers reach it.
        String img = page.send("App.getImageView\f" + png(page, "white.png", 100, 100, Color.WHITE) + "\f-1\f-1\fpx\f0\f0");
        String lay = page.send("App.getLayout\flinear\f");
        page.send(lay + ".addChildToScript\f" + img);
        page.send("App.addLayout\f" + lay);
        return img;
    }

    private static ImageViewIF view(String id) {
        // The registry maps each id to an entry whose value is the control object.
        return (ImageViewIF) AppConfig.viewRegistry.get(id).value;
    }

    private static Bitmap bitmap(String id) {
        return ((BitmapDrawable) view(id).getDrawable()).getBitmap();
    }

    /** One gfx command as the page writes it: op, text argument, six numbers. */
    private static String cmd(char op, String arg, Object... n) {
        // Always writes exactly six numeric slots and leaves missing ones empty, so cmd('p', "",
        // 0.9, 0.9) gives op, empty arg, 0.9, 0.9 and four empty slots: eight fields joined by
        // seven F separators.
        StringBuilder s = new StringBuilder().append(op).append(F).append(arg);
        for (int i = 0; i < 6; i++)
            s.append(F).append(i < n.length ? n[i] : "");
        return s.toString();
    }

    /** The screen draws a frame of the activity's window. */
    private static void frame(ScriptPage page) {
        View root = page.activity.getWindow().getDecorView();
        // Draws the whole window into a scratch bitmap the size of the decor view; the gfx test
        // uses this to mark that a frame has been drawn.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View v, int action, float x, float y) {
        // Uses one timestamp as both the down time and the event time, with meta state 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void imageControlLoadsAFileDrawsIntoItsBitmapAndSavesIt() throws Exception {
        ScriptPage page = started();
        String img = image(page);
        Bitmap b = bitmap(img);
        assertEquals(100, b.getWidth());
        assertEquals(Color.WHITE, b.getPixel(50, 50));

        page.send(img + ".setColor\f" + Color.RED);
        // On 100 pixels the rect covers 10 to 30, so (20,20) turns red.
        page.send(img + ".drawRect\f0.1\f0.1\f0.3\f0.3");
        // The circle has centre (75,25) and radius 10; (75,25) is inside it and (60,25), 15 pixels
        // from the centre, stays white.
        page.send(img + ".drawCircle\f0.75\f0.25\f0.1");
        page.send(img + ".setPaintStyle\fline");
        page.send(img + ".setStrokeWidth\f4");
        // In line style, a full 360-degree arc is drawn in the box from 50 to 90, so its top edge
        // crosses (70,50) while its centre (70,70) stays white.
        page.send(img + ".drawArc\f0.5\f0.5\f0.9\f0.9\f0\f360");
        page.send(img + ".setColor\f" + Color.BLUE);
        // The blue line runs across at y = 45, and the pixel set next lands at (5,90).
        page.send(img + ".drawLine\f0\f0.45\f1\f0.45");
        page.send(img + ".setPixel\f0.05\f0.9");
        page.send(img + ".setTextSize\f30\fpx");
        page.send(img + ".setPaintStyle\ffill");
        page.send(img + ".drawText\fW\f0.05\f0.85");
        assertEquals(Color.RED, b.getPixel(20, 20));
        assertEquals(Color.RED, b.getPixel(75, 25));
        assertEquals(Color.WHITE, b.getPixel(60, 25));
        assertEquals(Color.WHITE, b.getPixel(70, 70));
        assertEquals(Color.RED, b.getPixel(70, 50));
        assertEquals(Color.BLUE, b.getPixel(30, 45));
        assertEquals(Color.BLUE, b.getPixel(5, 90));
        // Counts non-white pixels in the box x 5 to 35, y 60 to 85, above the text baseline at y =
        // 85, to show that a glyph was drawn without depending on exact font pixels.
        int inked = 0;
        for (int x = 5; x < 35; x++)
            for (int y = 60; y < 85; y++)
                if (b.getPixel(x, y) != Color.WHITE) inked++;
        assertTrue("text drawn: " + inked, inked > 50);

        String out = page.activity.getFilesDir() + "/out.png";
        // Decoding the saved file must give a bitmap identical to the one in memory.
        page.send(img + ".saveImage\f" + out + "\f0");
        try (FileInputStream in = new FileInputStream(out)) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(b));
        }

        SwImageView sw = new SwImageView(page.activity, png(page, "red.png", 10, 10, Color.RED), -1, -1, "px", 0, 0);
        sw.drawRect(0, 0, 0.5f, 0.5f);
        // After the image is replaced with a blue one, the rect drawn over it leaves (2,2) white.
        sw.loadImage(png(page, "blue.png", 10, 10, Color.BLUE), null, -1, -1, 0, 0);
        sw.drawRect(0, 0, 0.5f, 0.5f);
        assertEquals(Color.WHITE, ((BitmapDrawable) sw.getDrawable()).getBitmap().getPixel(2, 2));
    }

    @Test
    public void imageSizeComesFromTheSourceAspectAndResizeScalesTheBitmap() throws Exception {
        ScriptPage page = started();
        String file = png(page, "wide.png", 200, 100, Color.GREEN);
        // The width is -1 and the height 50, so the base width comes from the 2:1 aspect (100),
        // while without "resize" the bitmap keeps its source width of 200.
        String kept = page.send("App.getImageView\f" + file + "\f-1\f50\fpx\f0\f0");
        assertEquals(100, view(kept).getBaseWidth());
        assertEquals(200, bitmap(kept).getWidth());
        String resized = page.send("App.getImageView\f" + file + "\f-1\f50\fpx,resize\f0\f0");
        assertEquals(100, bitmap(resized).getWidth());
        assertEquals(50, bitmap(resized).getHeight());
        // Adding "square" makes the width equal to the height of 50.
        String square = page.send("App.getImageView\f" + file + "\f-1\f50\fpx,square,resize\f0\f0");
        assertEquals(50, bitmap(square).getWidth());

        String jpg = page.activity.getFilesDir() + "/out.jpg";
        page.send(resized + ".saveImage\f" + jpg + "\f0");
        byte[] head = Files.readAllBytes(Paths.get(jpg));
        // Reads the first two bytes little-endian: 0xD8FF means bytes FF D8, the JPEG start
        // marker, so a ".jpg" path is saved as JPEG.
        assertEquals(0xD8FF, (head[1] & 0xFF) << 8 | head[0] & 0xFF);

        String img = image(page);
        // Half the view height gives the base height, and a translate of 0.5 on the 100-pixel
        // width moves the matrix by 50 pixels at scale 1.
        page.send(img + ".setImageSize\f-1\f0.5");
        page.send(img + ".translate\f0.5\f0");
        float[] m = new float[9];
        view(img).getImageMatrix().getValues(m);
        assertEquals(1, m[Matrix.MSCALE_X], 1e-3);
        assertEquals(50, m[Matrix.MTRANS_X], 1e-3);
        assertEquals(IOIOScript.viewHeight / 2, view(img).getBaseHeight());
    }

    @Test
    public void drawImageScalesFromTheOtherAxisOrTheSourceSize() throws Exception {
        ScriptPage page = started();
        String dst = image(page);
        String src = page.send("App.getImageView\f" + png(page, "red.png", 10, 10, Color.RED) + "\f-1\f-1\fpx\f0\f0");
        // A width and height of -1 draw the 10x10 source at its own size, so it reaches (9,9) but
        // not (11,11).
        page.send(dst + ".drawBitmapTransformed\f" + src + "\f0\f0\f-1\f-1\f0\fsrc_over");
        Bitmap b = bitmap(dst);
        assertEquals(Color.RED, b.getPixel(9, 9));
        assertEquals(Color.WHITE, b.getPixel(11, 11));
        // A width of 0.3 (30 pixels) with height -1 scales the square source to 30x30 at 50,
        // covering up to 79.
        page.send(dst + ".drawBitmapTransformed\f" + src + "\f0.5\f0.5\f0.3\f-1\f0\fsrc_over");
        assertEquals(Color.RED, b.getPixel(79, 79));
        assertEquals(Color.WHITE, b.getPixel(81, 81));
        // The matrix translates by fractions 0.9 and 0.9, that is 90 pixels, so the 10-pixel
        // source fills 90 to 100.
        page.send(dst + ".drawBitmapMatrix\f" + src + "\f1,0,0.9,0,1,0.9,0,0,1");
        assertEquals(Color.RED, b.getPixel(95, 95));

        String wide = page.send("App.getImageView\f" + png(page, "wide.png", 200, 100, Color.WHITE) + "\f-1\f-1\fpx\f0\f0");
        // On the 200x100 image a height of 0.5 is 50 pixels, and the width follows the square
        // source to 50, so (49,49) is red and (51,10) is white.
        page.send(wide + ".drawBitmapTransformed\f" + src + "\f0\f0\f-1\f0.5\f0\fsrc_over");
        assertEquals(Color.RED, bitmap(wide).getPixel(49, 49));
        assertEquals(Color.WHITE, bitmap(wide).getPixel(51, 10));
    }

    @Test
    public void asyncLoadShowsTheImageOnTheMainThreadThenSendsTheLoadCallback() throws Exception {
        ScriptPage page = started();
        String img = image(page);
        String blue = png(page, "blue.png", 40, 20, Color.BLUE);
        // Four async loads of a missing file are started, then the test waits up to 500 x 10 ms =
        // 5 s for the pending count to reach zero.
        for (int n = 0; n < 4; n++)
            page.send(img + ".loadFromPath\f" + blue + ".missing\f-1\f-1\f0\f0\fasync");
        for (int i = 0; i < 500 && IOIOScript.pendingCount > 0; i++)
            Thread.sleep(10);
        page.send(img + ".setActionName\fimg_OnLoad");
        // Cleared so that only messages sent after the load callback name is set are compared.
        page.sent.clear();
        page.send(img + ".loadFromPath\f" + blue + "\f-1\f-1\f0\f0\fasync");
        for (int i = 0; i < 500 && IOIOScript.pendingCount > 0; i++)
            Thread.sleep(10);
        // Lets work posted to the main thread run, so the new bitmap and the callback are in place
        // before the asserts.
        page.idle();
        assertEquals(40, bitmap(img).getWidth());
        assertEquals(Color.BLUE, bitmap(img).getPixel(1, 1));
        assertEquals("[_Run(\"img_OnLoad(_map[\\\"" + img + "\\\"])\")]", page.sent.toString());
    }

    @Test
    public void touchesSendEventObjectsAndALongClickSwallowsItsUp() throws Exception {
        ScriptPage page = started();
        String img = image(page);
        page.send(img + ".setDownEvent\fimg_OnTouch");
        page.send(img + ".setUpEvent\fimg_OnTouch");
        page.send(img + ".setLongClickEvent\fimg_OnLong");
        ImageViewIF v = view(img);
        page.sent.clear();
        // Touching (50,25) on the 100x100 image reports X 0.5 and Y 0.25, and the x and y arrays
        // carry three slots with the unused ones at 0.
        touch(v, MotionEvent.ACTION_DOWN, 50, 25);
        touch(v, MotionEvent.ACTION_UP, 50, 25);
        page.idle();
        String down = "{source:_map[\\\"" + img + "\\\"],action:\\\"Down\\\",count:1,X:0.5,Y:0.25,x:[0.5,0.0,0.0],y:[0.25,0.0,0.0]}";
        assertEquals(2, page.sent.size());
        assertEquals("_Run(\"_Call('img_OnTouch'," + img + ",[" + down + "])\")", page.sent.get(0));
        assertTrue(page.sent.get(1), page.sent.get(1).contains("action:\\\"Up\\\""));

        page.sent.clear();
        // Idling between down and up lets the long click fire; afterwards only two messages exist,
        // the down and the long click, so the up sends nothing.
        touch(v, MotionEvent.ACTION_DOWN, 50, 25);
        page.idle();
        touch(v, MotionEvent.ACTION_UP, 50, 25);
        page.idle();
        assertEquals(2, page.sent.size());
        assertEquals("_Run(\"_Call('img_OnLong'," + img + ",[{source:_map[\\\"" + img + "\\\"]}])\")", page.sent.get(1));
    }

    @Test
    public void gfxBatchDrawsOnTheRegisteredImageAndWaitsForTheScreenAfterAnUpdate() throws Exception {
        ScriptPage page = started();
        String img = image(page);
        String src = page.send("App.getImageView\f" + png(page, "red.png", 10, 10, Color.RED) + "\f-1\f-1\fpx\f0\f0");
        JsObject gfx = page.activity.m_jsObject;
        Bitmap b = bitmap(img);
        // The rect over 0 to 0.5 leaves (10,10) green, and the image placed at 0.6,0 with size 0.1
        // spans pixels 60 to 70, so (65,5) is red.
        gfx.Batch(img, String.join("\f", cmd('o', "#0000ff"), cmd('n', "#00ff00"), cmd('r', "", 0, 0, 0.5, 0.5),
                cmd('p', "", 0.9, 0.9), cmd('i', src, 0.6, 0, 0.1, 0.1, 0, "SRC_OVER")), true);
        assertEquals(Color.GREEN, b.getPixel(10, 10));
        assertEquals(Color.BLUE, b.getPixel(70, 70));
        assertEquals(Color.GREEN, b.getPixel(90, 90));
        assertEquals(Color.RED, b.getPixel(65, 5));

        // Right after the batch passed true, neither Clear nor a further batch changes the bitmap
        // until frame() draws the window; only then does Clear make it transparent.
        gfx.Clear(img);
        assertEquals(Color.GREEN, b.getPixel(10, 10));
        gfx.Batch(img, cmd('o', "#ff0000"), false);
        assertEquals(Color.GREEN, b.getPixel(10, 10));
        frame(page);
        gfx.Clear(img);
        assertEquals(Color.TRANSPARENT, b.getPixel(10, 10));
        // The stray "x" entry does not stop the commands after it from drawing.
        gfx.Batch(img, String.join("\f", cmd('o', "#ff0000"), "x", cmd('w', "", 4), cmd('l', "", 0, 0.5, 1, 0.5)), false);
        assertEquals(Color.RED, b.getPixel(10, 10));
        assertEquals(Color.GREEN, b.getPixel(50, 50));
    }

    @Test
    public void glCanvasQueuesActionsAndAnswersCallbacksAndWebGLViewRunsOnTheEngine() throws Exception {
        ScriptPage page = started();
        JsObject gfx = page.activity.m_jsObject;
        String gl = page.send("App.getGLView\f0.5\f0.5\f");
        // The registry holds the GLViewIF singleton for this view.
        assertTrue(AppConfig.viewRegistry.get(gl).value == GLViewIF.instance);
        page.sent.clear();
        // Only cb1 and cb6 send script calls; setOrtho, loadTexture and render are queued for the
        // GL view, and the unknown method "bogus" sends nothing.
        gfx.Exec("cb1", "FastCanvas", "isAvailable", "");
        gfx.Exec("cb2", "FastCanvas", "setOrtho", "[320,240]");
        gfx.Exec("cb3", "FastCanvas", "loadTexture", "[\"img.png\",3]");
        gfx.Exec("cb4", "FastCanvas", "render", "[\"d3,0,0\"]");
        gfx.Exec("cb5", "FastCanvas", "bogus", "[]");
        // A plain file named "shots" stands where capture needs a directory, so capture reports
        // "Could not create directory" through cb6.
        File blocker = new File(Environment.getExternalStorageDirectory(), "shots");
        blocker.createNewFile();
        gfx.Exec("cb6", "FastCanvas", "capture", "[0,0,10,10,\"/shots/a.png\"]");
        page.idle();
        assertEquals("[_Run(\"cb1('OK',true)\"), _Run(\"cb6('ERROR',\\\"Could not create directory\\\")\")]",
                page.sent.toString());
        LinkedList<FastCanvasMessage> queue = new LinkedList<>();
        // Draining moves the three queued messages in call order and returns true; after release
        // it returns false.
        assertTrue(GLViewIF.drainMessages(queue));
        assertEquals(3, queue.size());
        assertEquals(240, queue.get(0).height);
        assertEquals(3, queue.get(1).textureID);
        assertEquals("cb3", queue.get(1).callbackContext.getPluginId());
        assertEquals("d3,0,0", queue.get(2).drawCommands);
        GLViewIF.release();
        assertFalse(GLViewIF.drainMessages(queue));

        File lib = new File(System.getProperty("java.library.path"), "libglesjs.so");
        // The native library is copied from java.library.path into the app's "lib" directory
        // before the WebGL view is created; the test then sends a touch to that view without
        // asserting anything.
        Files.copy(lib.toPath(), new File(page.activity.getDir("lib", 0), lib.getName()).toPath());
        String webgl = page.send("App.getWebGLView\f0.5\f0.5\f");
        WebGLViewIF view = (WebGLViewIF) AppConfig.viewRegistry.get(webgl).value;
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
    }
}
