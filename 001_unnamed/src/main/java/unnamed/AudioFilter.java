/*
 * Declares fillBuffer, which takes a byte buffer and returns an int.
 */
package unnamed;

public interface AudioFilter
{
	int fillBuffer(byte[] buffer);
}
