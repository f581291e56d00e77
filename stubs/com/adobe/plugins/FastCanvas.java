// Stand-in for the FastCanvas renderer plug-in's plug-in class (not on Maven Central): plain, it
// takes the host and dispatcher and does nothing with them.
package com.adobe.plugins;

import unnamed.PluginHost;
import unnamed.ResultDispatcher;

public class FastCanvas {
  public void initialize(PluginHost host, ResultDispatcher dispatcher) {
  }
}
