/*
 * Only finishes the notification click window; unlike the cancel listener it sends no broadcast
 * and leaves the notification and any running download in place.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.NotifyClickAct;

/*********************************************************
 * Close button listener.
 *********************************************************/
public final class CloseClickListener implements View.OnClickListener {
	
	private NotifyClickAct customAction;
	public CloseClickListener(NotifyClickAct action) {
		this.customAction = action;
	}

	@Override
	public final void onClick(View v) 
	{
	
 		// Close NotificationClickAction window
 	    customAction.finish();
	}
	
}
