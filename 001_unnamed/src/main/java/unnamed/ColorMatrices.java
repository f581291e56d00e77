package unnamed;

import android.graphics.ColorMatrix;

public final class ColorMatrices
{
	// Brightness, contrast and saturation run from -100 to 100, hue is in degrees; all 0 leaves colours unchanged.
	public static ColorMatrix create(int brightness, int contrast, int saturation, int hue)
	{
		ColorMatrix m = new ColorMatrix();
		// Saturation -100 gives 0 (grey), 0 gives 1 (unchanged) and 100 gives 2 (doubled).
		m.setSaturation(1 + saturation / 100f);

		// Rotation of the hue about the grey axis, keeping the luminance (weights 0.213, 0.715, 0.072)
		float c = (float) Math.cos(Math.toRadians(hue));
		float s = (float) Math.sin(Math.toRadians(hue));
		// postConcat applies this after the saturation step; the contrast and brightness step
		// below runs last.
		m.postConcat(new ColorMatrix(new float[] {
			0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
			0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
			0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
			0, 0, 0, 1, 0 }));

		// Contrast scales about mid grey, brightness shifts every channel
		float k = 1 + contrast / 100f;
		// Contrast 50 and brightness 10 give k = 1.5 and t = 128 * -0.5 + 25.5 = -38.5.
		float t = 128 * (1 - k) + brightness * 2.55f;
		m.postConcat(new ColorMatrix(new float[] {
			k, 0, 0, 0, t,
			0, k, 0, 0, t,
			0, 0, k, 0, t,
			0, 0, 0, 1, 0 }));
		return m;
	}
}
