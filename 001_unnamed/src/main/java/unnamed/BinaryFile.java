/*
 * Wraps a LittleEndianRandomAccessFile so script code can read and write a file using type names
 * passed as strings. Each type name is lowercased and matched exactly in an if-else chain. Names
 * ending in "le" call the file's ...LE methods, and plain names call its other methods. Reads,
 * writes, seek and skipBytes all move one shared file pointer, so callers must order their calls
 * to follow the file's layout.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class BinaryFile implements IBase
{
	private static String TAG = "Nxt";

	/**
	 * The single file handle behind every method; each read or write advances its pointer.
	 */
	private LittleEndianRandomAccessFile file;
	private String mode;

	public BinaryFile(android.content.Context context, String filePath, String mode)
		throws FileNotFoundException
	{
		// mode is lowercased first, so a null mode throws here and the "rw" default is never
		// used.
		this.mode = mode.toLowerCase();
		Log.d(TAG, "Opening file: " + filePath);
		this.file = new LittleEndianRandomAccessFile(filePath, this.mode != null ? this.mode : "rw");
	}

	public final void SetId(String id)
	{
	}

	/**
	 * Reads up to byteLength bytes and formats them by returnType, which is matched by substring.
	 * For the bytes 0x0A and 0xFF: "hex" gives "A,FF" inside quotes, with no zero padding; "text"
	 * gives the two chars with no separator, inside quotes; any other type gives [0xa,0xff]. When
	 * returnType contains both "hex" and "text", hex digits are written and the commas are
	 * dropped.
	 */
	public final String readBytes(int byteLength, String returnType)
		throws IOException
	{
		boolean isHex = returnType.toLowerCase().contains("hex");
		boolean isText = returnType.toLowerCase().contains("text");

		String result;
		StringBuilder buffer = new StringBuilder("");
		byte[] bytes = new byte[byteLength];

		// Near the end of the file fewer bytes than requested may arrive, and only bytesRead of
		// them are formatted. A negative count makes the method return null.
		int bytesRead = this.file.read(bytes, 0, bytes.length);

		if (bytesRead < 0)
		{
			result = null;
		}
		else
		{
			int idx = 0;

			while (idx < bytesRead)
			{
				// unsigned byte
				int value = bytes[idx] & 0xFF;

				if (isText == false)
				{
					// add separator
					if (idx > 0)
					{
						// comma
						buffer.append(",");
					}
				}

				// add the byte
				if (isHex == true)
				{
					// hex
					buffer.append(Integer.toHexString(value).toUpperCase());
				}
				else
				{
					if (isText == true)
					{
						// text
						buffer.append(Character.toString((char)value));
					}
					else
					{
						// hex with 0x prefix
						buffer.append("0x" + Integer.toHexString(value));
					}
				}

				idx++;
			}

			if (isHex == true || isText == true)
			{
				result =  "\"" + buffer.toString() + "\"";
			}
			else
			{
				result = "[" + buffer.toString() + "]";
			}
		}

		return result;
	}

	/**
	 * "utf" and "line" return a whole string, and "char" returns a one-character string. Any other
	 * type reads nothing and returns null.
	 */
	public final String readValue(String valueType)
		throws IOException
	{
		String result = null;

		// get type
		String type = valueType.toLowerCase();

		if (type.equals("utf"))
		{
			result = this.file.readUTF();
		}
		else
		{
			if (type.equals("line"))
			{
				result = this.file.readLine();
			}
			else
			{
				if (type.equals("char"))
				{
					char value = this.file.readChar();
					result = String.valueOf(value);
				}
			}
		}

		return result;
	}

	public final void close()
		throws IOException
	{
		this.file.close();
	}

	/**
	 * Narrows the double to the named type using Java cast rules, so (byte)300.0 passes through
	 * int 300 and stores 44. An unknown type writes one byte, which matches readNumber reading one
	 * byte for it.
	 */
	public final void writeValue(double value, String valueType)
		throws IOException
	{
		// get type
		String type = valueType.toLowerCase();

		if (type.equals("byte") || type.equals("ubyte"))
		{
			this.file.writeByte((byte)value);	
		}
		else
		{
			if (type.equals("bool"))
			{
				// Any nonzero value, NaN included, writes true.
				this.file.writeBoolean(value != 0);
			}
			else
			{
				if (type.equals("float"))
				{
					this.file.writeFloat((float)value);
				}
				else
				{
					if (type.equals("floatle"))
					{
						this.file.writeFloatLE((float)value);
					}
					else
					{
						if (type.equals("int"))
						{
							this.file.writeInt((int)value);
						}
						else
						{
							// Casting through long keeps the low 32 bits: 4294967295.0 becomes
							// long 4294967295 and then int -1 (bits FFFFFFFF). A direct (int) cast
							// would clamp it to 2147483647.
							if (type.equals("uint"))
							{
								// set as long
								this.file.writeInt((int)(long)value);
							}
							else
							{
								if (type.equals("intle"))
								{
									this.file.writeIntLE((int)value);
								}
								else
								{
									if (type.equals("uintle"))
									{
										// set as long
										this.file.writeIntLE((int)(long)value);
									}
									else
									{
										if (type.equals("long"))
										{
											this.file.writeLong((long)value);
										}
										else
										{
											if (type.equals("longle"))
											{
												this.file.writeLongLE((long)value);
											}
											else
											{
												if (type.equals("short"))
												{
													this.file.writeShortBE((short)value);
												}
												else
												{
													// Signed and unsigned shorts write the same bits.
													// 65535.0 casts via int 65535 to short -1, and
													// readNumber's "ushort" masks it back to 65535.
													if (type.equals("ushort"))
													{
														this.file.writeShortBE((short)value);
													}
													else
													{
														if (type.equals("shortle"))
														{
															this.file.writeShortLE((short)value);
														}
														else
														{
															if (type.equals("ushortle"))
															{
																this.file.writeShortLE((short)value);
															}
															else
															{
																// unknown type, write a single byte
																this.file.writeByte((byte)value);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public final void skipBytes(int count)
		throws IOException
	{
		this.file.skipBytes(count);
	}

	public final void seek(long pos)
		throws IOException
	{
		this.file.seek(pos);
	}

	/**
	 * An unrecognised type falls back to writeChars.
	 */
	public final void writeString(String value, String stringType)
		throws IOException
	{
		// get type
		String type = stringType.toLowerCase();

		if (type.equals("bytes"))
		{
			this.file.writeBytes(value);
		}
		else
		{
			if (type.equals("chars"))
			{
				this.file.writeChars(value);
			}
			else
			{
				if (type.equals("utf"))
				{
					this.file.writeUTF(value);
				}
				else
				{
					this.file.writeChars(value);
				}
			}
		}
	}

	/**
	 * Reads one value of the named type at the current position and widens it to double. Unsigned
	 * types are masked so they come out non-negative, and an unknown type reads one signed byte.
	 */
	public final double readNumber(String valueType)
		throws IOException
	{
		double result;

		// get type
		String type = valueType.toLowerCase();

		if (type.equals("byte"))
		{
			result = this.file.readByte();
		}
		else
		{
			if (type.equals("ubyte"))
			{
				result = this.file.readUnsignedByte();
			}
			else
			{
				if (type.equals("bool"))
				{
					result = this.file.readBoolean() ? 1 : 0;
				}
				else
				{
					if (type.equals("float"))
					{
						result = this.file.readFloat();
					}
					else
					{
						if (type.equals("floatle"))
						{
							result = this.file.readFloatLE();
						}
						else
						{
							if (type.equals("int"))
							{
								result = this.file.readInt();
							}
							else
							{
								if (type.equals("uint"))
								{
									// A readInt result of -1 becomes 4294967295 after widening to
									// long and masking.
									result = (long)this.file.readInt() & 0xFFFFFFFFL;
								}
								else
								{
									if (type.equals("intle"))
									{
										result = this.file.readIntLE();
									} 
									else
									{
										if (type.equals("uintle"))
										{
											result = (long)this.file.readIntLE() & 0xFFFFFFFFL;			
										}
										else 
										{
											if (type.equals("long"))
											{
												result = this.file.readLong();
											}
											else
											{
												if (type.equals("longle"))
												{
													// set as long
													result = this.file.readLongLE();
												}
												else
												{
													if (type.equals("short"))
													{
														result = this.file.readShort();
													}
													else
													{
														if (type.equals("ushort"))
														{
															// A short of -2 masked with 0xFFFF gives 65534.
															result = (int)this.file.readShort() & 0xFFFF;
														}
														else
														{
															if (type.equals("shortle"))
															{
																result = this.file.readShortLE();
															}
															else
															{
																if (type.equals("ushortle"))
																{
																	result =  (int)this.file.readShortLE() & 0xFFFF;
																}
																else
																{
																	result = this.file.readByte();
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	public final long getPosition()
		throws IOException
	{
		return this.file.getFilePointer();
	}

	public final void setLength(long newLength)
		throws IOException
	{
		this.file.setLength(newLength);
	}

	/**
	 * A type equal to "text" in any case writes the string's chars as bytes. Otherwise the string
	 * is split on commas, and each piece is parsed in base 16 if the type contains "hex", or in
	 * base 10 if not.
	 */
	public final void writeBytesFromString(String byteString, String type)
		throws IOException
	{
		if (type.toLowerCase().equals("text"))
		{
			this.file.writeBytes(byteString);
		}
		else
		{
			boolean isHex = type.toLowerCase().contains("hex");

			String[] byteStrings = byteString.split(",");
			byte[] bytes = new byte[byteStrings.length];
			int idx = 0;

			while (idx < byteStrings.length)
			{
				// parseInt rejects spaces and a 0x prefix, so " 0x1f" throws
				// NumberFormatException. FF or 255 narrows to byte -1. The write comes after the
				// loop, so nothing is written unless every piece parses.
				bytes[idx] = (byte) Integer.parseInt(byteStrings[idx], isHex ? 16 : 10);
				idx++;
			}

			this.file.write(bytes);
		}
	}

	public final long getLength()
		throws IOException
	{
		return this.file.length();
	}
}
