/*
 * Show posts the stored ticker, title and text, which start as empty strings until setMessage
 * replaces them. Both posting and cancelling use the key with id 0. A second show therefore
 * replaces the first notification under the same key, and cancel removes it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

/**
 * A status bar notification that the script sets, shows and cancels; the key tells it apart from
 * the app's other notifications. Clicking it brings the script's activity back (the app's launcher
 * when started from the service).
 */
public final class ScriptNotification implements IBase
{
	private Context context;
	private IOIOScript script;
	private String key;
	private String ticker = "";
	private String title = "";
	private String text = "";

	public ScriptNotification(Context context, IEvent eventListener, IOIOScript script, String key)
	{
		this.context = context;
		this.script = script;
		this.key = key;
	}

	public final void SetId(String id)
	{
	}

	public final void setMessage(String ticker, String title, String text)
	{
		this.ticker = ticker;
		this.title = title;
		this.text = text;
	}

	public final void show()
	{
		Intent intent = script != null ? new Intent(context, script.getClass())
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// SINGLE_TOP lets an instance already on top receive the intent instead of a new copy
		// starting.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// Auto-cancel clears the notification once the user taps it.
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(contentIntent).setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(key, 0, notification);
	}

	public final void cancel()
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only the notification under this key and id 0.
		manager.cancel(key, 0);
	}
}
