/*
 * Drives a brick over a Bluetooth link for a script runtime. Public methods build byte frames for
 * motors, sensors, sound, mailboxes, programs and files, and pass them through send, which stamps
 * the length header and hands them to BluetoothHelper. Requests that expect an answer put modeNone
 * or typeSystemReply in the type slot and are followed by readMessage, which fills a 128-byte
 * buffer; commands that expect no answer use the two no-reply types. Most public methods that talk
 * to the device catch their exceptions and report them to the IEvent error callback, then return
 * 0, false, null or an empty string. connect starts an NxtConnectTask thread, which sets the
 * shared connecting flag, so send drops frames until the open returns, and then raises the
 * configured connected event.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class BluetoothNxtController implements IBase {
	/**
	 * Protocol bytes placed at fixed positions in the frames below, assigned once in the static
	 * block; negative literals are bytes with the high bit set, so typeDirectNoReply (-128) goes
	 * out as 0x80.
	 */
	private static byte modeNone;
	private static byte typeDirectNoReply;
	private static byte typeSystemReply;
	private static byte typeSystemNoReply;
	private static byte portA;
	private static byte portB;
	private static byte portC;
	private static byte cmdPlayTone;
	private static byte cmdPlaySoundFile;
	private static byte cmdMessageWrite;
	private static byte cmdMessageRead;
	private static byte cmdSetOutputState;
	private static byte cmdGetOutputState;
	private static byte cmdGetInputValues;
	private static byte cmdResetMotorTacho;
	private static byte flagOff;
	private static byte cmdStopProgram;
	private static byte cmdGetCurrentProgram;
	private static byte cmdSetInputMode;
	private static byte cmdLsWrite;
	private static byte cmdLsRead;
	private static byte cmdFileClose;
	private static byte cmdFileFindFirst;
	private static byte cmdFileFindNext;
	private static byte motorOnFlag;
	private static byte brakeFlag;
	private static byte regulatedFlag;
	private static byte zeroByte;
	private static byte regulationMotorSpeed;
	private static byte regulationMotorSync;
	private static byte runStateRunning;
	private static byte zeroPowerOff;
	private static byte sensorModeBoolean;
	private static byte sensorModePercent;
	private static byte sensorTypeSwitch;
	private static byte sensorTypeLightActive;
	private static byte sensorTypeLightInactive;
	private static byte sensorTypeSoundDb;
	private static byte sensorTypeSoundDbA;
	private static byte sensorTypeLowSpeed9V;
	private static byte colorDetect;
	private static byte colorRed;
	private static byte colorGreen;
	private static byte colorBlue;
	private static byte colorOff;
	private static byte colorNone;
	private static byte cmdLsGetStatus;
	private static byte i2cAddress;
	private static byte statusPending;
	private static byte statusPendingAlt;
	private static byte i2cCommandRegister;
	private static byte i2cMeasurementRegister;
	private static byte i2cSingleShot;
	/**
	 * Tag for every log call here and in NxtConnectTask.
	 */
	static String logTag;

	/**
	 * Identifier passed in through SetId and embedded in the connected-event callback string.
	 */
	String brickId;
	/**
	 * Set by NxtConnectTask on its own thread around the blocking open; volatile so send, running
	 * on caller threads, sees the change and drops frames meanwhile.
	 */
	volatile boolean connecting;
	/**
	 * Receives error reports from the public methods and the connected event from NxtConnectTask.
	 */
	IEvent event;
	private Context context;
	/**
	 * Name of the script callback raised after a connect attempt; while null, no callback is
	 * raised.
	 */
	String connectedEvent;
	/**
	 * When true, drive negates the requested power before any other sign handling.
	 */
	private boolean reversed;
	/**
	 * Each readMessage takes the next reply from this one link, with nothing tying it to a
	 * request, so a request and its read belong together.
	 */
	BluetoothHelper link;

    /**
     * Starts disconnected and not reversed; the helper is created here, but no connection is
     * opened until connect.
     */
    public BluetoothNxtController(Context context, IEvent event) {
		this.connecting = false;
		this.reversed = false;
		this.context = context;
		this.event = event;
		this.link = new BluetoothHelper(this.context);
	}

	/**
	 * Maps codes 1 to 6 to colour names; every other code, including 0 and negatives, falls to the
	 * default branch.
	 */
	public static String colorName(int colorCode) {
		String result = "";
		switch (colorCode) {
		case 1:
			result = "Black";
			break;
		case 2:
			result = "Blue";
			break;
		case 3:
			result = "Green";
			break;
		case 4:
			result = "Yellow";
			break;
		case 5:
			result = "Red";
			break;
		case 6:
			result = "White";
			break;
		default:
			result = "";
			break;
		}
		return result;
	}

	static {
		modeNone = 0;
		typeDirectNoReply = -128;
		typeSystemReply = 1;
		typeSystemNoReply = -127;
		portA = 0;
		portB = 1;
		portC = 2;
		cmdPlayTone = 3;
		cmdPlaySoundFile = 2;
		cmdMessageWrite = 9;
		cmdMessageRead = 19;
		cmdSetOutputState = 4;
		cmdGetOutputState = 6;
		cmdGetInputValues = 7;
		cmdResetMotorTacho = 10;
		flagOff = 0;
		cmdStopProgram = 1;
		cmdGetCurrentProgram = 17;
		cmdSetInputMode = 5;
		cmdLsWrite = 15;
		cmdLsRead = 16;
		cmdFileClose = -124;
		cmdFileFindFirst = -122;
		cmdFileFindNext = -121;
		motorOnFlag = 1;
		brakeFlag = 2;
		regulatedFlag = 4;
		zeroByte = 0;
		regulationMotorSpeed = 1;
		regulationMotorSync = 2;
		runStateRunning = 32;
		zeroPowerOff = 0;
		sensorModeBoolean = 32;
		sensorModePercent = -128;
		sensorTypeSwitch = 1;
		sensorTypeLightActive = 5;
		sensorTypeLightInactive = 6;
		sensorTypeSoundDb = 7;
		sensorTypeSoundDbA = 8;
		sensorTypeLowSpeed9V = 11;
		colorDetect = 13;
		colorRed = 14;
		colorGreen = 15;
		colorBlue = 16;
		colorOff = 17;
		colorNone = 0;
		cmdLsGetStatus = 14;
		i2cAddress = 2;
		statusPending = 32;
		statusPendingAlt = -32;
		i2cCommandRegister = 65;
		i2cMeasurementRegister = 66;
		i2cSingleShot = 1;
		BluetoothNxtController.logTag = "";
	}

	/**
	 * Frames a low-speed write: port, byte count of data, then how many reply bytes the device
	 * should read back, followed by the data itself. Example: data {i2cAddress, register} with
	 * replyLength 1 gives a 9-byte frame.
	 */
	private void sendWithData(final byte port, final byte[] data, final byte replyLength) {
		this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdLsWrite, port, (byte) data.length, replyLength }, data));
	}

	/**
	 * Encodes an output-state command: power, mode and regulation are each cut to one byte (power
	 * 200 becomes -56), the byte after regulation is always 0, and tachoLimit goes out as four
	 * little-endian bytes, so 720 becomes D0 02 00 00.
	 */
	private void setMotorState(final int port, final int power, final int mode, final int regulationMode, final int turnRatio, final int runState, final int tachoLimit) {
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetOutputState, (byte) port, (byte) power, (byte) mode, (byte) regulationMode, 0, (byte) runState, (byte) tachoLimit, (byte) (tachoLimit >>> 8), (byte) (tachoLimit >>> 16), (byte) (tachoLimit >>> 24) });
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "SetMtrState failed!", ex);
		}
	}

	/**
	 * Every frame passes through here. The header's length byte keeps only the low six bits of the
	 * body length (a 14-byte motor frame gives 12), and the high byte is zero. While connecting is
	 * true, the frame is only logged and dropped, so no reply follows it.
	 */
	private void send(final byte[] message) {
		if (this.connecting) {
			Log.d(BluetoothNxtController.logTag, "Can't send while connecting");
		} else {
			try {
				// the first two bytes carry the length of the rest of the message
				message[0] = (byte) (message.length - 2 & 0x3F);
				message[1] = 0;
				this.link.Send(message, true);
			} catch (Exception ex) {
				Log.e(BluetoothNxtController.logTag, "SendMsg failed!", ex);
			}
		}
	}

	/**
	 * Writes the device address and register, then polls the port status until the first status
	 * byte leaves the two pending values, and then reads the data. If the status reports no bytes
	 * ready, it returns a one-byte array holding 0, so callers reading index 0 get 0.
	 */
	private byte[] i2cWriteRead(final byte port, final byte register, final int length) {
		this.sendWithData(port, new byte[] { BluetoothNxtController.i2cAddress, register }, (byte) 1);
		byte[] status;
		do {
			status = this.getI2cStatus(port);
		} while ((status[0] == BluetoothNxtController.statusPending) | (status[0] == BluetoothNxtController.statusPendingAlt));
		Log.d(BluetoothNxtController.logTag, "Status = " + status[0]);
		byte[] data;
		if (status[1] == 0) {
			Log.d(BluetoothNxtController.logTag, "No I2C data found!");
			data = new byte[1];
		} else {
			data = this.readI2c(port);
		}
		return data;
	}

	/**
	 * Puts the header first and the payload after it; used to append variable-length data such as
	 * null-terminated names to a fixed command header.
	 */
	private static byte[] concat(final byte[] first, final byte[] second) {
		final byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Releases a file handle on the device without waiting for a reply.
	 */
	private void closeFile(final byte handle) {
		this.send(new byte[] { 0, 0, BluetoothNxtController.typeSystemNoReply, BluetoothNxtController.cmdFileClose, handle });
	}

	/**
	 * Switches the port to the low-speed 9V sensor type, then reads one status reply and one data
	 * reply and discards both.
	 */
	private void setupI2cSensor(final byte port) {
		this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, port, BluetoothNxtController.sensorTypeLowSpeed9V, BluetoothNxtController.zeroByte });
		this.getI2cStatus(port);
		this.readI2c(port);
	}

	/**
	 * Asks for a port's output state and decodes the reply: byte 10 is the run state, and bytes
	 * 11-14, 15-18, 19-22 and 23-26 are little-endian 32-bit tacho limit, tacho count, block tacho
	 * count and rotation count. Returns null when readMessage gives no reply or anything throws; a
	 * throw is also reported through OnError.
	 */
	private OutputState getOutputState(final int port) {
		OutputState outputState;
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdGetOutputState, (byte) port });
			final byte[] message = this.readMessage();
			if (message != null) {
				outputState = new OutputState(this);
				outputState.runState = message[10];
				// Each byte is masked with 0xFF before shifting, so sign extension of bytes above
				// 127 cannot spill into higher bits; bytes D0 02 00 00 give 720.
				outputState.tachoLimit = (message[11] & 0xFF | (message[12] & 0xFF) << 8 | (message[13] & 0xFF) << 16 | (message[14] & 0xFF) << 24);
				outputState.tachoCount = (message[15] & 0xFF | (message[16] & 0xFF) << 8 | (message[17] & 0xFF) << 16 | (message[18] & 0xFF) << 24);
				outputState.blockTachoCount = (message[19] & 0xFF | (message[20] & 0xFF) << 8 | (message[21] & 0xFF) << 16 | (message[22] & 0xFF) << 24);
				outputState.rotationCount = (message[23] & 0xFF | (message[24] & 0xFF) << 8 | (message[25] & 0xFF) << 16 | (message[26] & 0xFF) << 24);
				Log.d(BluetoothNxtController.logTag, "  m_runState = " + outputState.runState);
				Log.d(BluetoothNxtController.logTag, "  m_tachoLimit = " + outputState.tachoLimit);
				Log.d(BluetoothNxtController.logTag, "  m_tachoCount = " + outputState.tachoCount);
				Log.d(BluetoothNxtController.logTag, "  m_blockTachoCount = " + outputState.blockTachoCount);
				Log.d(BluetoothNxtController.logTag, "  m_rotationCount = " + outputState.rotationCount);
			} else {
				outputState = null;
			}
		} catch (Exception ex) {
			this.event.OnError("GetOutputState failed: " + ex.toString());
			outputState = null;
		}
		return outputState;
	}

	/**
	 * Queries a port's low-speed status and returns two bytes: the status code from reply byte 4
	 * and reply byte 5, which i2cWriteRead treats as the count of bytes ready. There is no catch
	 * here, so a missing reply makes the indexing throw to the caller.
	 */
	private byte[] getI2cStatus(final byte port) {
		Log.d(BluetoothNxtController.logTag, "" + port + ")");
		this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdLsGetStatus, port });
		final byte[] message = this.readMessage();
		if (message[4] != 0) {
			Log.d(BluetoothNxtController.logTag, "I2CGetStatus Error = " + message[4]);
		}
		return new byte[] { message[4], message[5] };
	}

	/**
	 * Clears the motor's tachometer through a no-reply command whose trailing flag byte is 0.
	 */
	private void resetTacho(final int port) {
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdResetMotorTacho, (byte) port, BluetoothNxtController.flagOff });
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "ResetMotorTacho failed!", ex);
		}
	}

	/**
	 * Fetches buffered low-speed data. It returns null when reply byte 4 is nonzero; otherwise
	 * byte 5 gives the count and the data starts at byte 6, so a count of 3 copies bytes 6, 7 and
	 * 8.
	 */
	private byte[] readI2c(final byte port) {
		Log.d(BluetoothNxtController.logTag, "I2CRead(" + port + ")");
		this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdLsRead, port });
		byte[] data;
		final byte[] message = this.readMessage();
		if (message[4] != 0) {
			Log.d(BluetoothNxtController.logTag, "I2CRead Error = " + message[4]);
			data = null;
		} else {
			final byte length = message[5];
			data = new byte[length];
			System.arraycopy(message, 6, data, 0, length);
		}
		return data;
	}

	/**
	 * Reads a sensor port and decodes the reply: byte 6 is the valid flag, bytes 10-11 and 12-13
	 * are the unsigned 16-bit raw and normalized values, and bytes 14-15 and 16-17 are the signed
	 * 16-bit scaled and calibrated values, all little-endian. Returns null when there is no reply
	 * or an exception is logged, so the public sensor readers must handle null.
	 */
	private InputValues getInputValues(final int port) {
		Log.d(BluetoothNxtController.logTag, "GetInput(" + port + ")");
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdGetInputValues, (byte) port });
			final byte[] message = this.readMessage();
			if (message != null) {
				final InputValues inputValues = new InputValues(this);
				inputValues.valid = (message[6] != 0);
				inputValues.rawValue = (message[10] & 0xFF | (message[11] & 0xFF) << 8);
				inputValues.normalizedValue = (message[12] & 0xFF | (message[13] & 0xFF) << 8);
				// The high byte is not masked, but the cast to short keeps only 16 bits, so bytes
				// FF FF give -1 here while the same bytes give 65535 as the raw value.
				inputValues.scaledValue = (short) (message[14] & 0xFF | message[15] << 8);
				inputValues.calibratedValue = (short) (message[17] << 8 | message[16] & 0xFF);
				Log.d(BluetoothNxtController.logTag, "  valid = " + inputValues.valid);
				Log.d(BluetoothNxtController.logTag, "  rawADValue = " + inputValues.rawValue);
				Log.d(BluetoothNxtController.logTag, "  normalizedADValue = " + inputValues.normalizedValue);
				Log.d(BluetoothNxtController.logTag, "  scaledValue = " + inputValues.scaledValue);
				Log.d(BluetoothNxtController.logTag, "  calibratedValue = " + inputValues.calibratedValue);
				return inputValues;
			}
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "GetInputValues failed!", ex);
		}
		return null;
	}

	/**
	 * Parses a file-find reply to the request the caller just sent: status at byte 4, handle at
	 * byte 5, name from byte 6 and a little-endian size in bytes 26-29. Returns null on a nonzero
	 * status or any exception.
	 */
	private FileInfo getFileInfo() {
		FileInfo fileInfo;
		try {
			final byte[] message = this.readMessage();
			if (message[4] == 0) {
				fileInfo = new FileInfo(this);
				if (message.length > 5) {
					fileInfo.handle = message[5];
					// Deleting characters 26-28 and then 0-5 leaves the text from byte 6 up to
					// byte 25; this lines up with byte offsets only when each byte decodes to one
					// character.
					final StringBuffer stringBuffer = new StringBuffer(new String(message)).delete(26, 29).delete(0, 6);
					// Keeps three characters past the first dot, so a name followed by padding
					// ends at its three-letter extension; with no dot, indexOf gives -1 and only
					// the first three characters remain.
					stringBuffer.delete(stringBuffer.indexOf(".") + 4, stringBuffer.length());
					fileInfo.name = stringBuffer.toString();
					fileInfo.size = (message[26] & 0xFF | (message[27] & 0xFF) << 8 | (message[28] & 0xFF) << 16 | (message[29] & 0xFF) << 24);
					Log.d(BluetoothNxtController.logTag, "handle = " + fileInfo.handle);
					Log.d(BluetoothNxtController.logTag, "name = " + fileInfo.name);
					Log.d(BluetoothNxtController.logTag, "size = " + fileInfo.size);
					return fileInfo;
				}
			} else {
				fileInfo = null;
			}
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "FileGetReply failed!", ex);
			fileInfo = null;
		}
		return fileInfo;
	}

	/**
	 * Reads one reply into a fresh 128-byte buffer. A third byte of zero or below (0, or any value
	 * with the high bit set) counts as no reply and gives null, as does any exception from the
	 * link.
	 */
	private byte[] readMessage() {
		byte[] message;
		try {
			message = new byte[128];
			this.link.Receive(message);
			if (message[2] <= 0) {
				message = null;
			}
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "ReadMsg failed!", ex);
			message = null;
		}
		return message;
	}

	@Override
	public void SetId(final String brickId) {
		this.brickId = brickId;
	}

	/**
	 * Sends a find-next request for the given handle, parses the reply through getFileInfo and
	 * closes the handle the reply returns, so each call yields one entry as a FileInfo, or null.
	 */
	public final Object findNextFile(final byte handle) {
		FileInfo fileInfo;
		try {
			Log.d(BluetoothNxtController.logTag, "Finding next file");
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeSystemReply, BluetoothNxtController.cmdFileFindNext, handle });
			fileInfo = this.getFileInfo();
			if (fileInfo != null) {
				this.closeFile(fileInfo.handle);
			}
		} catch (Exception ex) {
			this.event.OnError("FileFindNext failed: " + ex.toString());
			fileInfo = null;
		}
		return fileInfo;
	}

	/**
	 * Reads a 1-based mailbox (sent as mailbox - 1 in byte 5) and converts the payload by type,
	 * matched case-insensitively as text, number or logic. Reply byte 4 is the status and byte 6
	 * the payload length, and the payload starts at byte 7. A nonzero status, an unknown type or
	 * an exception all end in an empty string; exceptions are also sent to OnError.
	 */
	public final String readMail(final int mailbox, final String type, final boolean remove) {
		try {
			Log.d(BluetoothNxtController.logTag, "ReadMail(" + mailbox + ", " + type + ", " + remove + ")");
			this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdMessageRead, (byte) (mailbox + 9), (byte) (mailbox - 1), (byte) (remove ? 1 : 0) });
			final byte[] message = this.readMessage();
			Log.d(BluetoothNxtController.logTag, "status = " + message[4]);
			Log.d(BluetoothNxtController.logTag, "size = " + message[6]);
			if (message[4] == 0) {
				final byte length = message[6];
				if (type.compareToIgnoreCase("text") == 0) {
					final StringBuffer text = new StringBuffer(new String(message)).delete(0, 7);
					// The length counts the terminating null, so cutting at length - 1 keeps just
					// the text: a length of 6 for five letters plus the null keeps 5 characters.
					text.delete(length - 1, text.length());
					return text.toString();
				}
				if (type.compareToIgnoreCase("number") == 0) {
					return this.mailNumber(message);
				}
				if (type.compareToIgnoreCase("logic") == 0) {
					return this.mailLogic(message);
				}
			}
		} catch (Exception ex) {
			this.event.OnError("ReadMail failed: " + ex.toString());
		}
		return "";
	}

	/**
	 * Any positive byte at offset 7 is true; 0 and values with the high bit set are false.
	 */
	private String mailLogic(final byte[] message) {
		return (message[7] > 0) ? "true" : "false";
	}

	/**
	 * Rebuilds a little-endian 32-bit IEEE float from bytes 7-10; bytes 00 00 C0 3F give 1.5.
	 */
	private String mailNumber(final byte[] message) {
		return "" + Float.intBitsToFloat(message[7] & 0xFF | (message[8] & 0xFF) << 8 | (message[9] & 0xFF) << 16 | (message[10] & 0xFF) << 24);
	}

	/**
	 * Frequency and duration go out as 16-bit little-endian values: 440 becomes B8 01 and 500
	 * becomes F4 01. Bits above 16 are dropped.
	 */
	public final void beep(final int frequency, final int duration) {
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdPlayTone, (byte) frequency, (byte) (frequency >>> 8), (byte) duration, (byte) (duration >>> 8) });
		} catch (Exception ex) {
			this.event.OnError("Beep failed: " + ex.toString());
		}
	}

	/**
	 * Sets the input type of a 1-based port from a colour name, matched case-insensitively; any
	 * name other than Red, Green, Blue or Off selects colorDetect.
	 */
	public final void setLampColor(final int port, final String color) {
		try {
			Log.d(BluetoothNxtController.logTag, "SetLampColor(" + port + ",'" + color + "')");
			byte sensorType = BluetoothNxtController.colorDetect;
			if (color.compareToIgnoreCase("Red") == 0) {
				sensorType = BluetoothNxtController.colorRed;
			} else if (color.compareToIgnoreCase("Green") == 0) {
				sensorType = BluetoothNxtController.colorGreen;
			} else if (color.compareToIgnoreCase("Blue") == 0) {
				sensorType = BluetoothNxtController.colorBlue;
			} else if (color.compareToIgnoreCase("Off") == 0) {
				sensorType = BluetoothNxtController.colorOff;
			}
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (port - 1), sensorType, BluetoothNxtController.zeroByte });
		} catch (Exception ex) {
			this.event.OnError("SetLampColor failed: " + ex.toString());
		}
	}

	/**
	 * Writes to a 1-based mailbox. Text is sent null-terminated with a size byte of length + 1. A
	 * number is the float's raw bits in four little-endian bytes plus a zero byte (size 5), so 2.0
	 * becomes 00 00 00 40 00. Logic is one byte, 1 or 0, plus a zero (size 2). An unparsable
	 * number raises NumberFormatException, which is reported through OnError, and an unknown type
	 * sends nothing.
	 */
	public final void sendMail(final int mailbox, final String type, final String value) {
		try {
			Log.d(BluetoothNxtController.logTag, "SendMail(" + mailbox + ", " + type + ", " + value + ")");
			if (type.compareToIgnoreCase("text") == 0) {
				this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdMessageWrite, (byte) (mailbox - 1), (byte) (value.length() + 1) }, ExtensionUtils.toNullTerminatedBytes(value)));
			} else if (type.compareToIgnoreCase("number") == 0) {
				final int bits = Float.floatToRawIntBits(Float.parseFloat(value));
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdMessageWrite, (byte) (mailbox - 1), 5, (byte) bits, (byte) (bits >>> 8), (byte) (bits >>> 16), (byte) (bits >>> 24), 0 });
			} else if (type.compareToIgnoreCase("logic") == 0) {
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdMessageWrite, (byte) (mailbox - 1), 2, (byte) (Boolean.parseBoolean(value) ? 1 : 0), 0 });
			}
		} catch (Exception ex) {
			this.event.OnError("SendMail failed: " + ex.toString());
		}
	}

	/**
	 * Hands the enable prompt to BluetoothHelper using the given activity.
	 */
	public final void bindActivity(final Activity activity) {
		BluetoothHelper.requestEnable(activity);
	}

	/**
	 * The loop byte comes before the null-terminated file name; only the low 8 bits of loop are
	 * sent.
	 */
	public final void playSoundFile(final String fileName, final int loop) {
		try {
			this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdPlaySoundFile, (byte) loop }, ExtensionUtils.toNullTerminatedBytes(fileName)));
		} catch (Exception ex) {
			this.event.OnError("PlaySoundFile failed: " + ex.toString());
		}
	}

	/**
	 * Turns a rotation count into a tacho-limited motor command for each port. The power sign
	 * flips once for reversed and once more for negative rotations, so reversed with -2 rotations
	 * keeps the original sign. The limit is 360 degrees per rotation, rounded, so -1.5 gives 540
	 * with negated power.
	 */
	public final void drive(final String motors, int power, final float rotations, final String options) {
		try {
			final String lowerOptions = options.toLowerCase();
			if (this.reversed) {
				power = -power;
			}
			if (rotations < 0.0f) {
				power = -power;
			}
			final float turns = Math.abs(rotations);
			final int degrees = Math.round(360.0f * turns);
			// A request too small to round to one degree, such as 0.001 rotations (0.36 degrees),
			// sends nothing; exactly 0 rotations still sends commands with limit 0.
			if (!((turns > 0.0f) & degrees == 0)) {
				boolean brake = false;
				if (lowerOptions.indexOf("brake") >= 0) {
					brake = true;
				}
				boolean reset = false;
				if (lowerOptions.indexOf("reset") >= 0) {
					reset = true;
				}
				int directionA = 1;
				if (motors.indexOf("") >= 0) {
					directionA = -1;
				}
				int directionB = 1;
				if (motors.indexOf("") >= 0) {
					directionB = -1;
				}
				int directionC = 1;
				if (motors.indexOf("") >= 0) {
					directionC = -1;
				}
				// Ports are handled in the order B, C, A.
				if (motors.indexOf("") >= 0) {
					// With the reset option, a speed-regulated command with limit 0 goes out
					// before the limited one on the same port.
					if (reset) {
						this.setMotorState(BluetoothNxtController.portB, directionB * power, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulatedFlag, BluetoothNxtController.regulationMotorSpeed, 0, BluetoothNxtController.runStateRunning, 0);
					}
					// The brake option ORs brakeFlag into the mode byte; power is cut to one byte
					// in setMotorState.
					this.setMotorState(BluetoothNxtController.portB, directionB * power, BluetoothNxtController.motorOnFlag | (brake ? BluetoothNxtController.brakeFlag : BluetoothNxtController.zeroByte), BluetoothNxtController.regulationMotorSync, 0, BluetoothNxtController.runStateRunning, degrees);
				}
				if (motors.indexOf("") >= 0) {
					if (reset) {
						this.setMotorState(BluetoothNxtController.portC, directionC * power, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulatedFlag, BluetoothNxtController.regulationMotorSpeed, 0, BluetoothNxtController.runStateRunning, 0);
					}
					this.setMotorState(BluetoothNxtController.portC, directionC * power, BluetoothNxtController.motorOnFlag | (brake ? BluetoothNxtController.brakeFlag : BluetoothNxtController.zeroByte), BluetoothNxtController.regulationMotorSync, 0, BluetoothNxtController.runStateRunning, degrees);
				}
				if (motors.indexOf("") >= 0) {
					if (reset) {
						this.setMotorState(BluetoothNxtController.portA, directionA * power, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulatedFlag, BluetoothNxtController.regulationMotorSpeed, 0, BluetoothNxtController.runStateRunning, 0);
					}
					this.setMotorState(BluetoothNxtController.portA, directionA * power, BluetoothNxtController.motorOnFlag | (brake ? BluetoothNxtController.brakeFlag : BluetoothNxtController.zeroByte), BluetoothNxtController.regulationMotorSync, 0, BluetoothNxtController.runStateRunning, degrees);
				}
			}
		} catch (Exception ex) {
			this.event.OnError("Drive failed: " + ex.toString());
		}
	}

	public final void setReversed(final boolean reversed) {
		this.reversed = reversed;
	}

	/**
	 * Any exception from the helper is reported, and the link is then read as disabled.
	 */
	public final boolean isEnabled() {
		boolean enabled;
		try {
			enabled = this.link.IsEnabled();
		} catch (Exception ex) {
			this.event.OnError("IsEnabled failed: " + ex.toString());
			enabled = false;
		}
		return enabled;
	}

	/**
	 * Looks the name up through the helper's IsFound; exceptions are reported and give false.
	 */
	public final boolean isPaired(final String name) {
		boolean paired;
		try {
			paired = this.link.IsFound(name);
		} catch (Exception ex) {
			this.event.OnError("IsPaired failed: " + ex.toString());
			paired = false;
		}
		return paired;
	}
	
	/**
	 * Takes a 1-based port. For non-negative ports it first sets the switch type with boolean
	 * mode, then reads the scaled value. A null reading throws inside the try, which reports the
	 * error and returns 0.
	 */
	public final int readTouchSensor(final int port) {
		int scaledValue;
		try {
			if (port >= 0) {
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (port - 1), BluetoothNxtController.sensorTypeSwitch, BluetoothNxtController.sensorModeBoolean });
			}
			scaledValue = this.getInputValues(port - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadTouchSensor failed: " + ex.toString());
			scaledValue = 0;
		}
		return scaledValue;
	}

	/**
	 * Selects the active or inactive light type by lampOn (any nonzero value means active) in
	 * percent mode, then returns the scaled value, or 0 after reporting an error.
	 */
	public final int readLightSensor(final int port, final int lampOn) {
		int scaledValue = 0;
		try {
			if (port >= 0) {
				Log.d(BluetoothNxtController.logTag, "ReadLightSensor(" + port + "," + lampOn + ")");
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (port - 1),
						(lampOn != 0) ? BluetoothNxtController.sensorTypeLightActive : BluetoothNxtController.sensorTypeLightInactive,
						BluetoothNxtController.sensorModePercent });
			}
			scaledValue = this.getInputValues(port - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadLightSensor failed: " + ex.toString());
		}
		return scaledValue;
	}

	/**
	 * Maps the mode name case-insensitively to a colour input type, and unknown names keep
	 * colorNone. Returns the scaled value of the 1-based port, or 0 after reporting an error.
	 */
	public final int readColorSensor(final int port, final String mode) {
		int scaledValue = 0;
		try {
			Log.d(BluetoothNxtController.logTag, "ReadColorSensor(" + port + ",'" + mode + "')");
			if (port >= 0) {
				byte sensorType = BluetoothNxtController.colorNone;
				if (mode.compareToIgnoreCase("ColorDetect") == 0) {
					sensorType = BluetoothNxtController.colorDetect;
				} else if (mode.compareToIgnoreCase("RedSense") == 0) {
					sensorType = BluetoothNxtController.colorRed;
				} else if (mode.compareToIgnoreCase("GreenSense") == 0) {
					sensorType = BluetoothNxtController.colorGreen;
				} else if (mode.compareToIgnoreCase("BlueSense") == 0) {
					sensorType = BluetoothNxtController.colorBlue;
				} else if (mode.compareToIgnoreCase("LightSense") == 0) {
					sensorType = BluetoothNxtController.colorOff;
				}
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (port - 1), sensorType, BluetoothNxtController.zeroByte });
			}
			scaledValue = this.getInputValues(port - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadColorSensor failed: " + ex.toString());
		}
		return scaledValue;
	}

	public final void setConnectedEvent(final String connectedEvent) {
		this.connectedEvent = connectedEvent;
	}

	/**
	 * Not wrapped in a try, unlike most public methods here, so helper exceptions reach the
	 * caller.
	 */
	public final boolean isConnected() {
		return this.link.IsConnected();
	}

	/**
	 * Sets the port up as a low-speed sensor and writes the single-shot command to the command
	 * register with no reply bytes. It then waits 100 ms and reads one byte from the measurement
	 * register. Masking with 0xFF gives 0 to 255, so a byte of -56 reads as 200; when no data is
	 * ready, i2cWriteRead yields 0.
	 */
	public final int readDistanceSensor(final int port) {
		int distance = 0;
		try {
			if (port >= 0) {
				this.setupI2cSensor((byte) (port - 1));
			}
			this.sendWithData((byte) (port - 1), new byte[] { BluetoothNxtController.i2cAddress, BluetoothNxtController.i2cCommandRegister, BluetoothNxtController.i2cSingleShot }, BluetoothNxtController.modeNone);
			Thread.sleep(100L);
			distance = (this.i2cWriteRead((byte) (port - 1), BluetoothNxtController.i2cMeasurementRegister, 1)[0] & 0xFF);
		} catch (Exception ex) {
			this.event.OnError("ReadDistanceSensor failed: " + ex.toString());
		}
		return distance;
	}

	/**
	 * Chooses between the two sound types by mode, in percent mode, then returns the 1-based
	 * port's scaled value, or 0 after reporting an error.
	 */
	public final int readSoundSensor(final int port, final String mode) {
		int scaledValue = 0;
		try {
			if (port >= 0) {
				final boolean unweighted = mode.compareToIgnoreCase("") == 0;
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (port - 1),
						unweighted ? BluetoothNxtController.sensorTypeSoundDb : BluetoothNxtController.sensorTypeSoundDbA, BluetoothNxtController.sensorModePercent });
			}
			scaledValue = this.getInputValues(port - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadSoundSensor failed: " + ex.toString());
		}
		return scaledValue;
	}

	/**
	 * Closes the helper's link; errors are reported through OnError rather than thrown.
	 */
	public final void disconnect() {
		try {
			Log.d(BluetoothNxtController.logTag, "Disconnecting bluetooth");
			this.link.Close();
		} catch (Exception ex) {
			this.event.OnError("Disconnect failed: " + ex.toString());
		}
	}

	/**
	 * Returns true at once, before the link is open. The outcome arrives through the connected
	 * event raised by NxtConnectTask, and frames sent meanwhile are dropped by send.
	 */
	public final boolean connect(final String device) {
		new Thread(new NxtConnectTask(this, device)).start();
		return true;
	}

	public final void stopProgram() {
		try {
			// The 4-byte frame gets a length of 2 in send; the reply is then read and discarded,
			// so it is not left for the next readMessage.
			this.send(new byte[] { BluetoothNxtController.modeNone, BluetoothNxtController.modeNone, BluetoothNxtController.modeNone, BluetoothNxtController.cmdStopProgram });
			this.readMessage();
		} catch (Exception ex) {
			this.event.OnError("StopProgram failed: " + ex.toString());
		}
	}

	/**
	 * Reads the chosen port's output state, and any nonzero run state counts as running. A missing
	 * state throws inside the try and gives false after reporting.
	 */
	public final boolean isMotorRunning(final String motor) {
		try {
			int port = 0;
			if (motor.indexOf("") >= 0) {
				port = 1;
			} else if (motor.indexOf("") >= 0) {
				port = 2;
			}
			final OutputState outputState = this.getOutputState(port);
			return outputState.runState != 0;
		} catch (Exception ex) {
			this.event.OnError("IsMotorRunning failed: " + ex.toString());
			return false;
		}
	}

	/**
	 * Converts the rotation count in degrees to turns, so 540 gives 1.5. There is no try here, so
	 * a null output state throws to the caller.
	 */
	public final float getMotorRotations(final String motor) {
		int port = 0;
		if (motor.indexOf("") >= 0) {
			port = 1;
		} else if (motor.indexOf("") >= 0) {
			port = 2;
		}
		return this.getOutputState(port).rotationCount / 360.0f;
	}

	/**
	 * Requests the running program's name. On status 0 it drops the first five reply characters
	 * and keeps three past the first dot; otherwise, or on error, it returns an empty string.
	 */
	public final String getCurrentProgram() {
		StringBuffer stringBuffer = null;
		try {
			this.send(new byte[] { 0, 0, 0, BluetoothNxtController.cmdGetCurrentProgram });
			final byte[] message = this.readMessage();
			if (message[4] == 0) {
				stringBuffer = new StringBuffer(new String(message)).delete(0, 5);
				stringBuffer.delete(stringBuffer.indexOf(".") + 4, stringBuffer.length());
				return stringBuffer.toString();
			}
		} catch (Exception ex) {
			this.event.OnError("GetCurrentProgram failed: " + ex.toString());
			return "";
		}
		return "";
	}

	/**
	 * Resets tachometers in the order B, C, A with no-reply commands.
	 */
	public final void resetPosition(final String motors) {
		try {
			if (motors.indexOf("") >= 0) {
				this.resetTacho(BluetoothNxtController.portB);
			}
			if (motors.indexOf("") >= 0) {
				this.resetTacho(BluetoothNxtController.portC);
			}
			if (motors.indexOf("") >= 0) {
				this.resetTacho(BluetoothNxtController.portA);
			}
		} catch (Exception ex) {
			this.event.OnError("Reset failed: " + ex.toString());
		}
	}

	/**
	 * Sends zero power with the motor-on, regulated and brake flags set, in the order B, C, A;
	 * stop differs only by leaving the regulated and brake flags off.
	 */
	public final void brake(final String motors) {
		try {
			if (motors.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portB, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulatedFlag | BluetoothNxtController.brakeFlag, BluetoothNxtController.regulationMotorSpeed, BluetoothNxtController.zeroByte, BluetoothNxtController.runStateRunning, 0);
			}
			if (motors.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portC, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulatedFlag | BluetoothNxtController.brakeFlag, BluetoothNxtController.regulationMotorSpeed, BluetoothNxtController.zeroByte, BluetoothNxtController.runStateRunning, 0);
			}
			if (motors.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portA, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulatedFlag | BluetoothNxtController.brakeFlag, BluetoothNxtController.regulationMotorSpeed, BluetoothNxtController.zeroByte, BluetoothNxtController.runStateRunning, 0);
			}
		} catch (Exception ex) {
			this.event.OnError("Brake failed: " + ex.toString());
		}
	}

	/**
	 * Sends zero power with only motorOnFlag in the mode byte, in the order B, C, A.
	 */
	public final void stop(final String motors) {
		try {
			if (motors.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portB, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag,BluetoothNxtController.regulationMotorSpeed, BluetoothNxtController.zeroByte, BluetoothNxtController.runStateRunning, 0);
			}
			if (motors.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portC, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag,BluetoothNxtController.regulationMotorSpeed, BluetoothNxtController.zeroByte, BluetoothNxtController.runStateRunning, 0);
			}
			if (motors.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portA, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag,BluetoothNxtController.regulationMotorSpeed, BluetoothNxtController.zeroByte, BluetoothNxtController.runStateRunning, 0);
			}
		} catch (Exception ex) {
			this.event.OnError("Stop failed: " + ex.toString());
		}
	}

	/**
	 * Sends the null-terminated file name after a header whose command byte is zeroByte.
	 */
	public final void startProgram(final String fileName) {
		try {
			this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.zeroByte }, ExtensionUtils.toNullTerminatedBytes(fileName)));
		} catch (Exception ex) {
			this.event.OnError("StartProgram failed: " + ex.toString());
		}
	}

	/**
	 * Starts a file search with a null-terminated pattern, parses the first match through
	 * getFileInfo and closes its handle. Returns that FileInfo, or null on no match or error.
	 */
	public final Object findFiles(final String pattern) {
		Log.d(BluetoothNxtController.logTag, "Finding files matching " + pattern);
		FileInfo fileInfo;
		try {
			this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeSystemReply, BluetoothNxtController.cmdFileFindFirst }, ExtensionUtils.toNullTerminatedBytes(pattern)));
			fileInfo = this.getFileInfo();
			if (fileInfo != null) {
				this.closeFile(fileInfo.handle);
			}
		} catch (Exception ex) {
			this.event.OnError("FileFindFirst failed: " + ex.toString());
			fileInfo = null;
		}
		return fileInfo;
	}
}
