package unnamed;

/**
 * Implements a simple smoothing technique using a moving average to smooth the sensor data.
 */
final class SensorSmoother {
	
	// The size argument is ignored; five samples are always used.
	SensorSmoother(SmartWatchService owner, int windowSize) {
	}	
	
	/**
	 * Circular buffer of the last five samples per axis; sampleIndex is the next slot to
	 * overwrite.
	 */
	private int sampleIndex = 0;
	boolean windowFilled = false;
	private int windowSize = 5;
	private float[] xSamples = new float[windowSize];
	private float[] ySamples = new float[windowSize];
	private float[] zSamples = new float[windowSize];
	public final float[] smooth(float [] values) {
		// Save the new values in the circular buffer
		xSamples[sampleIndex] = values[0]; 
		ySamples[sampleIndex] = values[1];
		zSamples[sampleIndex] = values[2];
		sampleIndex++;
		// Until five samples arrive the unfilled slots are zero and pull the average toward zero.
		if(sampleIndex == windowSize) {
			windowFilled = true;
			sampleIndex = 0;
		}
		
		// Find min/max/sum for X, Y, Z
		float xMax = -99999.0f;
		float xMin = 99999.0f;
		float xSum = 0.0f;
		
		float yMax = -99999.0f;
		float yMin = 99999.0f;
		float ySum = 0.0f;
		
		float zMax = -99999.0f;
		float zMin = 99999.0f;
		float zSum = 0.0f;
		
		for(int i = 0; i < this.windowSize; i++) {
			
			// X
			
			if(xSamples[i] > xMax) {
				xMax = xSamples[i];
			}
			
			if(xSamples[i] < xMin) {
				xMin = xSamples[i];
			}
			
			// Y
			if(ySamples[i] > yMax) {
				yMax = ySamples[i];
			}
			
			if(ySamples[i] < yMin) {
				yMin = ySamples[i];
			}
			
			// Z
			if(zSamples[i] > zMax) {
				zMax = zSamples[i];
			}
			
			if(zSamples[i] < zMin) {
				zMin = zSamples[i];
			}
		}
		
		// Calculate total sums
		for(int i = 0; i < this.windowSize; i++ ) {
			xSum += xSamples[i];
			ySum += ySamples[i];
			zSum += zSamples[i];
		}
		
		// Average out the window while excluding the edge samples
		float [] smoothedValues = new float[3];
		// Trimmed mean: with samples 1,2,3,4,10 the result is (20-10-1)/3 = 3.
		smoothedValues[0] = (xSum - xMax - xMin) / (this.windowSize - 2);
		smoothedValues[1] = (ySum - yMax - yMin) / (this.windowSize - 2);
		smoothedValues[2] = (zSum - zMax - zMin) / (this.windowSize - 2);
		
		return smoothedValues;
		
	}
}
