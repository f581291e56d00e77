/*
 * Plain FrameLayout for the script; the script argument is accepted but not stored.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import com.lanrino.ioioscript.IOIOScript;

public final class ScriptFrameLayout extends FrameLayout
{
	public ScriptFrameLayout(IOIOScript script, Context context)
	{
		super(context);
	}
}
