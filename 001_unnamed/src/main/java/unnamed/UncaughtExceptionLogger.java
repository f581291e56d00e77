/*
 * Uncaught-exception handler that logs the throwable under the script's log tag and does nothing
 * more.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler
{
	public UncaughtExceptionLogger(IOIOScript script) {}

	@Override
	public final void uncaughtException(Thread thread, Throwable exception)
	{
		Log.e(IOIOScript.logTag, "DS-" + "Uncaught Exception: ", exception);
	}
}
