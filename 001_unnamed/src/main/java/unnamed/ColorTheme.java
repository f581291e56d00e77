/*
 * Builds a set of UI style values from a theme name: every field starts at a default, and the
 * constructor overwrites a subset of them when the name is "dark" or "light", in any letter case.
 * Any other name keeps all defaults. Callers read and change the public fields directly, and SetId
 * does nothing.
 */
package unnamed;

import com.lanrino.ioioscript.IBase;

import java.util.Locale;

public final class ColorTheme implements IBase
{
	public boolean visible = true;
	/**
	 * Colors are held as long so that an opaque 32-bit ARGB value stays positive and -1 can mark a
	 * color as unset. For example, 0xFF282828L is 4280821800 as a long, whereas as an int it would
	 * be negative.
	 */
	public long backgroundColor = -1;
	public String fontName = null;
	public String text = "";
	public long textColor = -1;
	public long dividerColor = -1;
	public long highlightColor = -1;
	public long hintColor = -1;
	public long pressedColor = -1;
	public long disabledColor = -1;
	public long shadowColor = -1;
	public float textSize = -1;
	public String sizeUnit = "sp";
	public long accentColor = -1;
	public long linkColor = -1;
	public String style = null;
	public String theme = null;
	public ButtonStyle button = null;
	public ColorScheme list = null;
	public ColorScheme colorScheme = null;
	public ColorScheme buttonColorScheme = null;

	private String themeName;

	public ColorTheme(String themeName)
	{
		this.themeName = themeName.toLowerCase(Locale.ENGLISH);

		if (this.themeName.equals("dark"))
		{
			this.backgroundColor = 0x99000000L;
			this.hintColor = 0xFFDDDDDDL;
			this.textColor = 0xFF282828L;
			this.highlightColor = 0xFFDDDDDDL;
			this.accentColor = 0xFFBBBBBBL;
			this.linkColor = 0xFF999999L;

			this.textSize = 42f;

		}
		else if (this.themeName.equals("light"))
		{
			this.backgroundColor = 0xFFFFFFFFL;
			this.button = new ButtonStyle(0xffffffff, 0xffcccccc, 2f, 0xff999999, 1, 0, 0xff33b5e5);
			this.accentColor = 0xff888888L;
			this.hintColor = 0xff777777L;
			this.linkColor = 0xff0099ccL;
			this.pressedColor = 0xff606060L;
			this.theme = "dark";
			this.style = "custom";
			this.dividerColor = 0xffeeeeeeL;
			this.textColor = 0xffffffffL;
			this.highlightColor = 0xff606060L;
			this.textSize = 42f;

		}
		
	}

	// API inherited from IBase

	@Override
	public final void SetId(String id)
	{
	}

}
