package unnamed;

/**
 * A plain holder. Every field starts at 0, which leaves colours unchanged.
 */
public final class ColorScheme
{
	// A colour adjustment (see ColorMatrices.create)
	public int hue;
	public int saturation;
	public int brightness;
	public int contrast;

	// Margins and paddings (ListIF, EditTextIF, the dialogs); CheckBoxIF hands them on to ColorMatrices.create
	public int left;
	public int top;
	public int right;
	public int bottom;
}
