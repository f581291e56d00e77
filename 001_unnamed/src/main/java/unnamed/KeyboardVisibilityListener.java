/*
 * On each layout pass while a keyboard callback is registered, recomputes soft keyboard visibility
 * and calls the callback with true or false only when it differs from the stored state.
 */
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
		if (this.script.m_keyboardCallback != null)
		{
			boolean visible = FileUtils.isKeyboardVisible(this.script.m_layout);
			if (visible != this.script.keyboardVisible) this.script.runJs(this.script.m_keyboardCallback + "(" + visible + ")");
			this.script.keyboardVisible = visible;
		}
	}
}
