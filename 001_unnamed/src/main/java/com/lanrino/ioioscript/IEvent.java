package com.lanrino.ioioscript;

/**
 * Callbacks from the views into the script host. The overloads differ only by parameter count and
 * type.
 */
public interface IEvent
{
	void OnEvent(String sEvent, String ScriptCall, String sJiniMessage);
	void OnEvent(String ScriptCall);
	void OnError(String sError);
	void OnDebug(String sError);
	void OnEvent(String string, boolean bValue);
	void OnEventFast(String string);	
}
