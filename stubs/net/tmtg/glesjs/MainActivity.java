// Stand-in for the glesjs engine's MainActivity (a native WebGL renderer host, not on Maven Central):
// a plain activity that holds the renderer its GameSurfaceView creates.
package net.tmtg.glesjs;

import android.app.Activity;

import unnamed.GameRenderer;

public class MainActivity extends Activity {
  public GameRenderer renderer;
}
