package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Registered by ServiceBridge for the "<appName>_SWS" action.
 */
final class WatchBroadcastReceiver extends BroadcastReceiver {
	private ServiceBridge watch;
     
        //keeps the bridge that handles the received events
	 WatchBroadcastReceiver(ServiceBridge watch)
	 {
		 this.watch = watch;
	 }

     //this function will get called when a broadcast is received.  this will be in the form of application specific events from the smartwatch app..
     public final void onReceive(Context context, Intent intent) {
    	 String action = intent.getAction();
    	 Bundle b = intent.getExtras();
    	 
    	 String eventType = b.getString("Type");
    	 Log.d(ServiceBridge.logTag, "SmartWatch: Type=" + eventType);
    	 // Only "Hello" is handled; other types are only logged. The intent must carry extras with
    	 // a "Type" string, or this throws.
    	 if (eventType.compareTo("Hello")==0)
    	 {
    		//re-connect
    		 watch.connect();
    		//show our layout
    		if (watch.rootView != null) {
    				watch.ShowImage(watch.rootView, 0,0);
    		}
    		else //let's say hi if we dont have a view to show
    			watch.sendEvent("Hi");
    	 }
     }
} ;
