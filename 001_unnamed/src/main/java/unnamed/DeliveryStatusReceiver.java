/*
 * Turns the result code of the SMS delivery-report broadcast into an event for the owning
 * SmsSender's listener. RESULT_OK reports delivered and RESULT_CANCELED reports not delivered. Any
 * other code sends nothing, and no event goes out while sentCallback is null.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeliveryStatusReceiver extends BroadcastReceiver
{
	private SmsSender owner;
	
	DeliveryStatusReceiver(SmsSender owner)
	{
 	  this.owner = owner;
	}

	     @Override
	     public final void onReceive(Context context, Intent intent) {
	          switch (getResultCode())
	          {
	          	
	            case Activity.RESULT_OK:
	            	  if (owner.sentCallback!=null)owner.listener.OnEvent(owner.sentCallback+"(\\\"SMS delivered\\\")");
	            	  break;
	            case Activity.RESULT_CANCELED:
	              	  if (owner.sentCallback!=null)owner.listener.OnEvent(owner.sentCallback+"(\\\"SMS not delivered\\\")");
	                      break;                        
	             }
	          }
	     }
