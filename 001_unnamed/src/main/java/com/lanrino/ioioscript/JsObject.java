/*
 * Receives drawing commands from page scripts through the "_gfx" object and applies them to image
 * views looked up by id in AppConfig.viewRegistry. Batch unpacks a packed command string and
 * passes each op to the matching single-command method. Those methods cast the registry entry to
 * ImageViewIF and call its drawing method. Update invalidates the view and raises renderCount, and
 * Batch and Clear skip work until the view's drawCount catches up.
 */
package com.lanrino.ioioscript;

import android.graphics.Color;
import android.util.Log;

import unnamed.AppConfig;
import unnamed.ListNode;
import unnamed.FileUtils;

public final class JsObject {
    private IOIOScript activity;
    public JsObject(IOIOScript context) {activity = context;}
    /**
     * Commands are separated by form feeds and fields by U+FFFD: field 0 holds the op letter,
     * field 1 a string, and fields 2 to 7 numbers parsed with 0 as the fallback. For example, "l",
     * "", 10, 20, 30, 40, 0, 0 draws a line from (10,20) to (30,40).
     */
    public final void Batch(String id, String cmd, boolean fast) {
        try {
            ListNode n = AppConfig.viewRegistry.get(id);
            ImageViewIF view = (ImageViewIF) n.value;
            // If the view is drawing, or has not drawn since the last Update, the whole batch is
            // dropped and only a redraw is requested.
            if(view.drawing) {
                Log.d(IOIOScript.logTag, ">>>>>>>>> In draw, cancelling batch");
                view.postInvalidate();
            } else if(view.drawCount < view.renderCount){
                Log.d(IOIOScript.logTag, ">>>>>>>>>>> >Batch too early!");
                view.postInvalidate();
            } else {
                // The -1 limit keeps trailing empty commands, and each one fails on its own in the
                // inner catch.
                String[] cmds = cmd.split("\f", -1);
                for (int i = 0; i < cmds.length; i++) {
                    String[] args = cmds[i].split("\uFFFD", -1);
                    // A failing command is logged and the rest of the batch still runs.
                    try {
                        char op = args[0].charAt(0);
                        String arg = args[1];
                        float a1 = 0, a2 = 0, a3 = 0, a4 = 0, a5 = 0, a6 = 0;
                        // The 'm' op carries a matrix string in field 2, so number parsing is
                        // skipped for it.
                        if (op != 'm') {
                            a1 = FileUtils.parseFloat(args[2], 0);
                            a2 = FileUtils.parseFloat(args[3], 0);
                            a3 = FileUtils.parseFloat(args[4], 0);
                            a4 = FileUtils.parseFloat(args[5], 0);
                            a5 = FileUtils.parseFloat(args[6], 0);
                            a6 = FileUtils.parseFloat(args[7], 0);
                        }
                        switch (op) {
                            case 'a':
                                DrawArc(id, a1, a2, a3, a4, a5, a6);
                                break;
                            case 'c':
                                Clear(id);
                                break;
                            case 'e':
                                DrawCircle(id, a1, a2, a3);
                                break;
                            case 'f':
                                SetFontFile(id, arg);
                                break;
                            case 'i':
                                // Field 7 is passed, unescaped, as the options text for the image
                                // op.
                                DrawImage(id, arg, a1, a2, a3, a4, a5, FileUtils.unescape(args[7]));
                                break;
                            case 'k':
                                SetAlpha(id, a1);
                                break;
                            case 'l':
                                DrawLine(id, a1, a2, a3, a4);
                                break;
                            case 'm':
                                DrawImageMtx(id, arg, args[2]);
                                break;
                            case 'n':
                                SetPaintColor(id, arg);
                                break;
                            case 'o':
                                SetColor(id, arg);
                                break;
                            case 'p':
                                DrawPoint(id, a1, a2);
                                break;
                            case 'r':
                                DrawRectangle(id, a1, a2, a3, a4);
                                break;
                            case 's':
                                SetPaintStyle(id, arg);
                                break;
                            case 't':
                                DrawText(id, arg, a1, a2);
                                break;
                            case 'w':
                                SetLineWidth(id, a1);
                                break;
                            case 'x':
                                SetTextSize(id, a1);
                                break;
                        }
                    } catch (Exception ex) {
                        Log.e(IOIOScript.logTag, "Failed to execute gfx function", ex);
                    }
                }
                // fast ends the batch with Update, which invalidates the view and raises
                // renderCount.
                if (fast) Update(id);
            }
        } catch (Exception ex) {
            Log.e(IOIOScript.logTag, "Failed to parse gfx batch", ex);
        }
    }

    public final void Clear (String id) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ImageViewIF view = (ImageViewIF) n.value;
        // Clearing is skipped before the view has drawn the last update, just as Batch does.
        if (view.drawCount < view.renderCount)
            Log.d(IOIOScript.logTag, ">>>>>>>>>>>>Clear too early!");
        else view.fillBackground(Color.TRANSPARENT);
    }

    public final void Update(String id) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ImageViewIF view = (ImageViewIF) n.value;
        view.invalidate();
        // renderCount is set one past drawCount, so Batch and Clear hold off until drawCount
        // reaches it.
        view.renderCount = view.drawCount+1;
    }

    public final void Exec (String url, String command, String css, String js) {
            try {
                // The URL, CSS and JS are forwarded to the shared GLViewIF instance; failures are
                // logged.
                GLViewIF.instance.execute(url, css, js);
            }
            catch(Exception ex) {
                Log.e(IOIOScript.logTag, "Failed to execute GLView.exec function", ex);
            }
    }

    public final void SetLineWidth(String id,float w) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).setStrokeWidth(w);
    }

    public final void SetPaintStyle(String id, String name) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).setPaintStyle(name);
    }

    /**
     * Sets the paint colour for later strokes and fills, whereas SetColor fills the whole
     * background at once.
     */
    public final void SetPaintColor(String id, String hex) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).setColor(Color.parseColor(hex));
    }

    public final void SetColor(String id, String hex) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).fillBackground(Color.parseColor(hex));
    }

    public final void SetAlpha (String id, float a) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).setOpacity(a);
    }

    public final void SetFontFile (String id, String font) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).setTypeface(font);
    }

    public final void SetTextSize (String id, float size) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).setTextSize(size, "");
    }

    public final void DrawArc (String id, float cx, float cy, float rx, float ry, float s, float a) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).drawArc(cx, cy, rx, ry, s, a);
    }

    public final void DrawCircle (String id, float cx, float cy, float r) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).drawCircle(cx, cy, r);
    }

    public final void DrawImage (String id, String bitmapId, float l, float t, float r, float b, float a, String options) {
        ListNode n = AppConfig.viewRegistry.get(id);
        // Both ids must be registered image views: the source view's bitmap is drawn onto the
        // destination with bounds, alpha and options.
        ImageViewIF destination = (ImageViewIF) n.value;
        n = AppConfig.viewRegistry.get(bitmapId);
        ImageViewIF bmp = (ImageViewIF) n.value;
        destination.drawBitmapTransformed(bmp, l, t, r, b, a, options);
    }

    public final void DrawImageMtx(String id, String bitmapId, String mtx) {
            ListNode n = AppConfig.viewRegistry.get(id);
            ImageViewIF destination = (ImageViewIF) n.value;
            n = AppConfig.viewRegistry.get(bitmapId);
            ImageViewIF bmp = (ImageViewIF) n.value;
            destination.drawBitmapMatrix(bmp, mtx);
    }

    public final void DrawLine (String id, float l, float t, float r, float b) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).drawLine(l, t, r, b);
    }

    public final void DrawPoint (String id, float x, float y) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).setPixel(x, y);
    }

    public final void DrawRectangle (String id, float l, float t, float r, float b) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).drawRect(l, t, r, b);
    }

    public final void DrawText (String id, String text, float x, float y) {
        ListNode n = AppConfig.viewRegistry.get(id);
        ((ImageViewIF)n.value).drawText(text, x, y);
    }
}
