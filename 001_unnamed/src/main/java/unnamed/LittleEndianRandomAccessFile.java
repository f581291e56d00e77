/*
 * Little-endian values are made by byte-swapping what RandomAccessFile reads or writes big-endian.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A random-access file whose plain reads and writes are big-endian, like RandomAccessFile's, with
 * little-endian (LE) twins for shorts, ints, longs and floats.
 */
final class LittleEndianRandomAccessFile extends RandomAccessFile
{
	LittleEndianRandomAccessFile(String path, String mode)
		throws FileNotFoundException
	{
		super(path, mode);
	}

	public final short readShortLE()
		throws IOException
	{
		// Swaps the two bytes read high first: file bytes 0x34 0x12 give 0x1234.
		return Short.reverseBytes(readShort());
	}

	public final int readIntLE()
		throws IOException
	{
		return Integer.reverseBytes(readInt());
	}

	public final long readLongLE()
		throws IOException
	{
		return Long.reverseBytes(readLong());
	}

	public final float readFloatLE()
		throws IOException
	{
		// Reinterprets the swapped 32 bits as an IEEE float rather than converting a number.
		return Float.intBitsToFloat(readIntLE());
	}

	public final void writeShortBE(int value)
		throws IOException
	{
		// Same bytes as writeShort; the name only makes the byte order explicit.
		writeShort(value);
	}

	public final void writeShortLE(int value)
		throws IOException
	{
		// Only the low 16 bits of value are kept, then swapped before writing.
		writeShort(Short.reverseBytes((short)value));
	}

	public final void writeIntLE(int value)
		throws IOException
	{
		writeInt(Integer.reverseBytes(value));
	}

	public final void writeLongLE(long value)
		throws IOException
	{
		writeLong(Long.reverseBytes(value));
	}

	public final void writeFloatLE(float value)
		throws IOException
	{
		writeIntLE(Float.floatToIntBits(value));
	}
}
