/*
 * Registers a PhoneStateForwarder with the system TelephonyManager for the event kinds named in a
 * request string. The string is lowercased once in the constructor, and startListening turns each
 * keyword it contains into a listen flag before registering. Events reach the script only while
 * eventName is set, since the forwarder reads eventName and events from this object on each
 * callback. startListening must run before stopListening, because it is the method that obtains
 * the TelephonyManager.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public final class PhoneStateMonitor implements IBase {
	private boolean listening = false;
	private PhoneStateListener listener = new PhoneStateForwarder(this);
	private Context context;
	private String requestedEvents;
	
	private TelephonyManager telephonyManager;
	/**
	 * While null the forwarder still logs but sends no events.
	 */
	public String eventName;
	IEvent events;
	public static String TAG = "nxt";
	
	public PhoneStateMonitor(Context context, IEvent events, String requestedEvents, String name) {
		this.context = context;
		this.events = events;
		// Lowercased so the keyword checks in startListening are case-insensitive.
		this.requestedEvents = requestedEvents.toLowerCase();
		name = name.toLowerCase();
	}
	
	public final void SetId(String id) { }
			  	
	public final void setEventName(String name)
	{
		eventName = name;
	}
	
	public final void startListening() {
      // Calling startListening again first unregisters, so the listener is registered once with
      // the current flags.
      if (listening)
    	  stopListening();

      // Acquire a reference to the system Telephony Manager
      telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      
      int eventFlags = 0;
      // Keywords are matched as substrings anywhere in the string; "CallState,SignalStrength"
      // gives LISTEN_CALL_STATE | LISTEN_SIGNAL_STRENGTHS, and a string with no keywords registers
      // with 0.
      if (requestedEvents.contains("callforwarding"))
    	  eventFlags |= PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR;
      if (requestedEvents.contains("callstate"))
    	  eventFlags |= PhoneStateListener.LISTEN_CALL_STATE;
      if (requestedEvents.contains("celllocation"))
    	  eventFlags |= PhoneStateListener.LISTEN_CELL_LOCATION;
      if (requestedEvents.contains("dataactivity"))
    	  eventFlags |= PhoneStateListener.LISTEN_DATA_ACTIVITY;  
      if (requestedEvents.contains("dataconnection"))
    	  eventFlags |= PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
      if (requestedEvents.contains("messagewaiting"))
    	  eventFlags |= PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR;
      if (requestedEvents.contains("servicestate"))
    	  eventFlags |= PhoneStateListener.LISTEN_SERVICE_STATE;
      if (requestedEvents.contains("signalstrength"))
    	  eventFlags |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
      
      telephonyManager.listen(listener, eventFlags);
      listening = true;
	}

	public final	void stopListening()
	{
		// LISTEN_NONE removes every registration held for this listener.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

		listening = false;
	}
}
