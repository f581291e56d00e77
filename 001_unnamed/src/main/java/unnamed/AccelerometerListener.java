/*
 * Turns each accelerometer event into shared service state and, when a script callback is set,
 * into a throttled callback string. The reading is copied into service.accValues with Y negated,
 * where MagnetometerListener also reads it, and in orientation mode it is clamped before pitch and
 * roll are derived. Delivery goes to the in-process listener while listenerActive is set,
 * otherwise to the bound clients.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

final class AccelerometerListener implements SensorListener
{
	AccelerometerListener(SmartWatchService service) {		
		this.service = service;
	}
    private SmartWatchService service;
    @Override
    public final void onSensorEvent(SensorEvent2 sensorEvent)
    {
        Log.d("Nxt", "Listener: Accelerometer Event");
        float[] values = sensorEvent.getValues();
        // Cloned so the sign flip and clamping below change only the service copy, not the event's
        // own array.
        service.accValues = values.clone();
        service.accValues[1] = -service.accValues[1];
        // Requires sensorMode to have been set by startSensor. Clamping to ±9.78 keeps the derived
        // angles within ±88.02 degrees, e.g. x=12 becomes 9.78 and gives roll -88.02.
        if (service.sensorMode.equals("ori")) {
            if (service.accValues[0] > 9.78F)
                service.accValues[0] = 9.78F;
            if (service.accValues[0] < -9.78F)
                service.accValues[0] = -9.78F;
            if (service.accValues[1] > 9.78F)
                service.accValues[1] = 9.78F;
            if (service.accValues[1] < -9.78F)
                service.accValues[1] = -9.78F;
            if (service.accValues[2] > 9.78F)
                service.accValues[2] = 9.78F;
            if (service.accValues[2] < -9.78F)
                service.accValues[2] = -9.78F;
        }
        // X is reported negated relative to the stored value; Locale.US keeps a dot as the decimal
        // separator in the script text.
        String x = String.format(Locale.US, "%.1f", -service.accValues[0]);
        String y = String.format(Locale.US, "%.1f", service.accValues[1]); 
        String z = String.format(Locale.US, "%.1f", service.accValues[2]); 
        Log.d("Nxt", "Accel: x=" + x + ", y=" + y + ", z=" + z);
        double roll = service.accValues[0];
        double pitch = service.accValues[1]; 
        // Maps 10 to -90 degrees: x=5 gives roll -45.0.
        roll = -90d * (roll / 10d);
        pitch = -90d * (pitch / 10d); 
        String sRoll = String.format("%.1f", roll);
        String sPitch = String.format("%.1f", pitch); 
        Log.d("Nxt", "Pitch=" + sPitch + ", Roll=" + sRoll);
        if (service.callbackName != null) {
	        // Strict comparison, so even with throttleMs 0 a new send needs the clock to have
	        // moved by at least one millisecond.
	        if (System.currentTimeMillis() - service.lastSendTime > service.throttleMs) {
		        if (service.sensorMode.equals("ori")) {
			        // Pitch and roll go in as full doubles, not the one-decimal strings built
			        // above.
			        String reading = "{pitch:" + pitch + ",roll:" + roll + ",bearing:0}";		        	
					if (service.listenerActive) service.notifyListener(SmartWatchService.ON_SENSOR, service.callbackName + "(" + reading + ")", 0, 0);
					else service.sendToClients(SmartWatchService.ON_SENSOR, service.callbackName + "(" + reading + ")", 0, 0);			
		        }
		        else if (service.sensorMode.equals("acc")) {
			        String reading = "{x:" + x + ",y:" + y + ",z:" + z + "}";		        	
					if (service.listenerActive) service.notifyListener(SmartWatchService.ON_SENSOR, service.callbackName + "(" + reading + ")", 0, 0);
					else service.sendToClients(SmartWatchService.ON_SENSOR, service.callbackName + "(" + reading + ")", 0, 0);			        	
		        }
	        	service.lastSendTime = System.currentTimeMillis();
	        }
        }
    }
}
