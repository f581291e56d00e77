// Stand-in for the FastCanvas renderer plug-in's native interface (not on Maven Central): there is
// no native canvas, so release has nothing to free.
package com.adobe.plugins;

public class FastCanvasJNI {
  public static void release() {
  }
}
