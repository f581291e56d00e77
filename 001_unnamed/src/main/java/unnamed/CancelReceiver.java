/*
 * Reacts to a "Cancel" broadcast by removing the download notification, unregistering itself,
 * setting the owner's cancelled flag and disconnecting; the flag ends downloadFile's loop and
 * makes DownloadFileTask report -1.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*****************************************
 * Broadcast receiver class
 *****************************************/
final class CancelReceiver extends BroadcastReceiver{
	private NetClient owner;
	
	CancelReceiver(NetClient netClient) {
		super();
		owner = netClient;
	}
 
 	@Override
	public final void onReceive(Context context, Intent intent) 
 	{
 		String action = intent.getAction();
 		Log.d(NetClient.tag, "BroadcastReceiver:  NetClientIF Action = > " + action);
 		// startDownload also registers this receiver for "Retry", but only "Cancel" does anything
 		// here.
 		if(action.compareTo("Cancel") == 0)
 		{
 			// Notification was cancelled
 			int id = intent.getIntExtra("notification_id",0);
 			Log.d(NetClient.tag, "BroadcastReceiver:   id = " + id);
 			owner.notificationManager.cancel(id);
 			
 			// Unregister the receiver to prevent leaking
 			owner.context.unregisterReceiver(owner.cancelReceiver);
 			
 			// Set cancelled flag to cancel download 
 			owner.cancelled = 1;
 			
 			// Disconnect connection
 			owner.disconnect();
 		} 
    }
}
