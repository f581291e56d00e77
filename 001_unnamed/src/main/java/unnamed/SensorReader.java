/*
 * Reads one Android sensor for a script. start() turns the rate word and sensor name into a
 * listener registration, and stop() removes it. Each reading in onSensorChanged has its configured
 * axes negated and is stored for polling through the getters and formatValues. Once an event name
 * is set, the reading is also sent to the event listener as a call string if it changed enough
 * since the last sent one and the minimum interval has passed.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.List;

public final class SensorReader implements SensorEventListener, IBase {
	public SensorReader(Context context, IEvent eventListener, String type, String rate) {
		_context = context;
		_eventListener = eventListener;
		_sensorName = type;
		_rateName = rate.toLowerCase();
		_sensorManager = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	@Override
	public void SetId(String id) {
	}	

	/**
	 * Joins the names of every sensor the device reports with commas, placing a comma only before
	 * names after the first; an empty list yields an empty string.
	 */
	public final String listSensors() {
		// Get a list of sensors on the device
		List <Sensor> sensorList;
		String sensorStr = "";
		sensorList = _sensorManager.getSensorList(Sensor.TYPE_ALL);
		
		for(Sensor s: sensorList) {
			if (sensorStr.length() > 0) {sensorStr = sensorStr + ",";}
			sensorStr = sensorStr + s.getName();
		}
		
		return sensorStr;
	}
	
	/**
	 * Minimum wall-clock gap in milliseconds between forwarded events; readings that arrive sooner
	 * still update the polled values.
	 */
	public void setMinInterval(float milliseconds) {
		_minIntervalMs = milliseconds;
	}
	
	public final void setEventName(String eventName) {
		_eventName = eventName;
	}

	/**
	 * Registers with the default sensor of the named type, matching names case-insensitively. A
	 * name that matches none of the listed types is passed to FileUtils.parseInt, and the result
	 * is used as the Sensor type constant.
	 */
	public void start() {
		int delay;
		// fastest must be tested before fast, because any word containing fastest also contains
		// fast and would otherwise pick SENSOR_DELAY_GAME. Matching is by substring, and unknown
		// words fall back to SENSOR_DELAY_NORMAL.
		if (_rateName.indexOf("fastest") >= 0) {
			delay = SensorManager.SENSOR_DELAY_FASTEST;
		} else if (_rateName.indexOf("fast") >= 0) {
			delay = SensorManager.SENSOR_DELAY_GAME;
		} else if (_rateName.indexOf("medium") >= 0) {
			delay = SensorManager.SENSOR_DELAY_UI;
		} else if (_rateName.indexOf("slow") >= 0) {
			delay = SensorManager.SENSOR_DELAY_NORMAL;
		} else {
			/* Just use the default */
			delay = SensorManager.SENSOR_DELAY_NORMAL;
		}

		// Based on the requested sensor, set the proper flags
		if (_sensorName.compareToIgnoreCase("Accelerometer") == 0) {
			// The accelerometer's X axis is negated on every reading; nothing in this class clears
			// the flag again.
			_shouldInvertX = true;
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), delay);
		} else if (_sensorName.compareToIgnoreCase("MagneticField") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), delay);
		} else if (_sensorName.compareToIgnoreCase("Orientation") == 0) {
			_shouldInvertY = true;
			_shouldInvertZ = true;
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), delay);
		} else if (_sensorName.compareToIgnoreCase("Light") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), delay);
		} else if (_sensorName.compareToIgnoreCase("Proximity") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), delay);
		} else if (_sensorName.compareToIgnoreCase("Temperature") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), delay);
		} else if (_sensorName.compareToIgnoreCase("GameRotation") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), delay);
		} else if (_sensorName.compareToIgnoreCase("GeomagneticRotation") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR), delay);
		} else if (_sensorName.compareToIgnoreCase("Gravity") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), delay);
		} else if (_sensorName.compareToIgnoreCase("Gyroscope") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), delay);
		} else if (_sensorName.compareToIgnoreCase("HeartRate") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE), delay);
		} else if (_sensorName.compareToIgnoreCase("Acceleration") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), delay);
		} else if (_sensorName.compareToIgnoreCase("Pressure") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), delay);
		} else if (_sensorName.compareToIgnoreCase("Humidity") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), delay);
		} else if (_sensorName.compareToIgnoreCase("Rotation") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), delay);
		} else if (_sensorName.compareToIgnoreCase("Motion") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), delay);
		} else if (_sensorName.compareToIgnoreCase("StepCounter") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), delay);
		} else if (_sensorName.compareToIgnoreCase("StepDetector") == 0) {
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), delay);
			// Step detector readings skip the change test, so each step is forwarded as long as
			// the minimum interval has passed.
			_thresholdFilterEnabled = false;
		} else {
			/* Look up the sensor type from the given name */
			_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(FileUtils.parseInt(_sensorName)), delay);
		}
	}
	
	private Context _context;
	private IEvent _eventListener;
	private String _eventName;
	private String _sensorName;
	private SensorManager _sensorManager;
	private String _rateName;
	private float _lastX = 0.0f;
	private float _lastY = 0.0f;
	private float _lastZ = 0.0f;
	private float _lastTimestamp = 0;
	/**
	 * Values of the last forwarded reading. The threshold is measured against these rather than
	 * the latest reading, so slow drift builds up until it crosses the threshold.
	 */
	private float _sentX = 0.0f;
	private float _sentY = 0.0f;
	private float _sentZ = 0.0f;
	/**
	 * A change on any single axis at least this large is enough to forward a reading.
	 */
	private float _threshold = 0.1f;
	private boolean _thresholdFilterEnabled = true;
	private float _minIntervalMs = 20.0f;
	/**
	 * Starting at zero lets the first qualifying reading through at once.
	 */
	private long _lastEventTime = 0L;
	private boolean _shouldReduceRate = false;
	private boolean _shouldInvertX = false;
	private boolean _shouldInvertY = false;
	private boolean _shouldInvertZ = false;
	
	public void setThreshold(float threshold) {
		_threshold = threshold;
	}
	
	public void stop() {
		// Removes this listener from every sensor it was registered with.
		_sensorManager.unregisterListener(this);
	}
	
	public float getX() {
		return _lastX;
	}
	
	public float getY() {
		return _lastY;
	}
	
	public float getZ() {
		return _lastZ;
	}
	
	@Override
	protected void finalize() {
	}
	
	/**
	 * Returns the latest reading as a bracketed list with the timestamp first, e.g.
	 * [5123.0,0.1,9.8,0.2].
	 */
	public final String formatValues() { 
		return "[" + _lastTimestamp + "," + _lastX + "," + _lastY + "," + _lastZ + "]";
	}
	
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
    	float newX = event.values[0];
    	// Readings with only one or two values get zero for the missing axes.
    	float newY = (event.values.length > 1) ? event.values[1] : 0;
    	float newZ = (event.values.length > 2) ? event.values[2] : 0;

		if (_shouldInvertX) {
			newX = -newX;
		}

		if (_shouldInvertY) {
			newY = -newY;
		}

		if (_shouldInvertZ) {
			newZ = -newZ;
		}
		
		if (_eventName != null) {
			float deltaX = Math.abs(newX - _sentX);
			float deltaY = Math.abs(newY - _sentY);
			float deltaZ = Math.abs(newZ - _sentZ);
			
			// With threshold 0.1 and last sent X of 1.0, a new X of 1.05 (delta 0.05) is dropped.
			// A later 1.12 (delta 0.12) is sent if the interval allows, and it then becomes the
			// new reference.
			if (	(!this._thresholdFilterEnabled) ||
					(deltaX >= _threshold) || (deltaY >= _threshold) || (deltaZ >= _threshold)) {
				if ((System.currentTimeMillis() - _lastEventTime) > _minIntervalMs) {
					// Integer timestamp arithmetic: 5,123,456,789 ns divided by 1000 gives
					// 5,123,456, times 1000 gives 5,123,456,000, and divided by 1,000,000 gives
					// 5123 ms, so the call reads like onAccel(0.5,9.8,0.1,5123).
					_eventListener.OnEvent(_eventName + "(" + newX + "," + newY + "," + newZ + "," + event.timestamp/1000*1000/1000000 + ")");
					_sentX = newX;
					_sentY = newY;
					_sentZ = newZ;
					_lastEventTime = System.currentTimeMillis();
				}
			}
		}
    	
    	// The polled values update on every reading, even when no event was sent.
    	_lastX = newX;
    	_lastY = newY;
    	_lastZ = newZ;
    	_lastTimestamp = event.timestamp/1000*1000/1000000;
    }
}
