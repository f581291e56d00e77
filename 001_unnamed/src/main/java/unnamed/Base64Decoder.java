/*
 * Decodes Base64 text and rethrows the platform's IllegalArgumentException for bad input as a
 * ScriptException.
 */
package unnamed;

import android.util.Base64;

final class Base64Decoder
{
	static byte[] decode(String s) throws ScriptException
	{
		try
		{
			return Base64.decode(s, Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			throw new ScriptException(e.getMessage());
		}
	}
}
