package com.lanrino.ioioscript;

/** An object that a script reaches by id: the app hands it the id it is registered under. */
public interface IBase
{
	/**
	 * Called right after the object is put in the registry, with that id.
	 */
	void SetId(String id);
}
