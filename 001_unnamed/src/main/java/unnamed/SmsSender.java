/*
 * Sends SMS messages through SmsManager and forwards sent, delivery and incoming-message reports
 * to one IEvent listener. The first sendSms call registers a SentStatusReceiver and a
 * DeliveryStatusReceiver, which read sentCallback and listener back from this object.
 * setReceivedCallback registers or unregisters the single incoming-message receiver. The sending
 * and receiving flags keep each receiver from being registered twice.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.ArrayList;

public final class SmsSender implements IBase
	{
		private Context context;
    	IEvent listener;
    	
    	public String sentCallback;
    	   /**
    	    * One instance is kept so the receiver unregistered later is the same object that was
    	    * registered.
    	    */
    	   private final BroadcastReceiver smsReceiver = new SmsReceivedReceiver(this); 

    	public String receivedCallback;
    	private boolean receiving, sending;

    	public SmsSender(Context context,IEvent listener)
    	{
   	    	this.context=context;
   	    	this.listener=listener;
        }
    	
    	 @Override
    	 public final void SetId(String idstr)
    	   {
    		   return;
    	   };
    	   
    	public final void setSentCallback(String eventName)
    	{
    		  sentCallback=eventName;
    	}
    		  
    	
        public final void sendSms(String dest,String text,String params)
        {
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";  

            Intent sentIntent = new Intent(SENT);
            // With the same action and request code 0, getBroadcast hands back matching
            // PendingIntents on each call, so every message and part reports to the same
            // receivers.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
          
            Intent deliveryIntent = new Intent(DELIVERED);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);  
            
            if (!sending)
            {
              context.registerReceiver(new SentStatusReceiver(this), new IntentFilter(SENT)); 
              context.registerReceiver(new DeliveryStatusReceiver(this), new IntentFilter(DELIVERED));
              sending = true;
            }

            SmsManager smsManager = SmsManager.getDefault();
            // Text over 160 characters, or params containing multipart in any case, goes out split
            // by divideMessage; params must not be null.
            if (text.length()>160 || params.toLowerCase().contains("multipart") )
            {
              ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
              ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();              
              ArrayList<String> parts = smsManager.divideMessage(text);
              // Each part gets the same sent and delivery PendingIntent, so both lists match parts
              // in length.
              for (int i=0;i<parts.size();i++)
              {
            	  sentIntents.add(i, sentPI);
            	  deliveryIntents.add(i, deliveredPI);
              }
              smsManager.sendMultipartTextMessage(dest, null, parts, sentIntents, deliveryIntents  );
            }          
            else smsManager.sendTextMessage(dest, null, text, sentPI, deliveredPI);

        }
          	
        public final void setReceivedCallback(String eventName)
    	{
    		  receivedCallback=eventName;
    		  
    		  // The strings null and empty turn receiving off. Unregistering happens only when a
    		  // receiver is registered, and a later real name registers it again.
    		  if (eventName.compareTo("null")==0 || eventName.compareTo("")==0)
    		  {
    			  if (receiving) context.unregisterReceiver(smsReceiver);
    			  receiving = false;
    		  }
    		  else if (!receiving)
    		  {
    	        IntentFilter filter = new IntentFilter();
    	        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
    	        context.registerReceiver(smsReceiver, filter);
    	        receiving = true;
    		  }
    	}
    	
        
	}
