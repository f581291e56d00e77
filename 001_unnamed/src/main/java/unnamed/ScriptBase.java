/*
 * An IBase implementation whose constructor and SetId keep no state.
 */
package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.IBase;

public final class ScriptBase implements IBase {
    public ScriptBase(Context context, String title)
    {
		title = title.toLowerCase();
    }
    		
	public final void SetId(String id) { }
}
