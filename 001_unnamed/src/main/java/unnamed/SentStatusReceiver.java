/*
 * Reports the outcome of each sent-SMS broadcast to the owning SmsSender's listener. The result
 * code is mapped to a short text, passed as the single argument of the sentCallback event; codes
 * not listed here are ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

final class SentStatusReceiver extends BroadcastReceiver
{
	private SmsSender owner;
	
	SentStatusReceiver(SmsSender owner)
	{
	  this.owner = owner;	
	}

	    @Override
	    public final void onReceive(Context context, Intent intent) {
	         switch (getResultCode())
	         {
	             case Activity.RESULT_OK:	            	
	            	  // The listener gets the callback name followed by (\"Message sent\"), each
	            	  // quote preceded by a literal backslash. sentCallback is read at receive
	            	  // time, so a later setSentCallback changes where results go.
	            	  if (owner.sentCallback!=null)owner.listener.OnEvent(owner.sentCallback+"(\\\"Message sent\\\")");
	                  break;
	             case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	            	  if (owner.sentCallback!=null)owner.listener.OnEvent(owner.sentCallback+"(\\\"Generic failure\\\")");
	                 break;
	             case SmsManager.RESULT_ERROR_NO_SERVICE:
	     	    	 if (owner.sentCallback!=null)owner.listener.OnEvent(owner.sentCallback+"(\\\"No service\\\")");
	                 break;
	             case SmsManager.RESULT_ERROR_NULL_PDU:
	     	    	 if (owner.sentCallback!=null)owner.listener.OnEvent(owner.sentCallback+"(\\\"Null PDU\\\")");
	                 break;
	             case SmsManager.RESULT_ERROR_RADIO_OFF:
	     	    	 if (owner.sentCallback!=null)owner.listener.OnEvent(owner.sentCallback+"(\\\"Radio off\\\")");
	                 break;
	         }
	    }
	}
