package unnamed;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.tmtg.glesjs.MainActivity;

/**
 * Renderer of a GameSurfaceView: the native engine draws each frame and gets the surface size and
 * the touches.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

  public GameRenderer(MainActivity activity) {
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

  public final void handleTouchEvent(MotionEvent e) {
    int action = e.getActionMasked();
    int index = e.getActionIndex();
    NativeBridge.onTouchEvent(e.getPointerId(index), e.getX(index), e.getY(index),
        action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN,
        action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
            || action == MotionEvent.ACTION_CANCEL);
  }
}
