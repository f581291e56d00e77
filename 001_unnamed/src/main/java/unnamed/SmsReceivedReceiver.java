/*
 * Collects an incoming SMS from the PDUs in the broadcast extras. It joins the bodies of all parts
 * in order and takes the sender address from the last part, then sends a receivedCallback event
 * with the escaped address and body.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

final class SmsReceivedReceiver extends BroadcastReceiver
	{
		private SmsSender owner;
		SmsReceivedReceiver(SmsSender owner)
		{
			this.owner = owner;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			//---get the SMS message passed in---
			Bundle bundle = intent.getExtras();        
			SmsMessage[] msgs = null;
			String body = "";            
			if (bundle != null)
			{
				//---retrieve the SMS message received---
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];            
				String address = null;
				for (int i=0; i<msgs.length; i++){
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
					address = msgs[i].getOriginatingAddress();                
					body += msgs[i].getMessageBody().toString();
				}

				if (owner.receivedCallback!=null)
				{
					body = ExtensionUtils.escapeQuotedString(body);          	 
					// Every backslash left after quote escaping is tripled, for example a\b
					// becomes a\\\b; the address gets the same treatment.
					body=body.replace("\\", "\\\\\\");
					// The address argument is the bare word null when no address was read, giving
					// callback(null,\"body\").
					String addressArg = "null";
					if (address != null)
					{
						String addr = ExtensionUtils.escapeQuotedString(address);
						addr = addr.replace("\\", "\\\\\\");
						addressArg = "\\\""+addr+"\\\"";
					}
					owner.listener.OnEvent(owner.receivedCallback+"("+addressArg+",\\\""+body+"\\\")");
				}	                
			}                         
		}
	}
