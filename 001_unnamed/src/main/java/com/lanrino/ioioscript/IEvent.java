/*
 * Callback interface through which views pass script events, errors and debug text.
 */
package com.lanrino.ioioscript;

public interface IEvent
{
	void OnEvent(String id, String func, String data);
	void OnEvent(String js);
	void OnError(String text);
	void OnDebug(String text);
	void OnEvent(String js, boolean fast);
	void OnEventFast(String js);	
}
