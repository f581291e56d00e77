package unnamed;

public final class ColorScheme
{
	// A colour adjustment (see ColorMatrices.create)
	public int hue;
	public int saturation;
	public int brightness;
	public int contrast;

	// Margins (ListIF, EditTextIF); the dialogs and CheckBoxIF hand them on to ColorMatrices.create
	public int left;
	public int top;
	public int right;
	public int bottom;
}
