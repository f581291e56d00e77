// Stand-in for the FastCanvas renderer plug-in's draw message (not on Maven Central): a plain
// holder of the fields GLViewIF fills in.
package com.adobe.plugins;

import unnamed.PluginCallback;

public class FastCanvasMessage {
  public enum Type {
    SET_BACKGROUND, LOAD, UNLOAD, RENDER, SET_ORTHO, CAPTURE
  }

  public final Type type;
  public String drawCommands;
  public String url;
  public int textureID;
  public PluginCallback callbackContext;
  public int x;
  public int y;
  public int width;
  public int height;

  public FastCanvasMessage(Type type) {
    this.type = type;
  }
}
