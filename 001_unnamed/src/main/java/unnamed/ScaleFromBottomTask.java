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
		if (this.script.menuWindow != null) this.script.menuWindow.animate("ScaleFromBottom", null, 0);
	}
}
