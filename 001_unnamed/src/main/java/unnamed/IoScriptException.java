/*
 * Checked exception with an optional message and no fields beyond those of Exception.
 */
package unnamed;

public final class IoScriptException extends Exception
{

	public IoScriptException()
	{
	}

	public IoScriptException(String message)
	{
		super(message);
	}

}
