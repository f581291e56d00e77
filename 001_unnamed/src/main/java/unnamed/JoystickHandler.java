/*
 * Keeps the live state of one game controller so callers can poll it by name. The constructor
 * records which motion axes of the InputDevice belong to the joystick class; onKeyDown, onKeyUp
 * and onMotion must be fed that device's events to update the stored values, and getControlValue
 * reads them back. Keys are stored as 1 or 0 in a SparseIntArray keyed by key code, and axes as
 * floats in an array whose slots follow the order of the device's joystick motion ranges.
 */
package unnamed;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

// ============================================================================

public final class JoystickHandler
{
	//-------------------------------------------------------------------------

	private static String logTag = "Nxt";

	//-------------------------------------------------------------------------

	private final InputDevice      device;
	/**
	 * Axis ids of the device's joystick-class motion ranges, in the order getMotionRanges returns
	 * them; slot i matches axisValues[i].
	 */
	private final int[]            axisCodes;
	/**
	 * Latest value of each axis in axisCodes, written by onMotion; every slot reads 0 until the
	 * first motion event.
	 */
	private final float[]          axisValues;
	/**
	 * Key code to 1 (down) or 0 (up); codes never pressed are absent and read back as 0.
	 */
	private final SparseIntArray   keyStates;

	//-------------------------------------------------------------------------
	// return true if the given keycode is a gamepad one

	private static boolean isGamepadKey(int keyCode)
	{
		// D-pad codes are accepted directly; any other code counts only if
		// KeyEvent.isGamepadButton accepts it.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		default:
			return KeyEvent.isGamepadButton( keyCode );
		}
	}

	//-------------------------------------------------------------------------
	// creates a new JoyStick handler for the given input device

	public JoystickHandler( InputDevice device )
	{
		this.device = device;

		final List<InputDevice.MotionRange> ranges = device.getMotionRanges();

		final Iterator<InputDevice.MotionRange> iterator = ranges.iterator();

		// The first pass only counts joystick-class ranges so both arrays can be sized exactly,
		// and a second pass over the same list fills axisCodes. Example: two joystick-class ranges
		// and one range of another class give count 2 and slots 0 and 1.
		int count = 0;

		while ( iterator.hasNext() )
		{
			final InputDevice.MotionRange range = iterator.next();
			count = ( range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0 ? count + 1 : count;
		}

		axisCodes = new int[count];
		axisValues = new float[count];

		int index = 0;

		final Iterator<InputDevice.MotionRange> axisIterator = ranges.iterator();

		while ( axisIterator.hasNext() )
		{
			final InputDevice.MotionRange range = axisIterator.next();
			if ( ( range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0 )
			{
				axisCodes[index] = range.getAxis();
				index++;
			}
		}

		keyStates = new SparseIntArray();
	}

	//-------------------------------------------------------------------------

	public final float getControlValue(String controlName)
	{
		float value = 0.0F;

		// Matching ignores case, so Axis-0 and axis-0 read the same slot; a null name throws
		// NullPointerException here.
		controlName = controlName.toLowerCase();

		if ( controlName.equals( "up" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_DPAD_UP );
		}
		else if ( controlName.equals( "down" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_DPAD_DOWN );
		}
		else if ( controlName.equals( "left" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_DPAD_LEFT );
		}
		else if ( controlName.equals( "right" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_DPAD_RIGHT );
		}
		else if ( controlName.equals( "center" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_DPAD_CENTER );
		}
		else if ( controlName.equals( "axis-0" ) && axisValues.length > 0 )
		{
			// axis-N names index the Nth joystick axis found in the constructor, not an Android
			// axis constant. A name past the array length, e.g. axis-3 on a device with three
			// axes, fails every branch and returns 0, as does any N above 9.
			value = axisValues[0];
		}
		else if ( controlName.equals( "axis-1" ) && axisValues.length > 1 )
		{
			value = axisValues[1];
		}
		else if ( controlName.equals( "axis-2" ) && axisValues.length > 2 )
		{
			value = axisValues[2];
		}
		else if ( controlName.equals( "axis-3" ) && axisValues.length > 3 )
		{
			value = axisValues[3];
		}
		else if ( controlName.equals( "axis-4" ) && axisValues.length > 4 )
		{
			value = axisValues[4];
		}
		else if ( controlName.equals( "axis-5" ) && axisValues.length > 5 )
		{
			value = axisValues[5];
		}
		else if ( controlName.equals( "axis-6" ) && axisValues.length > 6 )
		{
			value = axisValues[6];
		}
		else if ( controlName.equals( "axis-7" ) && axisValues.length > 7 )
		{
			value = axisValues[7];
		}
		else if ( controlName.equals( "axis-8" ) && axisValues.length > 8 )
		{
			value = axisValues[8];
		}
		else if ( controlName.equals( "axis-9" ) && axisValues.length > 9 )
		{
			value = axisValues[9];
		}
		else if ( controlName.equals( "x" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_X );
		}
		else if ( controlName.equals( "y" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_Y );
		}
		else if ( controlName.equals( "z" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_Z );
		}
		else if ( controlName.equals( "a" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_A );
		}
		else if ( controlName.equals( "b" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_B );
		}
		else if ( controlName.equals( "c" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_C );
		}
		else if ( controlName.equals( "start" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_START );
		}
		else if ( controlName.equals( "thumbleft" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_THUMBL );
		}
		else if ( controlName.equals( "thumbright" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_THUMBR );
		}
		else if ( controlName.equals( "l1" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_L1 );
		}
		else if ( controlName.equals( "r1" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_R1 );
		}
		else if ( controlName.equals( "l2" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_L2 );
		}
		else if ( controlName.equals( "r2" ) )
		{
			value = keyStates.get( KeyEvent.KEYCODE_BUTTON_R2 );
		}

		// Unknown names end here with 0, the same value a released key gives.
		return value;
	}

	//-------------------------------------------------------------------------

	public final String getName()
	{
		return device.getName();
	}

	//-------------------------------------------------------------------------

	public final boolean onKeyDown( final KeyEvent keyEvent )
	{
		boolean handled = false;
		final int keyCode = keyEvent.getKeyCode();
		if ( isGamepadKey( keyCode ) )
		{
			// Only the first event of a press records the key; auto-repeat events still count as
			// handled but leave the state and log untouched.
			if ( keyEvent.getRepeatCount() == 0 )
			{
				final String keyString = KeyEvent.keyCodeToString( keyCode );
				keyStates.put( keyCode, 1 );
				Log.i( logTag, device.getName() + " - Key Down: " + keyString );
			}
			handled = true;
		}
		return handled;
	}

	//-------------------------------------------------------------------------

	public final boolean onKeyUp( final KeyEvent keyEvent )
	{
		boolean handled = false;
		final int keyCode = keyEvent.getKeyCode();
		if ( isGamepadKey( keyCode ) )
		{
			// A key-up for a code never stored is still handled but writes nothing, so keyStates
			// only holds codes first seen by onKeyDown.
			if ( keyStates.indexOfKey( keyCode ) >= 0 )
			{
				final String keyString = KeyEvent.keyCodeToString( keyCode );
				keyStates.put( keyCode, 0 );
				Log.i( logTag, device.getName() + " - Key Up: " + keyString );
			}
			handled = true;
		}
		return handled;
	}

	//-------------------------------------------------------------------------

	public final boolean onMotion( final MotionEvent ev )
	{
		final StringBuilder sb = new StringBuilder();
		sb.append( device.getName() ).append( " - Joystick Motion:\n" );
		// Historical samples batched into this event are only logged; axisValues keeps just the
		// current value from getAxisValue.
		final int historySize = ev.getHistorySize();
		for ( int i = 0; i < axisCodes.length; ++i )
		{
			final int axis = axisCodes[i];
			final float value = ev.getAxisValue( axis );
			axisValues[i] = value;
			sb.append( "  " ).append( MotionEvent.axisToString( axis ) );
			sb.append( ": " );
			for ( int j = 0; j < historySize; ++j )
			{
				sb.append( ev.getHistoricalAxisValue( axis, j ) );
				sb.append( ", " );
			}
			sb.append( value );
			sb.append( "\n" );
		}

		Log.i( logTag, sb.toString() );

		// Always reports the event as handled, whatever its axes held.
		return true;
	}

	//-------------------------------------------------------------------------
}

//============================================================================
