package unnamed;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of a WebGL view: the native engine draws each frame and gets the surface size and the
 * touches, the touches queued onto the GL thread.
 */
public final class WebGLRenderer implements GLSurfaceView.Renderer {
  private GLSurfaceView view;

  public WebGLRenderer(GLSurfaceView view) {
    this.view = view;
  }

  @Override
  public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  @Override
  public final void onSurfaceChanged(GL10 gl, int width, int height) {
    NativeBridge.onSurfaceChanged(width, height);
  }

  @Override
  public final void onDrawFrame(GL10 gl) {
    NativeBridge.onDrawFrame();
  }

  public final void handleTouch(MotionEvent e) {
    // Everything is read here because the MotionEvent may be recycled once dispatch returns; the
    // queued call only sees these copies.
    final int action = e.getActionMasked();
    final int index = e.getActionIndex();
    final int id = e.getPointerId(index);
    final double x = e.getX(index);
    final double y = e.getY(index);
    // Runs on the GL thread, where the native engine lives. Moves send both flags false, and
    // cancel counts as up.
    view.queueEvent(() -> NativeBridge.onTouchEvent(id, x, y,
        action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN,
        action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
            || action == MotionEvent.ACTION_CANCEL));
  }
}
