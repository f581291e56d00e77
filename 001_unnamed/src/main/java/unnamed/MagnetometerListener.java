/*
 * Derives a compass bearing from magnetometer events and sends pitch, roll and bearing to the
 * in-process listener. Raw readings pass through service.magFilter; once its window is full, each
 * axis may widen the stored calibration bounds and is then normalized about their midpoint into
 * service.magOffsets. Those offsets, with the accelerometer values kept by AccelerometerListener,
 * feed SensorManager's rotation matrix, which yields the azimuth. Any exception is logged and that
 * event dropped.
 */
package unnamed;

import android.hardware.SensorManager;
import android.util.Log;

import java.util.Locale;

final class MagnetometerListener implements SensorListener
{
	MagnetometerListener(SmartWatchService service) {
		this.service = service;
	}
	private SmartWatchService service;
    @Override
    public final void onSensorEvent(SensorEvent2 sensorEvent)
    {
		try {
	        Log.d("Nxt", "Listener: Magnetometer sensor Event");
	        float[] values = sensorEvent.getValues();
	        Log.d("Nxt", "Listener: xraw=" + String.format("%.1f", values[0]) + ", yraw=" + String.format("%.1f", values[1]) + ", zraw=" + String.format("%.1f", values[2]));
			float[] avg = service.magFilter.smooth(values);
			float x = avg[0];
			float y = avg[1];
			float z = avg[2];
			// Until the smoothing window is full nothing is calibrated or sent.
			if (service.magFilter.windowFilled) {
				if (service.calibrating) {
			        // A bound of 0 counts as unset, so the first reading after
			        // setCalibrating(true) seeds both bounds of each axis.
			        if (x > service.magMaxX || service.magMaxX == 0) service.magMaxX = x;
			        if (x < service.magMinX || service.magMinX == 0) service.magMinX = x;
			        if (y > service.magMaxY || service.magMaxY == 0) service.magMaxY = y;
			        if (y < service.magMinY || service.magMinY == 0) service.magMinY = y;
			        if (z > service.magMaxZ || service.magMaxZ == 0) service.magMaxZ = z;
			        if (z < service.magMinZ || service.magMinZ == 0) service.magMinZ = z;
				}
				float xRange = (service.magMaxX - service.magMinX) / 2;
				float yRange = (service.magMaxY - service.magMinY) / 2;
				float zRange = (service.magMaxZ - service.magMinZ) / 2;
		        Log.d("Nxt", "Range: x=" + String.format("%.1f", xRange) + ", y=" + String.format("%.1f", yRange) + ", z=" + String.format("%.1f", zRange));
		        
				float xmid = (service.magMaxX + service.magMinX) / 2;
				float ymid = (service.magMaxY + service.magMinY) / 2;
				float zmid = (service.magMaxZ + service.magMinZ) / 2;
		        Log.d("Nxt", "Midpoints: xmid=" + String.format("%.1f", xmid) + ", ymid=" + String.format("%.1f", ymid) + ", zmid=" + String.format("%.1f", zmid));

		        // Maps the calibrated range to about -1..1: with max 40 and min -20, range is 30
		        // and mid 10, so a reading of 25 gives 0.5. Equal bounds make the float division
		        // yield infinity or NaN rather than throw.
		        service.magOffsets[0] = (x - xmid) / xRange;
		        service.magOffsets[1] = (y - ymid) / yRange;
		        service.magOffsets[2] = (z - zmid) / zRange;
		        Log.d("Nxt", "Offsets: x=" + String.format("%.2f", service.magOffsets[0]) + ", y=" + String.format("%.2f", service.magOffsets[1]) + ", z=" + String.format("%.2f", service.magOffsets[2]));
		        
				float R[] = new float[9];
				float I[] = new float[9];
				// Uses service.accValues as the gravity vector; when no matrix can be built,
				// nothing is sent for this event.
				if (SensorManager.getRotationMatrix(R, I, service.accValues, service.magOffsets)) {
					float[] orientation = new float[3];
					SensorManager.getOrientation(R, orientation);
					// Radians in -π..π become 0..360 degrees: -90 becomes 270.
					float azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
			        Log.d("Nxt", "Listener: x=" + String.format("%.1f", service.magOffsets[0]) + ", y=" + String.format("%.1f", service.magOffsets[1]) + ", z=" + String.format("%.1f", service.magOffsets[2]) + ", azim=" + String.format("%.1f",azimuth));
			        double roll = service.accValues[0];
			        double pitch = service.accValues[1]; 
			        // Unlike AccelerometerListener the sign is kept: 10 maps to 90 degrees.
			        roll = 90d * (roll / 10d);
			        pitch = 90d * (pitch / 10d); 
			        
			        String sRoll = String.format("%.1f", roll);
			        String sPitch = String.format("%.1f", pitch); 
			        Log.d("Nxt", "Pitch=" + sPitch + ", Roll=" + sRoll);
			        
			        if (service.callbackName != null) {
				        if (System.currentTimeMillis() - service.lastSendTime > service.throttleMs) {
					        // The bearing runs opposite to the azimuth: azimuth 270 gives 90.0,
					        // and azimuth 0 gives 360.0.
					        String reading = "{pitch:" + pitch + ",roll:" + roll + ",bearing:" + (String.format(Locale.US, "%.1f", 360.0f - azimuth)) + "}";
							// Sent only to the in-process listener; lastSendTime advances even
							// when listenerActive is false.
							if (service.listenerActive) service.notifyListener(SmartWatchService.ON_SENSOR, service.callbackName + "(" + reading + ")", 0, 0);
				        	service.lastSendTime = System.currentTimeMillis();
				        }
			        }
				}
			}
		} catch (Exception e) {
        	Log.d(SmartWatchService.logTag, "Exception reading sensors");					
		}
    }
}
