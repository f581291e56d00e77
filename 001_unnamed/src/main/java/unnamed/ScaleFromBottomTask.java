/*
 * Runnable that, when a menu window exists, dispatches the ScaleFromBottom callback to it with no
 * data and zero.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

public final class ScaleFromBottomTask implements Runnable
{
	private IOIOScript script;

	public ScaleFromBottomTask(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void run()
	{
		if (this.script.m_menuWindow != null) this.script.m_menuWindow.dispatchCallback("ScaleFromBottom", null, 0);
	}
}
