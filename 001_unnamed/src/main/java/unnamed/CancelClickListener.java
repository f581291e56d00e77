/*
 * Stops a download from its notification window: broadcasts a "Cancel" intent, which the
 * CancelReceiver registered in startDownload picks up, cancels the notification, then finishes the
 * window.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrino.ioioscript.NotifyClickAct;

/*********************************************************
 *Cancel button listener. 
 *********************************************************/
public final class CancelClickListener implements View.OnClickListener {
	
	private NotifyClickAct customAction;
	public CancelClickListener(NotifyClickAct action) {
		this.customAction = action;
	}

 	@Override
	public final void onClick(View v) 
	{
 		// Send cancel broadcast intent (receiver will catch it)
 		Intent notificationIntent = new Intent("Cancel");
 		// getClickAction supplies both this notification_id extra and the id cancelled below, so
 		// the receiver and this listener act on one notification.
 		notificationIntent.putExtra("notification_id", NotifyClickAct.getClickAction(customAction));
 		customAction.sendBroadcast(notificationIntent);

 		// Close notification
 		NotificationManager notificationManager = 
 	    	(NotificationManager)customAction.getSystemService(Context.NOTIFICATION_SERVICE);
 		notificationManager.cancel(NotifyClickAct.getClickAction(customAction));

 		// Close click action window
 		customAction.finish();

	}
}
