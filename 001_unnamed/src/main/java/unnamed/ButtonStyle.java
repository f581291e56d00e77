package unnamed;

public final class ButtonStyle
{
	// As DialogStyles.styleButton/styleToggleButton take them: gradient colours, corner radius (dip),
	// stroke colour, stroke width (dip), shadow strength (0 to 1), border colour of a checked toggle.
	public int color1;
	public int color2;
	public float gradient;
	public int borderColor;
	public int borderWidth;
	public float radius;
	public int shadowColor;

	public ButtonStyle(int color1, int color2, float gradient, int borderColor, int borderWidth, float radius, int shadowColor)
	{
		this.color1 = color1;
		this.color2 = color2;
		this.gradient = gradient;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.radius = radius;
		this.shadowColor = shadowColor;
	}
}
