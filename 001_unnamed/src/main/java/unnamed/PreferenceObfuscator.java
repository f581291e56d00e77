package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import com.lanrino.ioioscript.Obfuscator;

public final class PreferenceObfuscator {
  private final SharedPreferences preferences;
  private final Obfuscator obfuscator;
  private SharedPreferences.Editor editor;

  public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
    preferences = sp;
    obfuscator = o;
    editor = null;
  }

  /**
   * Nothing from putString is persisted until this call; commit writes synchronously and drops the
   * editor so the next put opens a fresh one.
   */
  public final void commit() {
    if (editor != null)
    {
      editor.commit();
      editor = null;
    }
  }

  public final void putString(String key, String value) {
    if (editor == null)
      editor = preferences.edit();

    String obfuscated = obfuscator.obfuscate(value);
    editor.putString(key, obfuscated);
  }

  public final String getString(String key, String defValue) {
    String result;
    String value = preferences.getString(key, null);
    // A value that throws IoScriptException while being read back is treated as absent, and the
    // default is returned after a warning.
    if ((value != null))
      try
      {
        result = obfuscator.unobfuscate(value);
      }
      catch (IoScriptException e)
      {
        Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
        result = defValue;
      }
    else
    {
      result = defValue;
    }
    return result;
  }
}
