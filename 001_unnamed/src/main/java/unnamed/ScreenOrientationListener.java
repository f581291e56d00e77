/*
 * Turns raw device orientation degrees into a quadrant code stored in the script's m_rotateMode. A
 * display rotation of 2 uses a different mapping from every other rotation, and unknown
 * orientations are ignored.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;

import com.lanrino.ioioscript.IOIOScript;

public final class ScreenOrientationListener extends OrientationEventListener
{
	private IOIOScript script;

	public ScreenOrientationListener(IOIOScript script, Context context, int rate)
	{
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		this.script = script;
	}

	@Override
	public final void onOrientationChanged(int orientation)
	{
		if (orientation == ORIENTATION_UNKNOWN) return;
		Display display = this.script.getWindowManager().getDefaultDisplay();
		// With display rotation 2: 315 to 44 degrees give 3, 225 to 314 give 2, 135 to 224 give 4,
		// and 46 to 134 give 1. For example, 180 yields 4, while exactly 45 matches no branch and
		// leaves the mode unchanged.
		if (display.getOrientation() == 2)
		{
			if (orientation < 315 && orientation >= 45)
			{
				if (!(orientation < 315 && orientation >= 225))
				{
					if (orientation < 225 && orientation >= 135)
					{
						if (this.script.m_rotateMode != 4) this.script.m_rotateMode = 4;
					}
					else if (orientation < 135 && orientation > 45)
					{
						if (this.script.m_rotateMode != 1) this.script.m_rotateMode = 1;
					}
				}
				else if (this.script.m_rotateMode != 2) this.script.m_rotateMode = 2;
			}
			else if (this.script.m_rotateMode != 3) this.script.m_rotateMode = 3;
		}
		else if (orientation < 315 && orientation >= 45)
		{
			// For other rotations: 225 to 314 degrees give 3, 135 to 224 give 2, and 46 to 134
			// give 4. Exactly 45 again leaves the mode unchanged.
			if (!(orientation < 315 && orientation >= 225))
			{
				if (orientation < 225 && orientation >= 135)
				{
					if (this.script.m_rotateMode != 2) this.script.m_rotateMode = 2;
				}
				else if (orientation < 135 && orientation > 45)
				{
					if (this.script.m_rotateMode != 4) this.script.m_rotateMode = 4;
				}
			}
			else if (this.script.m_rotateMode != 3) this.script.m_rotateMode = 3;
		}
		else {
			// Angles from 315 through 44 degrees give 1.
			if (this.script.m_rotateMode != 1) this.script.m_rotateMode = 1;
		}
	}
}
