/*
 * An Html tag handler that ignores every tag passed to it, adding nothing to the output.
 */
package unnamed;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public final class NoOpTagHandler
	implements Html.TagHandler
{
    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
	{
	}
}
