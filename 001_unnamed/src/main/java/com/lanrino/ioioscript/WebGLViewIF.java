/*
 * Sets up an OpenGL ES 2 surface whose drawing and touch handling are done by a WebGLRenderer, and
 * readies the media player manager and native library during construction. The EGL context is kept
 * across pauses, and every touch is forwarded to the renderer.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import unnamed.MediaPlayerManager;
import unnamed.NativeBridge;
import unnamed.WebGLRenderer;

/**
 * GLSurfaceView that draws through a WebGLRenderer.
 */
public class WebGLViewIF extends GLSurfaceView
{

    public Context                   context        = null;
    public static boolean            renderingEnabled = false;

    private WebGLRenderer            renderer       = null;
    private String                   mOptions    = "";

    /**
     * Creates a WebGLView.
     * 
     * @param context
     *            The context the view is running in
     * @param aListener     Event receiver
     * @param aOptions      Comma separated list of options.
     */
    public WebGLViewIF(Context context, IEvent aListener, String aOptions)
    {

        super(context);
        this.context = context;
        mOptions = aOptions.toLowerCase();
        // GLSurfaceView needs the client version set before setRenderer, which starts the render
        // thread.
        setEGLContextClientVersion(2);
        renderer = new WebGLRenderer(this);
        setRenderer(renderer);
        MediaPlayerManager.init((Activity) context,
                IOIOScript.mainDir);

        NativeBridge.loadNative(context);
        // This asks the system to keep GL resources across a pause, though a device may still drop
        // the context.
        setPreserveEGLContextOnPause(true);
    }


    private static String logTag = "Nxt";

    public static void logRelease()
    {
        Log.d(logTag, "!!!!!!!!!!! RELEASING !!!!!!!!!!!!!");
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        logRelease();
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.d(logTag, "onTouchEvent (" + e.getX() + "," + e.getY() + ")");
        if (renderer != null) {
            renderer.handleTouch(e);
        }
        // All touches are consumed so the view keeps receiving the move and up events after a
        // down.
        return true;
    }
}
