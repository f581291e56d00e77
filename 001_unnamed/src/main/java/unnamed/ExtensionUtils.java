package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class ExtensionUtils implements AudioFilter {
	private WaveType waveform;
	private long period;
	private long sampleIndex;

	public static Method pointerCountMethod;
	public static Method getXMethod;
	public static Method getYMethod;

	public ExtensionUtils() {
		setWaveform(WaveType.SIN);
		setSampleRate(1000.0D);
	}

	public static char keyToChar(KeyEvent event) {
		char ret = '\000';

		if (isEnterKey(event))
			ret = '\n';
		else if (isDeleteKey(event))
			ret = '\b';
		else if (isTabKey(event))
			ret = '\t';
		else if (isSpaceKey(event))
			ret = ' ';
		else if (event.isPrintingKey())
			ret = (char) event.getUnicodeChar(event.getMetaState());

		return ret;
	}

	public static float getPointerX(MotionEvent event, int pointerIndex) {
		float x = 0.0F;
		try {
			if (getXMethod != null)
				x = ((Float) getXMethod.invoke(event, new Object[] { Integer
						.valueOf(pointerIndex) }));
			else if (pointerIndex == 0)
				x = event.getX();
		} catch (Exception e) {
		}
		return x;
	}

	public static int updateExtension(Context context, ContentValues values,
			String selection, String[] selectionArgs) {
		String where = getPackageSelection(context);
		if (!(TextUtils.isEmpty(selection)))
			where = new StringBuilder().append(where).append(" AND (")
					.append(selection).append(")").toString();
		PackageChecker.prepareValues(context, values);
		return context
				.getContentResolver()
				.update(SourceUris.sourceUri,
						values, where, null);
	}

	public static int deleteExtension(Context context, String selection,
			String[] selectionArgs) {
		String where = getPackageSelection(context);
		if (!(TextUtils.isEmpty(selection)))
			where = new StringBuilder().append(where).append(" AND (")
					.append(selection).append(")").toString();
		return context
				.getContentResolver()
				.delete(SourceUris.sourceUri, where, null);
	}

	public static int getPointerCount(MotionEvent event) {
		int cnt = 1;
		try {
			if (pointerCountMethod != null)
				cnt = ((Integer) pointerCountMethod.invoke(event,
						new Object[0]));
		} catch (Exception e) {
		}
		return cnt;
	}

	public static long getExtensionRowId(Context context) {
		String packageName = context.getPackageName();
		String[] selectionArgs = { packageName };
		Cursor c = null;
		try {
			try {
				c = context.getContentResolver().query(
						ExtensionsUris.extensionsUri, null, "packageName = ?",
						selectionArgs, null);
				return ((c == null) || (!(c.moveToFirst())) ? -1L : c.getLong(c
						.getColumnIndex("_id")));
			} catch (SQLException e) {
				ExtensionLogger.logException("Failed to query extension", e);

			} catch (SecurityException e) {
				ExtensionLogger.logException("Failed to query extension", e);

			} catch (IllegalArgumentException e) {
				ExtensionLogger.logException("Failed to query extension", e);
			}

			return -1L;
		} finally {
			if (c != null)
				c.close();
		}
	}

	public static long getExtensionRowIdBySpecificId(Context context, String id) {
		String selection = null;
		if (id != null)
			selection = new StringBuilder().append("extension_specific_id = ")
					.append(DatabaseUtils.sqlEscapeString(id)).toString();
		String[] selectionArgs = null;
		String sortOrder = null;

		Cursor c = null;
		try {
			String[] projection = { "_id", "extension_specific_id" };
			c = queryExtensions(context, projection, selection, selectionArgs,
					sortOrder);
			return ((c == null) || (!(c.moveToFirst())) ? -1L : c.getLong(c
					.getColumnIndex("_id")));
		} catch (SQLException e) {
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		} finally {
			if (c != null)
				c.close();
		}
		return -1L;
	}

	public static long getHostAppRowId(Context context,
			String hostApplicationPackage, long extensionId) {
		String selection = "hostAppPackageName = ? AND extensionId = ?";
		String[] selectionArgs = { hostApplicationPackage,
				Long.toString(extensionId) };
		Cursor c = null;
		try {
			try {

				Uri uri = RegistrationUris.registrationsUri;
				c = context.getContentResolver().query(uri, null, selection,
						selectionArgs, null);

				return ((c == null) || (!(c.moveToFirst())) ? -1L : c.getLong(c
						.getColumnIndex("_id")));
			} catch (SQLException e) {
				ExtensionLogger.logException("Failed to query extension", e);

			} catch (SecurityException e) {
				ExtensionLogger.logException("Failed to query extension", e);

			} catch (IllegalArgumentException e) {
				ExtensionLogger.logException("Failed to query extension", e);
			}

			return -1L;
		} finally {
			if (c != null)
				c.close();
		}
	}

	public static Cursor queryExtensions(Context context,
			String[] projectionIn, String selection, String[] selectionArgs,
			String sortOrder) {
		String where = getPackageSelection(context);
		if (!TextUtils.isEmpty(selection))
			where = new StringBuilder().append(where).append(" AND (")
					.append(selection).append(")").toString();
		return context.getContentResolver().query(
				SourceUris.sourceUri, projectionIn, where, null, null);
	}

	public static String toHex(char c) {
		return Integer.toHexString(c).toUpperCase(Locale.ENGLISH);
	}

	public static String getResourceUri(Context context, int resId) {
		if (context == null)
			throw new IllegalArgumentException("context == null");
		return new Uri.Builder().scheme("android.resource")
				.authority(context.getPackageName())
				.appendPath(Integer.toString(resId)).toString();
	}

	public static String escapeString(String string, boolean escapeSingleQuotes,
			boolean escapeSlashes) {
		String escaped = null;
		if (string == null) {
			return null;
		}
		try {
			StringWriter writer = new StringWriter(string.length() * 2);
			writeEscaped(writer, string, true, false);
			escaped = writer.toString();
		} catch (IOException e) {
			// Should never happen because Writer is in memory
		}
		return escaped;
	}

	public static void initReflection() {
		try {
			pointerCountMethod = MotionEvent.class.getMethod("getPointerCount",
					new Class[0]);
			getXMethod = MotionEvent.class.getMethod("getX", new Class[] { Integer.TYPE });
			getYMethod = MotionEvent.class.getMethod("getY", new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException e) {
		}
	}

	public static void writeEscaped(Writer writer, String string,
			boolean escapeSingleQuotes, boolean escapeSlashes)
			throws IOException {
		if (writer == null) {
			throw new IllegalArgumentException("The Writer must not be null");
		}
		if (string == null) {
			return;
		}
		int remaining = string.length();
		for (int i = 0; i < remaining; i++) {
			char character = string.charAt(i);
			if (character > '\u0fff') {
				writer.write("\\u" + toHex(character));
			} else if (character > '\u00ff') {
				writer.write("\\u0" + toHex(character));
			} else if (character > '\u007f') {
				writer.write("\\u00" + toHex(character));
			} else if (character < ' ') {
				switch (character) {
				case '\b':
					writer.write('\\');
					writer.write('b');
					break;
				case '\n':
					writer.write('\\');
					writer.write('n');
					break;
				case '\t':
					writer.write('\\');
					writer.write('t');
					break;
				case '\f':
					writer.write('\\');
					writer.write('f');
					break;
				case '\r':
					writer.write('\\');
					writer.write('r');
					break;
				default:
					if (character > '\u000f') {
						writer.write("\\u00" + toHex(character));
					} else {
						writer.write("\\u000" + toHex(character));
					}
					break;
				}
			} else {
				switch (character) {
				case '\'':
					if (escapeSingleQuotes) {
						writer.write('\\');
					}
					writer.write('\'');
					break;
				case '"':
					writer.write('\\');
					writer.write('"');
					break;
				case '\\':
					writer.write('\\');
					writer.write('\\');
					break;
				case '/':
					if (escapeSlashes) {
						writer.write('\\');
					}
					writer.write('/');
					break;
				default:
					writer.write(character);
					break;
				}
			}
		}
	}

	// UTF-8 bytes of the string followed by a terminating zero byte
	public static byte[] toNullTerminatedBytes(String string) {
		byte[] ret;
		try {
			byte[] bytes = string.getBytes("UTF-8");
			ret = new byte[bytes.length + 1];
			System.arraycopy(bytes, 0, ret, 0, bytes.length);
			System.arraycopy(new byte[] { 0 }, 0, ret, ret.length - 1, 1);
		} catch (Exception e) {
			Log.e("Nxt", "Ascii Encode failed!", e);
			ret = null;
		}
		return ret;
	}

	public static String escapeQuotedString(String string) {
		return escapeString(string, true, false);
	}

	public static ArrayList listExtensionSpecificIds(Context context) {
		String[] projectionIn = { "extension_specific_id" };
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		ArrayList all = new ArrayList();
		Cursor c = null;
		try {
			c = queryExtensions(context, projectionIn, selection,
					selectionArgs, sortOrder);
			if ((c != null) && (c.moveToFirst()))
				do {
					all.add(c.getString(c
							.getColumnIndex("extension_specific_id")));
				} while (c.moveToNext());
		} catch (SQLException e) {
			ExtensionLogger.logWarningException("Failed to query source", e);

		} catch (SecurityException e) {
			ExtensionLogger.logWarningException("Failed to query source", e);

		} catch (IllegalArgumentException e) {
			ExtensionLogger.logWarningException("Failed to query source", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return all;
	}

	public static HostApplicationInfo getHostAppInfo(Context context, String packageName) {
		String selection = "packageName = ?";
		String[] selectionArgs = { packageName };
		Cursor c = null;
		try {
			Uri uri = HostApplicationUris.hostApplicationUri;

			c = context.getContentResolver().query(uri, null, selection,
					selectionArgs, null);
			if ((c != null) && (c.moveToFirst())) {
				long rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
				int widgetApiVersion = c.getInt(c
						.getColumnIndexOrThrow("widgetApiVersion"));
				int controlApiVersion = c.getInt(c
						.getColumnIndexOrThrow("controlApiVersion"));
				int sensorApiVersion = c.getInt(c
						.getColumnIndexOrThrow("sensorApiVersion"));
				int notificationApiVersion = c.getInt(c
						.getColumnIndexOrThrow("notificationApiVersion"));

				int widgetRefreshRate = c.getInt(c
						.getColumnIndexOrThrow("widgetRefreshrate"));

				return new HostApplicationInfo(context, packageName, rowId, widgetApiVersion,
						controlApiVersion, sensorApiVersion,
						notificationApiVersion, widgetRefreshRate);
			}
			return null;
		} catch (SQLException e) {
			ExtensionLogger.logWarningException(
					"Failed to query host application", e);

		} catch (SecurityException e) {
			ExtensionLogger.logWarningException(
					"Failed to query host application", e);

		} catch (IllegalArgumentException e) {
			ExtensionLogger.logWarningException(
					"Failed to query host application", e);

		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	public static boolean isTabKey(KeyEvent event) {
		return ((event.isShiftPressed()) && (event.getKeyCode() == KeyEvent.KEYCODE_SPACE))
				|| (event.getKeyCode() == KeyEvent.KEYCODE_TAB);
	}

	public static String getPackageSelection(Context context) {
		String packageName = context.getPackageName();
		return "packageName = '" + packageName + "'";
	}

	public static boolean isDeleteKey(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_DEL;
	}

	public static boolean isEnterKey(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}

	public static boolean isSpaceKey(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_SPACE;
	}

	public static boolean isArrowKey(KeyEvent event) {
		int keyCode = event.getKeyCode();
		return keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
	}

	@Override
	public final int fillBuffer(byte[] buff) {
		int sampleCount = 64;

		int k = 0;
		for (int i = 0; i < sampleCount; i++) {
			double val = nextSample();
			short sample = (short) (int) Math.round(val * 32767.0D);
			buff[(k++)] = (byte) (sample >> 8);
			buff[(k++)] = (byte) (sample & 0xFF);
		}
		return sampleCount * 2;
	}

	public final void setSampleRate(double rate) {
		this.period = (long) (22050.0D / rate);
	}

	public final void setWaveform(WaveType waveform) {
		this.waveform = waveform;
	}

	private double nextSample() {
		double phase = (double) this.sampleIndex / this.period;

		double ret = 0.0D;
		switch (this.waveform) {
		case SIN:
		default:
			ret = Math.sin(6.283185307179586D * phase);
			break;
		case WHITE:
			ret = Math.random() * 2.0D - 1.0D;
			break;
		case SAW:
			ret = (phase - Math.floor(0.5D + phase)) * 2.0D;
			break;
		case SQU:
			if (this.sampleIndex < this.period / 2L)
				ret = 1.0D;
			else {
				ret = -1.0D;
			}

		}

		this.sampleIndex = ((this.sampleIndex + 1L) % this.period);
		return 0.95D * ret;
	}

	public static float getPointerY(MotionEvent event, int pointerIndex) {
		float y = 0.0F;
		try {
			if (getYMethod != null) {
				y = (((Float) getYMethod.invoke(event, new Object[] { Integer.valueOf(pointerIndex) })));
			} else if (pointerIndex == 0) {
				y = event.getY();
			}
		} catch (Exception e) {
		}
		return y;
	}

}
