/*
 * Sets up an OpenGL ES 2.0 surface, stores its new renderer on the main activity, and forwards
 * touch events to that renderer.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import net.tmtg.glesjs.MainActivity;

public final class GameSurfaceView extends GLSurfaceView {
  private MainActivity mainActivity;

  public GameSurfaceView(MainActivity activity, Context context) {
    super(context);
    this.mainActivity = activity;
    // Must come before setRenderer, which starts the render thread.
    setEGLContextClientVersion(2);
    mainActivity.renderer = new GameRenderer(activity);
    setRenderer(mainActivity.renderer);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (mainActivity.renderer != null) {
      mainActivity.renderer.handleTouchEvent(event);
    }
    // Touches count as consumed even when there is no renderer.
    return true;
  }
}
