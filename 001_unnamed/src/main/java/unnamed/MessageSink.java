/*
 * Receives events as a type code, one string and two integers.
 */
package unnamed;

public interface MessageSink
{
	void dispatchEvent(int type, String p1, int p2, int p3);
}
