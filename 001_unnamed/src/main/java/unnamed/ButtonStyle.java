package unnamed;

/**
 * A plain holder: the fields are public and mutable, and nothing here checks their ranges.
 */
public final class ButtonStyle
{
	// As DialogStyles.styleButton/styleToggleButton take them: gradient colours, corner radius (dip),
	// stroke colour, stroke width (dip), shadow strength (0 to 1), border colour of a checked toggle.
	public int color1;
	public int color2;
	public float cornerRadius;
	public int borderColor;
	public int borderWidth;
	public float shadowStrength;
	public int checkedBorderColor;

	public ButtonStyle(int color1, int color2, float cornerRadius, int borderColor, int borderWidth, float shadowStrength, int checkedBorderColor)
	{
		this.color1 = color1;
		this.color2 = color2;
		this.cornerRadius = cornerRadius;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.shadowStrength = shadowStrength;
		this.checkedBorderColor = checkedBorderColor;
	}
}
