// Stand-in for the FastCanvas renderer plug-in's GL view (not on Maven Central): a plain view that
// draws nothing, with the fields its subclass GLViewIF sets.
package com.adobe.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class FastCanvasView extends View {
  protected boolean isGLView;
  protected Activity m_activity;

  public FastCanvasView(Context context) {
    super(context);
  }
}
