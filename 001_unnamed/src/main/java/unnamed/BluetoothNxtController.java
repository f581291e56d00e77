package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class BluetoothNxtController implements IBase {
	private static byte modeNone;
	private static byte typeDirectNoReply;
	private static byte typeSystemNoReply;
	private static byte typeDirectReply;
	private static byte portA;
	private static byte portB;
	private static byte portC;
	private static byte cmdPlayTone;
	private static byte cmdPlaySoundFile;
	private static byte cmdMessageWrite;
	private static byte cmdGetBatteryLevel;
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
	private static byte cmdLsSetup;
	private static byte cmdFileFindFirst;
	private static byte cmdFileFindNext;
	private static byte motorOnFlag;
	private static byte brakeFlag;
	private static byte regulationMode;
	private static byte zeroByte;
	private static byte runStateRunning;
	private static byte runStateRolling;
	private static byte fullPowerDefault;
	private static byte zeroPowerOff;
	private static byte motorPowerFull;
	private static byte sensorModeRaw;
	private static byte sensorModeBool;
	private static byte sensorTypeLightActive;
	private static byte sensorTypeLightInactive;
	private static byte sensorTypeSoundDb;
	private static byte sensorTypeSoundDbA;
	private static byte sensorTypeCustom;
	private static byte colorDetect;
	private static byte colorRed;
	private static byte colorGreen;
	private static byte colorBlue;
	private static byte colorOff;
	private static byte colorNone;
	private static byte cmdLsGetStatus;
	private static byte i2cWriteCmd;
	private static byte statusPending;
	private static byte statusPendingAlt;
	private static byte i2cCommandByte;
	private static byte i2cReadCommand;
	private static byte i2cRegister;
	static String logTag;

	String brickId;
	volatile boolean connecting;
	IEvent event;
	private Context context;
	String connectedEvent;
	private boolean reversed;
	BluetoothHelper link;

    public BluetoothNxtController(Context context, IEvent event) {
		this.connecting = false;
		this.reversed = false;
		this.context = context;
		this.event = event;
		this.link = new BluetoothHelper(this.context);
	}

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
		typeSystemNoReply = 1;
		typeDirectReply = -127;
		portA = 0;
		portB = 1;
		portC = 2;
		cmdPlayTone = 3;
		cmdPlaySoundFile = 2;
		cmdMessageWrite = 9;
		cmdGetBatteryLevel = 19;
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
		cmdLsSetup = -124;
		cmdFileFindFirst = -122;
		cmdFileFindNext = -121;
		motorOnFlag = 1;
		brakeFlag = 2;
		regulationMode = 4;
		zeroByte = 0;
		runStateRunning = 1;
		runStateRolling = 2;
		fullPowerDefault = 32;
		zeroPowerOff = 0;
		motorPowerFull = 32;
		sensorModeRaw = -128;
		sensorModeBool = 1;
		sensorTypeLightActive = 5;
		sensorTypeLightInactive = 6;
		sensorTypeSoundDb = 7;
		sensorTypeSoundDbA = 8;
		sensorTypeCustom = 11;
		colorDetect = 13;
		colorRed = 14;
		colorGreen = 15;
		colorBlue = 16;
		colorOff = 17;
		colorNone = 0;
		cmdLsGetStatus = 14;
		i2cWriteCmd = 2;
		statusPending = 32;
		statusPendingAlt = -32;
		i2cCommandByte = 65;
		i2cReadCommand = 66;
		i2cRegister = 1;
		BluetoothNxtController.logTag = "";
	}

	private void sendWithData(final byte n, final byte[] array, final byte b) {
		this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdLsWrite, n, (byte) array.length, b }, array));
	}

	private void setMotorState(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetOutputState, (byte) n, (byte) n2, (byte) n3, (byte) n4, 0, (byte) n6, (byte) n7, (byte) (n7 >>> 8), (byte) (n7 >>> 16), (byte) (n7 >>> 24) });
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "SetMtrState failed!", (Throwable) ex);
		}
	}

	private void send(final byte[] array) {
		if (this.connecting) {
			Log.d(BluetoothNxtController.logTag, "Can't send while connecting");
		} else {
			try {
				// the first two bytes carry the length of the rest of the message
				array[0] = (byte) (array.length - 2 & 0x3F);
				array[1] = 0;
				this.link.Send(array, true);
			} catch (Exception ex) {
				Log.e(BluetoothNxtController.logTag, "SendMsg failed!", (Throwable) ex);
			}
		}
	}

	private byte[] i2cWriteRead(final byte b, final byte b2, final int n) {
		this.sendWithData(b, new byte[] { BluetoothNxtController.i2cWriteCmd, b2 }, (byte) 1);
		byte[] array;
		do {
			array = this.getI2cStatus(b);
		} while ((array[0] == BluetoothNxtController.statusPending) | (array[0] == BluetoothNxtController.statusPendingAlt));
		Log.d(BluetoothNxtController.logTag, "Status = " + array[0]);
		byte[] i2c;
		if (array[1] == 0) {
			Log.d(BluetoothNxtController.logTag, "No I2C data found!");
			i2c = new byte[1];
		} else {
			i2c = this.readI2c(b);
		}
		return i2c;
	}

	private static byte[] concat(final byte[] array, final byte[] array2) {
		final byte[] array3 = new byte[array.length + array2.length];
		System.arraycopy(array, 0, array3, 0, array.length);
		System.arraycopy(array2, 0, array3, array.length, array2.length);
		return array3;
	}

	private void sendByteCommand(final byte b) {
		this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectReply, BluetoothNxtController.cmdLsSetup, b });
	}

	private void setupMotor(final byte b) {
		this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, b, BluetoothNxtController.sensorTypeCustom, BluetoothNxtController.zeroByte });
		this.getI2cStatus(b);
		this.readI2c(b);
	}

	private OutputState getOutputState(final int n) {
		OutputState _outputState;
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdGetOutputState, (byte) n });
			final byte[] message = this.readMessage();
			if (message != null) {
				_outputState = new OutputState(this);
				_outputState.runState = message[10];
				_outputState.tachoLimit = (message[11] & 0xFF | (message[12] & 0xFF) << 8 | (message[13] & 0xFF) << 16 | (message[14] & 0xFF) << 24);
				_outputState.tachoCount = (message[15] & 0xFF | (message[16] & 0xFF) << 8 | (message[17] & 0xFF) << 16 | (message[18] & 0xFF) << 24);
				_outputState.blockTachoCount = (message[19] & 0xFF | (message[20] & 0xFF) << 8 | (message[21] & 0xFF) << 16 | (message[22] & 0xFF) << 24);
				_outputState.rotationCount = (message[23] & 0xFF | (message[24] & 0xFF) << 8 | (message[25] & 0xFF) << 16 | (message[26] & 0xFF) << 24);
				Log.d(BluetoothNxtController.logTag, "  m_runState = " + _outputState.runState);
				Log.d(BluetoothNxtController.logTag, "  m_tachoLimit = " + _outputState.tachoLimit);
				Log.d(BluetoothNxtController.logTag, "  m_tachoCount = " + _outputState.tachoCount);
				Log.d(BluetoothNxtController.logTag, "  m_blockTachoCount = " + _outputState.blockTachoCount);
				Log.d(BluetoothNxtController.logTag, "  m_rotationCount = " + _outputState.rotationCount);
			} else {
				_outputState = null;
			}
		} catch (Exception ex) {
			this.event.OnError("GetOutputState failed: " + ex.toString());
			_outputState = null;
		}
		return _outputState;
	}

	private byte[] getI2cStatus(final byte b) {
		Log.d(BluetoothNxtController.logTag, "" + b + ")");
		this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdLsGetStatus, b });
		final byte[] message = this.readMessage();
		if (message[4] != 0) {
			Log.d(BluetoothNxtController.logTag, "I2CGetStatus Error = " + message[4]);
		}
		return new byte[] { message[4], message[5] };
	}

	private void resetTacho(final int n) {
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdResetMotorTacho, (byte) n, BluetoothNxtController.flagOff });
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "ResetMotorTacho failed!", (Throwable) ex);
		}
	}

	private byte[] readI2c(final byte b) {
		Log.d(BluetoothNxtController.logTag, "I2CRead(" + b + ")");
		this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdLsRead, b });
		byte[] array;
		final byte[] message = this.readMessage();
		if (message[4] != 0) {
			Log.d(BluetoothNxtController.logTag, "I2CRead Error = " + message[4]);
			array = null;
		} else {
			final byte b2 = message[5];
			array = new byte[b2];
			System.arraycopy(message, 6, array, 0, b2);
		}
		return array;
	}

	private InputValues getInputValues(final int n) {
		Log.d(BluetoothNxtController.logTag, "GetInput(" + n + ")");
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdGetInputValues, (byte) n });
			final byte[] message = this.readMessage();
			if (message != null) {
				final InputValues inputValues = new InputValues(this);
				inputValues.valid = (message[6] != 0);
				inputValues.rawValue = (message[10] & 0xFF | (message[11] & 0xFF) << 8);
				inputValues.normalizedValue = (message[12] & 0xFF | (message[13] & 0xFF) << 8);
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
			Log.e(BluetoothNxtController.logTag, "GetInputValues failed!", (Throwable) ex);
		}
		return null;
	}

	private FileInfo getFileInfo() {
		FileInfo fileInfo;
		try {
			final byte[] message = this.readMessage();
			if (message[4] == 0) {
				fileInfo = new FileInfo(this);
				if (message.length > 5) {
					fileInfo.handle = message[5];
					final StringBuffer stringBuffer = new StringBuffer(new String(message)).delete(26, 29).delete(0, 6);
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
			Log.e(BluetoothNxtController.logTag, "FileGetReply failed!", (Throwable) ex);
			fileInfo = null;
		}
		return fileInfo;
	}

	private byte[] readMessage() {
		byte[] array;
		try {
			array = new byte[128];
			this.link.Receive(array);
			if (array[2] <= 0) {
				array = null;
			}
		} catch (Exception ex) {
			Log.e(BluetoothNxtController.logTag, "ReadMsg failed!", (Throwable) ex);
			array = null;
		}
		return array;
	}

	@Override
	public void SetId(final String brickId) {
		this.brickId = brickId;
	}

	public final Object findNextFile(final byte b) {
		FileInfo fileInfo;
		try {
			Log.d(BluetoothNxtController.logTag, "Finding next file");
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeSystemNoReply, BluetoothNxtController.cmdFileFindNext, b });
			fileInfo = this.getFileInfo();
			if (fileInfo != null) {
				this.sendByteCommand(fileInfo.handle);
			}
		} catch (Exception ex) {
			this.event.OnError("FileFindNext failed: " + ex.toString());
			fileInfo = null;
		}
		return fileInfo;
	}

	public final String readMail(final int n, final String s, final boolean b) {
		try {
			Log.d(BluetoothNxtController.logTag, "ReadMail(" + n + ", " + s + ", " + b + ")");
			this.send(new byte[] { 0, 0, BluetoothNxtController.modeNone, BluetoothNxtController.cmdGetBatteryLevel, (byte) (n + 9), (byte) (n - 1), (byte) (b ? 1 : 0) });
			final byte[] message = this.readMessage();
			Log.d(BluetoothNxtController.logTag, "status = " + message[4]);
			Log.d(BluetoothNxtController.logTag, "size = " + message[6]);
			if (message[4] == 0) {
				final byte b2 = message[6];
				if (s.compareToIgnoreCase("text") == 0) {
					final StringBuffer stringBuffer2 = new StringBuffer(new String(message)).delete(0, 7);
					stringBuffer2.delete(b2 - 1, stringBuffer2.length());
					return stringBuffer2.toString();
				}
				if (s.compareToIgnoreCase("number") == 0) {
					return this.finalString(message);
				}
				if (s.compareToIgnoreCase("logic") == 0) {
					return this.finalString2(message);
				}
			}
		} catch (Exception ex) {
			this.event.OnError("ReadMail failed: " + ex.toString());
		}
		return "";
	}

	private String finalString2(final byte[] array) {
		return (array[7] > 0) ? "true" : "false";
	}

	private String finalString(final byte[] array) {
		return "" + Float.intBitsToFloat(array[7] & 0xFF | (array[8] & 0xFF) << 8 | (array[9] & 0xFF) << 16 | (array[10] & 0xFF) << 24);
	}

	public final void beep(final int n, final int n2) {
		try {
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdPlayTone, (byte) n, (byte) (n >>> 8), (byte) n2, (byte) (n2 >>> 8) });
		} catch (Exception ex) {
			this.event.OnError("Beep failed: " + ex.toString());
		}
	}

	public final void setLampColor(final int n, final String s) {
		try {
			Log.d(BluetoothNxtController.logTag, "SetLampColor(" + n + ",'" + s + "')");
			byte b = BluetoothNxtController.colorDetect;
			if (s.compareToIgnoreCase("Red") == 0) {
				b = BluetoothNxtController.colorRed;
			} else if (s.compareToIgnoreCase("Green") == 0) {
				b = BluetoothNxtController.colorGreen;
			} else if (s.compareToIgnoreCase("Blue") == 0) {
				b = BluetoothNxtController.colorBlue;
			} else if (s.compareToIgnoreCase("Off") == 0) {
				b = BluetoothNxtController.colorOff;
			}
			this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (n - 1), b, BluetoothNxtController.zeroByte });
		} catch (Exception ex) {
			this.event.OnError("SetLampColor failed: " + ex.toString());
		}
	}

	public final void sendMail(final int n, final String s, final String s2) {
		try {
			Log.d(BluetoothNxtController.logTag, "SendMail(" + n + ", " + s + ", " + s2 + ")");
			if (s.compareToIgnoreCase("text") == 0) {
				this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdMessageWrite, (byte) (n - 1), (byte) (s2.length() + 1) }, ExtensionUtils.toNullTerminatedBytes(s2)));
			} else if (s.compareToIgnoreCase("number") == 0) {
				final int floatToRawIntBits = Float.floatToRawIntBits(Float.parseFloat(s2));
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdMessageWrite, (byte) (n - 1), 5, (byte) floatToRawIntBits, (byte) (floatToRawIntBits >>> 8), (byte) (floatToRawIntBits >>> 16), (byte) (floatToRawIntBits >>> 24), 0 });
			} else if (s.compareToIgnoreCase("logic") == 0) {
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdMessageWrite, (byte) (n - 1), 2, (byte) (Boolean.parseBoolean(s2) ? 1 : 0), 0 });
			}
		} catch (Exception ex) {
			this.event.OnError("SendMail failed: " + ex.toString());
		}
	}

	public final void bindActivity(final Activity activity) {
		BluetoothHelper.requestEnable(activity);
	}

	public final void playSoundFile(final String s, final int n) {
		try {
			this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdPlaySoundFile, (byte) n }, ExtensionUtils.toNullTerminatedBytes(s)));
		} catch (Exception ex) {
			this.event.OnError("PlaySoundFile failed: " + ex.toString());
		}
	}

	public final void drive(final String s, int n, final float f, final String s2) {
		try {
			final String lowerCase = s2.toLowerCase();
			if (this.reversed) {
				n = -n;
			}
			if (f < 0.0f) {
				n = -n;
			}
			final float abs = Math.abs(f);
			final int round = Math.round(360.0f * abs);
			if (!((abs > 0.0f) & round == 0)) {
				boolean b = false;
				if (lowerCase.indexOf("brake") >= 0) {
					b = true;
				}
				boolean b2 = false;
				if (lowerCase.indexOf("reset") >= 0) {
					b2 = true;
				}
				int n2 = 1;
				if (s.indexOf("") >= 0) {
					n2 = -1;
				}
				int n3 = 1;
				if (s.indexOf("") >= 0) {
					n3 = -1;
				}
				int n4 = 1;
				if (s.indexOf("") >= 0) {
					n4 = -1;
				}
				if (s.indexOf("") >= 0) {
					if (b2) {
						this.setMotorState(BluetoothNxtController.portB, n3 * n, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulationMode, BluetoothNxtController.runStateRunning, 0, BluetoothNxtController.fullPowerDefault, 0);
					}
					this.setMotorState(BluetoothNxtController.portB, n3 * n, BluetoothNxtController.motorOnFlag | (b ? BluetoothNxtController.brakeFlag : BluetoothNxtController.zeroByte), BluetoothNxtController.runStateRolling, 0, BluetoothNxtController.fullPowerDefault, round);
				}
				if (s.indexOf("") >= 0) {
					if (b2) {
						this.setMotorState(BluetoothNxtController.portC, n4 * n, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulationMode, BluetoothNxtController.runStateRunning, 0, BluetoothNxtController.fullPowerDefault, 0);
					}
					this.setMotorState(BluetoothNxtController.portC, n4 * n, BluetoothNxtController.motorOnFlag | (b ? BluetoothNxtController.brakeFlag : BluetoothNxtController.zeroByte), BluetoothNxtController.runStateRolling, 0, BluetoothNxtController.fullPowerDefault, round);
				}
				if (s.indexOf("") >= 0) {
					if (b2) {
						this.setMotorState(0, n2 * n, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulationMode, BluetoothNxtController.runStateRunning, 0, BluetoothNxtController.fullPowerDefault, 0);
					}
					this.setMotorState(0, n2 * n, BluetoothNxtController.motorOnFlag | (b ? BluetoothNxtController.brakeFlag : BluetoothNxtController.zeroByte), BluetoothNxtController.runStateRolling, 0, BluetoothNxtController.fullPowerDefault, round);
				}
			}
		} catch (Exception ex) {
			this.event.OnError("Drive failed: " + ex.toString());
		}
	}

	public final void setReversed(final boolean reversed) {
		this.reversed = reversed;
	}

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

	public final boolean isPaired(final String s) {
		boolean paired;
		try {
			paired = this.link.IsFound(s);
		} catch (Exception ex) {
			this.event.OnError("IsPaired failed: " + ex.toString());
			paired = false;
		}
		return paired;
	}
	
	public final int readTouchSensor(final int n) {
		int scaledValue;
		try {
			if (n >= 0) {
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (n - 1), BluetoothNxtController.sensorModeBool, BluetoothNxtController.motorPowerFull });
			}
			scaledValue = this.getInputValues(n - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadTouchSensor failed: " + ex.toString());
			scaledValue = 0;
		}
		return scaledValue;
	}

	public final int readLightSensor(final int n, final int n2) {
		int scaledValue = 0;
		try {
			if (n >= 0) {
				Log.d(BluetoothNxtController.logTag, "ReadLightSensor(" + n + "," + n2 + ")");
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (n - 1),
						(n2 != 0) ? BluetoothNxtController.sensorTypeLightActive : BluetoothNxtController.sensorTypeLightInactive,
						BluetoothNxtController.sensorModeRaw });
			}
			scaledValue = this.getInputValues(n - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadLightSensor failed: " + ex.toString());
		}
		return scaledValue;
	}

	public final int readColorSensor(final int n, final String s) {
		int scaledValue = 0;
		try {
			Log.d(BluetoothNxtController.logTag, "ReadColorSensor(" + n + ",'" + s + "')");
			if (n >= 0) {
				byte b = BluetoothNxtController.colorNone;
				if (s.compareToIgnoreCase("ColorDetect") == 0) {
					b = BluetoothNxtController.colorDetect;
				} else if (s.compareToIgnoreCase("RedSense") == 0) {
					b = BluetoothNxtController.colorRed;
				} else if (s.compareToIgnoreCase("GreenSense") == 0) {
					b = BluetoothNxtController.colorGreen;
				} else if (s.compareToIgnoreCase("BlueSense") == 0) {
					b = BluetoothNxtController.colorBlue;
				} else if (s.compareToIgnoreCase("LightSense") == 0) {
					b = BluetoothNxtController.colorOff;
				}
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (n - 1), b, BluetoothNxtController.zeroByte });
			}
			scaledValue = this.getInputValues(n - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadColorSensor failed: " + ex.toString());
		}
		return scaledValue;
	}

	public final void setConnectedEvent(final String connectedEvent) {
		this.connectedEvent = connectedEvent;
	}

	public final boolean isConnected() {
		return this.link.IsConnected();
	}

	public final int readDistanceSensor(final int n) {
		int n2 = 0;
		try {
			if (n >= 0) {
				this.setupMotor((byte) (n - 1));
			}
			this.sendWithData((byte) (n - 1), new byte[] { BluetoothNxtController.i2cWriteCmd, BluetoothNxtController.i2cCommandByte, BluetoothNxtController.i2cRegister }, BluetoothNxtController.modeNone);
			Thread.sleep(100L);
			n2 = (this.i2cWriteRead((byte) (n - 1), BluetoothNxtController.i2cReadCommand, 1)[0] & 0xFF);
		} catch (Exception ex) {
			this.event.OnError("ReadDistanceSensor failed: " + ex.toString());
		}
		return n2;
	}

	public final int readSoundSensor(final int n, final String s) {
		int scaledValue = 0;
		try {
			if (n >= 0) {
				final boolean b = s.compareToIgnoreCase("") == 0;
				this.send(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.cmdSetInputMode, (byte) (n - 1),
						b ? BluetoothNxtController.sensorTypeSoundDb : BluetoothNxtController.sensorTypeSoundDbA, BluetoothNxtController.sensorModeRaw });
			}
			scaledValue = this.getInputValues(n - 1).scaledValue;
		} catch (Exception ex) {
			this.event.OnError("ReadSoundSensor failed: " + ex.toString());
		}
		return scaledValue;
	}

	public final void disconnect() {
		try {
			Log.d(BluetoothNxtController.logTag, "Disconnecting bluetooth");
			this.link.Close();
		} catch (Exception ex) {
			this.event.OnError("Disconnect failed: " + ex.toString());
		}
	}

	public final boolean connect(final String s) {
		new Thread(new ConnectTask3(this, s)).start();
		return true;
	}

	public final void stopProgram() {
		try {
			this.send(new byte[] { BluetoothNxtController.modeNone, BluetoothNxtController.modeNone, BluetoothNxtController.modeNone, BluetoothNxtController.cmdStopProgram });
			this.readMessage();
		} catch (Exception ex) {
			this.event.OnError("StopProgram failed: " + ex.toString());
		}
	}

	public final boolean isMotorRunning(final String s) {
		try {
			int n = 0;
			if (s.indexOf("") >= 0) {
				n = 1;
			} else if (s.indexOf("") >= 0) {
				n = 2;
			}
			final OutputState outputState = this.getOutputState(n);
			return outputState.runState != 0;
		} catch (Exception ex) {
			this.event.OnError("IsMotorRunning failed: " + ex.toString());
			return false;
		}
	}

	public final float getMotorRotations(final String s) {
		int n = 0;
		if (s.indexOf("") >= 0) {
			n = 1;
		} else if (s.indexOf("") >= 0) {
			n = 2;
		}
		return this.getOutputState(n).rotationCount / 360.0f;
	}

	public final String getCurrentProgram() {
		StringBuffer stringBuffer = null;
		try {
			this.send(new byte[] { 0, 0, 0, 17 });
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

	public final void resetPosition(final String s) {
		try {
			if (s.indexOf("") >= 0) {
				this.resetTacho(BluetoothNxtController.portB);
			}
			if (s.indexOf("") >= 0) {
				this.resetTacho(BluetoothNxtController.portC);
			}
			if (s.indexOf("") >= 0) {
				this.resetTacho(BluetoothNxtController.portA);
			}
		} catch (Exception ex) {
			this.event.OnError("Reset failed: " + ex.toString());
		}
	}

	public final void brake(final String s) {
		try {
			if (s.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portB, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulationMode | BluetoothNxtController.brakeFlag, BluetoothNxtController.runStateRunning, BluetoothNxtController.zeroByte, BluetoothNxtController.fullPowerDefault, 0);
			}
			if (s.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portC, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulationMode | BluetoothNxtController.brakeFlag, BluetoothNxtController.runStateRunning, BluetoothNxtController.zeroByte, BluetoothNxtController.fullPowerDefault, 0);
			}
			if (s.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portA, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag | BluetoothNxtController.regulationMode | BluetoothNxtController.brakeFlag, BluetoothNxtController.runStateRunning, BluetoothNxtController.zeroByte, BluetoothNxtController.fullPowerDefault, 0);
			}
		} catch (Exception ex) {
			this.event.OnError("Brake failed: " + ex.toString());
		}
	}

	public final void stop(final String s) {
		try {
			if (s.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portB, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag,BluetoothNxtController.runStateRunning, BluetoothNxtController.zeroByte, BluetoothNxtController.fullPowerDefault, 0);
			}
			if (s.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portC, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag,BluetoothNxtController.runStateRunning, BluetoothNxtController.zeroByte, BluetoothNxtController.fullPowerDefault, 0);
			}
			if (s.indexOf("") >= 0) {
				this.setMotorState(BluetoothNxtController.portA, BluetoothNxtController.zeroPowerOff, BluetoothNxtController.motorOnFlag,BluetoothNxtController.runStateRunning, BluetoothNxtController.zeroByte, BluetoothNxtController.fullPowerDefault, 0);
			}
		} catch (Exception ex) {
			this.event.OnError("Stop failed: " + ex.toString());
		}
	}

	public final void startProgram(final String s) {
		try {
			this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeDirectNoReply, BluetoothNxtController.zeroByte }, ExtensionUtils.toNullTerminatedBytes(s)));
		} catch (Exception ex) {
			this.event.OnError("StartProgram failed: " + ex.toString());
		}
	}

	public final Object findFiles(final String s) {
		Log.d(BluetoothNxtController.logTag, "Finding files matching " + s);
		FileInfo fileInfo;
		try {
			this.send(this.concat(new byte[] { 0, 0, BluetoothNxtController.typeSystemNoReply, BluetoothNxtController.cmdFileFindFirst }, ExtensionUtils.toNullTerminatedBytes(s)));
			fileInfo = this.getFileInfo();
			if (fileInfo != null) {
				this.sendByteCommand(fileInfo.handle);
			}
		} catch (Exception ex) {
			this.event.OnError("FileFindFirst failed: " + ex.toString());
			fileInfo = null;
		}
		return fileInfo;
	}
}
