// Stand-in for the Sony SmartWatch SDK's control extension base class (the part of the SDK that
// drives the watch screen through the host application), which the app imports under its own
// package. Each command is sent to the host application as an intent and kept in `sent`, so a
// test can check it; the lifecycle and input methods are the hooks the host calls (here a test).
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ExtensionBase {
	/** Display brightness bounds last asked for. */
	public static int maxBrightness;
	public static int minBrightness;

	/** Decoding options for bitmaps drawn to the watch. */
	public final BitmapFactory.Options options = new BitmapFactory.Options();

	/** Intents sent to the host application, oldest first. */
	public final List<Intent> sent = new ArrayList<Intent>();

	private final Context hostContext;
	private final String hostAppPackageName;

	public ExtensionBase(Context context, String hostAppPackageName) {
		this.hostContext = context;
		this.hostAppPackageName = hostAppPackageName;
	}

	public static void setMaxBrightness(int value) {
		maxBrightness = value;
	}

	public static void setMinBrightness(int value) {
		minBrightness = value;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onTouch(TouchEvent event) {
	}

	public void onSwipe(int direction) {
	}

	public void onKey(int action, int keyCode) {
	}

	public void onMenuItemSelected(int menuItem) {
	}

	protected void sendToHost(Intent intent) {
		intent.setPackage(hostAppPackageName);
		sent.add(intent);
		hostContext.sendBroadcast(intent);
	}

	protected void startVibrator(int onDuration, int offDuration, int repeats) {
		Intent intent = new Intent("com.sonyericsson.extras.aef.control.VIBRATE");
		intent.putExtra("onDuration", onDuration);
		intent.putExtra("offDuration", offDuration);
		intent.putExtra("repeats", repeats);
		sendToHost(intent);
	}

	protected void setScreenState(int state) {
		Intent intent = new Intent("com.sonyericsson.extras.aef.control.SET_SCREEN_STATE");
		intent.putExtra("state", state);
		sendToHost(intent);
	}

	protected void clearDisplay() {
		sendToHost(new Intent("com.sonyericsson.extras.aef.control.CLEAR_DISPLAY"));
	}

	protected void showBitmap(Bitmap bitmap) {
		drawBitmap(bitmap, 0, 0);
	}

	/** Sends the bitmap as PNG bytes, to be drawn with its top left corner at x, y. */
	protected void drawBitmap(Bitmap bitmap, int x, int y) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		Intent intent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
		intent.putExtra("data", stream.toByteArray());
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		sendToHost(intent);
	}
}
