/*
 * Light sensor listener that only logs the first value of each event; the service passed to its
 * constructor is not stored.
 */
package unnamed;

import android.util.Log;

final class LightListener implements SensorListener
{
	LightListener(SmartWatchService service) {		
	}
    @Override
    public final void onSensorEvent(SensorEvent2 sensorEvent)
    {
        Log.d("Nxt", "Listener: Light sensor Event");
        float[] values = sensorEvent.getValues();
        Log.d("Nxt", "Listener: Value[0] = " + String.format("%.1f", values[0])); 
    }
}
