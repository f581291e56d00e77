package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.lanrino.ioioscript.IOIOScript;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's static helpers. Paths that don't start with "/" are taken from the given folder (e.g.
 * IOIOScript.mainDir); "/assets/..." and "/android_asset/..." name files in the app's assets.
 */
public final class FileUtils {

	private static final String TAG = "Nxt";

	private static String resolve(String path, String dir) {
		// Plain concatenation, so dir needs its trailing slash: "a.txt" with "/data/x/" gives
		// "/data/x/a.txt".
		return path.startsWith("/") || dir == null ? path : dir + path;
	}

	private static String assetName(String path) {
		// 8 and 15 are the lengths of the two prefixes, so "/assets/img/a.png" gives "img/a.png".
		return path.startsWith("/assets/") ? path.substring(8)
				: path.startsWith("/android_asset/") ? path.substring(15) : null;
	}

	// Name inside the assets; a relative name outside an asset folder counts from the assets' root
	private static String asset(String path, String dir) {
		String name = assetName(resolve(path, dir));
		// Trailing slashes are dropped so that "img/" names the same asset as "img".
		return (name != null ? name : path).replaceAll("/+$", "");
	}

	private static InputStream open(Context context, String path, String dir) throws IOException {
		path = resolve(path, dir);
		String name = assetName(path);
		return name != null ? context.getAssets().open(name) : new FileInputStream(path);
	}

	// Copies and closes both streams
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		in.close();
		out.close();
	}

	private static String charset(String enc) {
		// Null or empty means UTF-8.
		return enc == null || enc.length() == 0 ? "UTF-8" : enc;
	}

	// Preferences, kept in the named SharedPreferences file

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getPref(Context context, String name, String def, String file) {
		return prefs(context, file).getString(name, def);
	}

	public static float getPref(Context context, String name, float def, String file) {
		return prefs(context, file).getFloat(name, def);
	}

	public static boolean getPref(Context context, String name, boolean def, String file) {
		return prefs(context, file).getBoolean(name, def);
	}

	public static void setPref(Context context, String name, String value, String file) {
		// commit writes synchronously; whether it succeeded is ignored.
		prefs(context, file).edit().putString(name, value).commit();
	}

	public static void setPref(Context context, String name, float value, String file) {
		prefs(context, file).edit().putFloat(name, value).commit();
	}

	// Files

	public static boolean fileExists(String path, String dir) {
		return new File(resolve(path, dir)).exists();
	}

	public static boolean isFolder(String path, String dir) {
		return new File(resolve(path, dir)).isDirectory();
	}

	// Asset paths can't be looked at through java.io: there a name with an extension is a file
	public static boolean isFile(String path, String dir) {
		File f = new File(resolve(path, dir));
		// "img/a.png" counts as a file, while "img" and ".hidden" do not (the dot must come after
		// the first character).
		return f.exists() ? f.isFile() : f.getName().indexOf('.') > 0;
	}

	public static void makeFolder(String path, String dir) {
		new File(resolve(path, dir)).mkdirs();
	}

	public static void renameFile(String path, String newPath, String dir) {
		new File(resolve(path, dir)).renameTo(new File(resolve(newPath, dir)));
	}

	// Deletes a file, or a folder with all it holds
	public static void deletePath(String path, String dir) {
		File f = new File(resolve(path, dir));
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// go first because a folder must be empty before delete.
		File[] files = f.listFiles();
		if (files != null)
			for (File child : files)
				deletePath(child.getPath(), null);
		f.delete();
	}

	// Exact name match, case counted, through the folder's listing
	public static boolean fileNameMatches(String path, String dir) {
		File f = new File(resolve(path, dir));
		// The path needs a parent folder; a bare name with a null dir has none.
		String[] names = f.getParentFile().list(new FileNameMatcher(f));
		return names != null && names.length > 0;
	}

	public static byte[] readFile(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(new FileInputStream(path), out);
		return out.toByteArray();
	}

	public static String readFile(String path, String dir) throws IOException {
		return new String(readFile(resolve(path, dir)), "UTF-8");
	}

	public static void writeFile(String path, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}

	public static void writeFile(String path, String text, boolean append, String enc, String dir) {
		try {
			OutputStream out = new FileOutputStream(resolve(path, dir), append);
			// An unknown encoding throws UnsupportedEncodingException, an IOException, so it is
			// logged like any write failure.
			out.write(text.getBytes(charset(enc)));
			out.close();
		} catch (IOException e) {
			// Only logged: the caller is not told that the write failed.
			Log.e(TAG, "Could not write " + path, e);
		}
	}

	public static void writeFile(String path, String text) {
		writeFile(path, text, false, null, null);
	}

	public static void writeFile(String path, String text, String dir) {
		writeFile(path, text, false, null, dir);
	}

	public static void writeFile(String path, String text, String enc, String dir) {
		writeFile(path, text, false, enc, dir);
	}

	public static void saveToDir(String path, String fileName, String enc, String text, String dir) {
		// path and fileName are joined with "/", and the whole is then resolved against dir.
		writeFile(path + "/" + fileName, text, false, enc, dir);
	}

	public static void saveFile(Context context, File folder, String text, String fileName) {
		writeFile(new File(folder, fileName).getPath(), text, false, null, null);
	}

	public static void saveStream(InputStream in, String path) throws IOException {
		copy(in, new FileOutputStream(path));
	}

	private static String list(String[] names, String path, String filter, String sep, boolean quote,
			int limit, boolean alpha, boolean fullPath) {
		if (names == null)
			return "";
		// Case-insensitive, so "b.txt" sorts before "C.txt". The array is sorted in place.
		if (alpha)
			Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String name : names) {
			// A limit of 0 or less means no limit; only names that passed the filter are counted.
			if (limit > 0 && count == limit)
				break;
			// Substring match, case counted.
			if (!name.contains(filter))
				continue;
			// sep goes only between items, never before the first or after the last.
			if (count++ > 0)
				sb.append(sep);
			String item = fullPath ? path + "/" + name : name;
			sb.append(quote ? "\"" + item + "\"" : item);
		}
		return sb.toString();
	}

	public static String listFolder(String path, String filter, String sep, boolean quote, int limit,
			String dir, boolean alpha, boolean fullPath) {
		File folder = new File(resolve(path, dir));
		// list() is null for a missing folder or a plain file, which then gives an empty result.
		return list(folder.list(), folder.getPath(), filter, sep, quote, limit, alpha, fullPath);
	}

	// Assets

	public static String listAssetFiles(AssetManager am, String path, String filter, String sep,
			boolean quote, int limit, String dir, boolean alpha, boolean fullPath) {
		try {
			// Full paths are built from path as given, not from the asset name.
			return list(am.list(asset(path, dir)), path, filter, sep, quote, limit, alpha, fullPath);
		} catch (IOException e) {
			Log.e(TAG, "Could not list assets " + path, e);
			return "";
		}
	}

	public static boolean assetExists(AssetManager am, String path, String dir) {
		String name = asset(path, dir);
		int i = name.lastIndexOf('/');
		try {
			// "a/b.txt" exists if the listing of "a" holds "b.txt"; a folder also counts when its
			// own listing is not empty. A name without "/" is looked for in the root.
			return Arrays.asList(am.list(i < 0 ? "" : name.substring(0, i))).contains(name.substring(i + 1)) || am.list(name).length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	public static String readAsset(AssetManager am, String path, String enc, String dir) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(am.open(asset(path, dir)), out);
		return new String(out.toByteArray(), charset(enc));
	}

	public static String readAsset(AssetManager am, String path) throws IOException {
		return readAsset(am, path, null, null);
	}

	/**
	 * Copies an asset file, or the content of an asset folder with its sub-folders, to dest;
	 * existing files are kept unless overwrite is set. The fifth argument is false at every call
	 * site and its meaning doesn't show in the code.
	 */
	public static void copyAssets(AssetManager am, String src, String dest, boolean overwrite,
			boolean unused, String dir) {
		File out = new File(resolve(dest, dir));
		try {
			String[] names = am.list(src);
			// An asset file lists no entries, so an empty listing means the source is copied as a
			// single file.
			if (names.length > 0) {
				// The children use the already resolved dest, hence a null dir.
				for (String name : names)
					copyAssets(am, src + "/" + name, out.getPath() + "/" + name, overwrite, unused, null);
			} else if (overwrite || !out.exists()) {
				out.getParentFile().mkdirs();
				saveStream(am.open(src), out.getPath());
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not copy asset " + src, e);
		}
	}

	// Images and fonts

	public static BitmapDrawable loadBitmapDrawable(Context context, String file, String dir) {
		Bitmap bmp = null;
		try {
			InputStream in = open(context, file, dir);
			// decodeStream gives null for undecodable data. The drawable is then made around a
			// null bitmap, just as after a read error.
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "Could not load image " + file, e);
		}
		return new BitmapDrawable(context.getResources(), bmp);
	}

	public static Typeface loadTypeface(Context context, String file, String dir) {
		String path = resolve(file, dir);
		String name = assetName(path);
		try {
			// Font failures come as RuntimeException here; callers get null then.
			return name != null ? Typeface.createFromAsset(context.getAssets(), name) : Typeface.createFromFile(path);
		} catch (RuntimeException e) {
			Log.e(TAG, "Could not load font " + file, e);
			return null;
		}
	}

	private static Bitmap.CompressFormat format(String type) {
		// Anything not containing "png", such as "image/jpeg", is saved as JPEG.
		return type.toLowerCase(Locale.ENGLISH).contains("png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
	}

	public static void saveBitmap(Context context, String path, Bitmap bitmap, String mimeType, String options)
			throws IOException {
		OutputStream out = new FileOutputStream(path);
		// Quality 95 matters only for JPEG; PNG ignores it.
		bitmap.compress(format(mimeType), 95, out);
		out.close();
	}

	// base64 gives the image compressed as PNG or JPEG (by format), else the ARGB values as a list
	private static String encode(Bitmap bmp, String format, int quality, boolean base64) {
		if (!base64) {
			// One ARGB int per pixel, row after row: a 100 x 50 region gives 5000 values.
			int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
			bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
			return Arrays.toString(pixels);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format(format), quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// The region x, y, w, h of the bitmap
	public static String getPixelData(Bitmap bmp, Object lock, String format, int x, int y, int w, int h,
			boolean base64) {
		synchronized (lock) {
			// The region must lie inside bmp, or createBitmap throws IllegalArgumentException.
			return encode(Bitmap.createBitmap(bmp, x, y, w, h), format, 100, base64);
		}
	}

	// The whole bitmap, scaled to width x height when given and turned by rotate degrees
	public static String getImageData(Bitmap bmp, Object lock, String format, int width, int height,
			int quality, int rotate, boolean base64) {
		synchronized (lock) {
			Matrix m = new Matrix();
			// Scales only when both sizes are given: 200 x 100 into 100 x 100 scales by 0.5 and 1.
			if (width > 0 && height > 0)
				m.postScale((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
			// The rotation is applied after the scaling. The final true filters the result when it
			// is scaled or turned.
			m.postRotate(rotate);
			return encode(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true), format,
					quality, base64);
		}
	}

	// Text

	private static String decodeHex(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Group 1 or group 2 holds the hex digits, whichever alternative matched.
			String hex = m.group(1) != null ? m.group(1) : m.group(2);
			// Each code becomes one UTF-16 char, so "%41" gives "A". quoteReplacement keeps a
			// decoded "$" or "\" from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(hex, 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// Undoes JavaScript's escape(): %XX and %uXXXX
	public static String unescape(String text) {
		// Sequences that don't match, such as "%zz", stay as they are.
		return decodeHex(text, "%u([0-9a-fA-F]{4})|%([0-9a-fA-F]{2})");
	}

	// Icon codes "[fa-XXXX]" (the icon font's hex code point) become the font's character
	public static String convertIconCodes(Context context, String text) {
		// Exactly four hex digits: "[fa-f00c]" becomes the single char U+F00C.
		return decodeHex(text, "\\[fa-([0-9a-fA-F]{4})\\]");
	}

	public static float parseFloat(String s, float def) {
		try {
			// Surrounding spaces are allowed. def is returned only for malformed text; a null s
			// still throws.
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static float parseFloat(String s) {
		return parseFloat(s, 0);
	}

	public static int parseInt(String s, int def) {
		try {
			// Surrounding spaces are allowed. def is returned only for malformed text; a null s
			// still throws.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	// A note name such as "C4", "A#3" or "Db5" gives its MIDI number (C4 = 60); a number stays itself
	public static int parseNoteValue(String s) {
		s = s.trim();
		// Indexes in this string are semitones above C, with spaces for the sharps: C is 0, E is
		// 4, F is 5, B is 11.
		int note = "C D EF G A B".indexOf(Character.toUpperCase(s.charAt(0)));
		// Not a note letter, so the whole string must be a plain integer.
		if (note < 0)
			return Integer.parseInt(s);
		int i = 1;
		if (s.startsWith("#", 1)) {
			note++;
			i++;
		} else if (s.startsWith("b", 1)) {
			note--;
			i++;
		}
		// Octave -1 starts at 0, so "C4" gives 0 + 12 * 5 = 60, "A#3" gives 10 + 48 = 58 and "Cb4"
		// gives 59.
		return note + 12 * (Integer.parseInt(s.substring(i)) + 1);
	}

	// Units and colours

	// Units as IOIOScript.measureTextSize takes them; dip when none is named
	public static float toScreenPixels(float size, String unit) {
		unit = unit.toLowerCase(Locale.ENGLISH);
		// Units are matched by substring; an unknown unit gives -1.
		int type = unit.contains("px") ? TypedValue.COMPLEX_UNIT_PX
				: unit.contains("sp") ? TypedValue.COMPLEX_UNIT_SP
				: unit.contains("dip") ? TypedValue.COMPLEX_UNIT_DIP
				: unit.contains("mm") ? TypedValue.COMPLEX_UNIT_MM
				: unit.contains("pt") ? TypedValue.COMPLEX_UNIT_PT : -1;
		// Units containing "pl" or "ps" are handed on as "l" or "s"; any other unknown unit counts
		// as dip.
		if (type < 0 && (unit.contains("pl") || unit.contains("ps")))
			return IOIOScript.toIntPixels(size, unit.contains("pl") ? "l" : "s");
		// Uses the system display metrics, not those of a particular window.
		return TypedValue.applyDimension(type < 0 ? TypedValue.COMPLEX_UNIT_DIP : type, size,
				Resources.getSystem().getDisplayMetrics());
	}

	public static int dpToPx(float dp, Context context) {
		// Truncated: 1.5 dp at density 1.5 is 2.25, which gives 2 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	// Darkens a colour by factor (0.2 = 20% darker), alpha kept
	public static int shadeColor(int color, float factor) {
		// Each channel is multiplied by 1 - factor and truncated, so red 200 with factor 0.2 gives
		// 160.
		float f = 1 - factor;
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * f), (int) (Color.green(color) * f),
				(int) (Color.blue(color) * f));
	}

	public static void applyTint(View view, int color) {
		IOIOScript.applyColorFilter(view, color, "SRC_ATOP");
	}

	// As a long, so that -1 can stay "unset" while every ARGB value is positive
	public static long colorToLong(int color) {
		// Opaque black, 0xFF000000, is -16777216 as an int but 4278190080 here.
		return color & 0xFFFFFFFFL;
	}

	// Device and app

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	// Resource by name ("drawable/x", or a raw resource's bare name) in the given package
	public static int getResourceId(Context context, String name, String pkg) {
		// A name carrying its own type, such as "drawable/x", overrides "raw". The result is 0
		// when nothing is found.
		return context.getResources().getIdentifier(name, "raw", pkg);
	}

	public static int getResourceId(Context context, String name) {
		return getResourceId(context, name, context.getPackageName());
	}

	public static Point getRealScreenSize(Context context) {
		// The real size includes the system bars.
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
		return size;
	}

	// The soft keyboard is taken as shown when it hides more than a quarter of the root view
	public static boolean isKeyboardVisible(View root) {
		Rect r = new Rect();
		root.getWindowVisibleDisplayFrame(r);
		int height = root.getRootView().getHeight();
		// With a root height of 2000 and a visible bottom of 1400, 600 pixels are hidden, which is
		// more than 500, so the keyboard counts as shown.
		return height - r.bottom > height / 4;
	}
}
