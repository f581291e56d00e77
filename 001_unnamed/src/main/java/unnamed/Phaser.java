package unnamed;

/**
 * Phaser stage in an AudioFilter chain at 22050 samples per second: a row of first-order all-pass
 * stages whose corner sweeps, driven by a sine, from 440 Hz up by depth octaves and back; the
 * result is mixed with the dry signal. Bypassed until setBypass(false).
 */
public final class Phaser implements AudioFilter {
	private AudioFilter input;
	private boolean bypass = true;
	// Sweep rate in hundredths of a hertz
	private double rate;
	// Sweep range in octaves
	private double depth;
	// Share of the phased signal in the output, in percent
	private double wetDry;
	private double phase;
	// Last input and output of each all-pass stage
	private double[] x1 = new double[0];
	private double[] y1 = new double[0];

	public final void setInput(AudioFilter input) {
		this.input = input;
	}

	public final void setBypass(boolean bypass) {
		this.bypass = bypass;
	}

	public final void setRate(double rate) {
		this.rate = rate;
	}

	public final void setDepth(double depth) {
		this.depth = depth;
	}

	public final void setStages(int stages) {
		x1 = new double[stages];
		y1 = new double[stages];
	}

	public final void setWetDry(double wetDry) {
		this.wetDry = wetDry;
	}

	@Override
	public final int fillBuffer(byte[] buffer) {
		int length = input.fillBuffer(buffer);
		if (!bypass) {
			for (int i = 0; i < length; i += 2) {
				phase = (phase + 2 * Math.PI * rate / 100 / 22050) % (2 * Math.PI);
				double f = 440 * Math.pow(2, depth * (1 + Math.sin(phase)) / 2);
				double t = Math.tan(Math.PI * Math.min(f, 11000) / 22050);
				double a = (t - 1) / (t + 1);
				double x = SynthPlayer.getSample(buffer, i);
				double y = x;
				for (int s = 0; s < x1.length; s++) {
					double out = a * y + x1[s] - a * y1[s];
					x1[s] = y;
					y1[s] = out;
					y = out;
				}
				SynthPlayer.setSample(buffer, i, x + (y - x) * wetDry / 100);
			}
		}
		return length;
	}
}
