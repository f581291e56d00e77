/*
 * Turns telephony callbacks into script events. Each handler maps the platform's int or object
 * values to short names, builds a small object literal or plain value, logs it and, only while the
 * monitor's eventName is set, passes a call string such as eventName('Kind', payload) to the
 * monitor's events sink. The monitor's fields are read on every callback, so changing eventName
 * takes effect for the next event. The only callbacks that arrive are those whose flags
 * PhoneStateMonitor.startListening registered.
 */
package unnamed;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

final class PhoneStateForwarder extends PhoneStateListener
{ 
	private PhoneStateMonitor monitor;
	
	PhoneStateForwarder(PhoneStateMonitor monitor) {
		this.monitor = monitor;
	}
	
	public final void onCallForwardingIndicatorChanged(boolean cfi) {
		Log.d(PhoneStateMonitor.TAG, "CALL FORWARDING");
		// The boolean becomes a bare true or false literal in the call string, for example
		// name('CallForwarding',true).
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('CallForwarding'," + cfi  + ")");	     
	}

	public final void onCallStateChanged(int state, String incomingNumber) {
		// An unrecognised state value keeps the "Idle" default.
		String stateStr = "Idle";
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: stateStr = "Idle"; break;
			case TelephonyManager.CALL_STATE_OFFHOOK: stateStr = "OffHook"; break;
			case TelephonyManager.CALL_STATE_RINGING: stateStr = "Ringing"; break;
		}
		
		// String.valueOf turns a null number into the text "null", and escapeQuotedString is
		// applied so the number can sit inside the single-quoted field, e.g.
		// {state:'Ringing',number:'...'}.
		String json = "{state:'" + stateStr + "',number:'" + ExtensionUtils.escapeQuotedString(String.valueOf(incomingNumber)) + "'}";
		Log.d(PhoneStateMonitor.TAG, json);
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('CallState'," + json + ")");
	}

	public final void onCellLocationChanged(CellLocation location) {
		// Only GSM cell locations are reported; any other location type produces no log and no
		// event.
		if (!(location instanceof GsmCellLocation)) return;
		GsmCellLocation gcl = (GsmCellLocation)location;
		int cid = gcl.getCid();
		int lac = gcl.getLac();
		gcl.getPsc();
		// For cell id 1234 and area code 56 this yields {cellId:1234,areaCode:56}.
		String json = "{cellId:" + cid + ",areaCode:" + lac + "}";
		Log.d(PhoneStateMonitor.TAG, json);
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('CellLocation'," + json + ")");	   
	}

	@SuppressWarnings("deprecation")
	public final void onDataActivity(int direction) {
		Log.d(PhoneStateMonitor.TAG, "DATA");
		// Directions outside the listed constants are reported as "None".
		String dirStr = "None";
		switch (direction) {
			case TelephonyManager.DATA_ACTIVITY_DORMANT: dirStr = "Dormant"; break;
			case TelephonyManager.DATA_ACTIVITY_INOUT: dirStr = "InOut"; break;
			case TelephonyManager.DATA_ACTIVITY_IN: dirStr = "In"; break;
			case TelephonyManager.DATA_ACTIVITY_OUT: dirStr = "Out"; break;
			case TelephonyManager.DATA_ACTIVITY_NONE: dirStr = "None"; break;
		}
		
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('DataActivity','" + dirStr  + "')");	   
	}

	@SuppressWarnings("deprecation")
	public final void onDataConnectionStateChanged(int state, int networkType) {
		// States and network types that are not listed fall back to "Unknown", so newer network
		// types show up as "Unknown".
		String connectionState = "Unknown";
		
		switch (state) {
		case TelephonyManager.DATA_CONNECTED: connectionState =  "Connected"; break;
		case TelephonyManager.DATA_CONNECTING: connectionState =  "Connecting"; break;		    
		case TelephonyManager.DATA_DISCONNECTED: connectionState =  "Disconnected"; break;
		case TelephonyManager.DATA_SUSPENDED: connectionState =  "Suspended"; break;
		}
		
		String typeStr = "Unknown";
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT: typeStr =  "1xRTT"; break;
			case TelephonyManager.NETWORK_TYPE_CDMA: typeStr =  "CDMA"; break;
			case TelephonyManager.NETWORK_TYPE_EDGE: typeStr =  "EDGE"; break;
			case TelephonyManager.NETWORK_TYPE_EHRPD: typeStr =  "EHRPD"; break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0: typeStr =  "EVDO_0"; break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B: typeStr =  "EVDO_B"; break;
			case TelephonyManager.NETWORK_TYPE_GPRS: typeStr =  "GPRS"; break;
			case TelephonyManager.NETWORK_TYPE_HSDPA: typeStr =  "HSDPA"; break;
			case TelephonyManager.NETWORK_TYPE_HSPA: typeStr =  "HSPA"; break;
			case TelephonyManager.NETWORK_TYPE_HSUPA: typeStr =  "HSUPA"; break;
			case TelephonyManager.NETWORK_TYPE_IDEN: typeStr =  "IDEN"; break;
			case TelephonyManager.NETWORK_TYPE_LTE: typeStr =  "LTE"; break;
			case TelephonyManager.NETWORK_TYPE_UMTS: typeStr =  "UMTS"; break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: typeStr =  "Unknown"; break;
		}

		String json = "{state:'" + connectionState + "',networkType:'" + typeStr  + "'}";
		Log.d(PhoneStateMonitor.TAG, json);
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('DataConnection'," + json + ")");   
	}

	public final void onMessageWaitingIndicatorChanged(boolean mwi) {
		Log.d(PhoneStateMonitor.TAG, "MESSAGE WAITING");
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('MessageWaiting'," + mwi  + ")");
	}

	public final void onServiceStateChanged(ServiceState serviceState) {
		String message = "None";
		Log.d(PhoneStateMonitor.TAG, "SERVICE STATE CHANGED");

		switch (serviceState.getState()) {
			// Any other service state keeps the "None" default; the name is sent quoted, e.g.
			// name('ServiceState','InService').
			case ServiceState.STATE_EMERGENCY_ONLY: message = "EmergencyOnly"; break;
			case ServiceState.STATE_IN_SERVICE: message = "InService"; break;
			case ServiceState.STATE_OUT_OF_SERVICE: message = "OutOfService"; break;
			case ServiceState.STATE_POWER_OFF: message = "PowerOff"; break;
		}
		
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('ServiceState','" + message  + "')");
	}

	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		// The raw GSM level is divided by 31 to give a fraction; a raw 31 gives 1.0 and a raw 15
		// gives about 0.484.
		float strength = ((float)signalStrength.getGsmSignalStrength())/31;
		Log.d(PhoneStateMonitor.TAG, "SignalStrength: " + strength);
		if (monitor.eventName != null)
			monitor.events.OnEvent(monitor.eventName + "('SignalStrength'," + strength  + ")");
	}
}
