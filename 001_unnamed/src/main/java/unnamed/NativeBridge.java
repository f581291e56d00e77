/*
 * Loads the libglesjs native library once and declares the JNI entry points for drawing, surface
 * size, touch and controller input; loadNative must run before any native method is called.
 */
package unnamed;

import android.content.Context;

public final class NativeBridge {
  private static boolean glesLoaded = false;

  public static void loadNative(Context context) {
    if (!glesLoaded) {
      // The library must sit in the app's app_lib directory (getDir("lib")).
      System.load(context.getDir("lib", Context.MODE_PRIVATE) + "/libglesjs.so");
      // Set after loading so later calls skip System.load.
      glesLoaded = true;
    }
  }

  public static native void onDrawFrame();

  public static native void onControllerEvent(int id, boolean allTrue, boolean[] buttons,
      float[] axes);

  public static native void onTouchEvent(int pointerId, double pointerX, double pointerY,
      boolean down, boolean up);

  public static native void onMultitouchCoordinates(int index, double pointerX, double pointerY);

  public static native void onSurfaceChanged(int width, int height);
}
