/*
 * Declares two string conversions, of which only the reverse may throw IoScriptException.
 */
package com.lanrino.ioioscript;

import unnamed.IoScriptException;

public interface Obfuscator
{
	String obfuscate(String message);
	String unobfuscate(String message) throws IoScriptException;
}
