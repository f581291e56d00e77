package unnamed;

import android.view.ViewTreeObserver;

import com.lanrino.ioioscript.IOIOScript;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private IOIOScript script;

	public KeyboardVisibilityListener(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void onGlobalLayout()
	{
		if (this.script.unusedCallback != null)
		{
			boolean val = false;
			val = FileUtils.isKeyboardVisible(this.script.m_layout);
			if (val != this.script.keyboardVisible) this.script.runJs(this.script.unusedCallback + "(" + val + ")");
			this.script.keyboardVisible = val;
		}
	}
}
