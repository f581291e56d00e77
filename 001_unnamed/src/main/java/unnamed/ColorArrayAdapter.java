/*
 * Array adapter that paints every row's text in one fixed color, used for dialog item lists.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class ColorArrayAdapter extends ArrayAdapter<String>
{
  private int textColor;

  ColorArrayAdapter(ScriptDialog dialog, Context context, int resource, String[] items,int color)
  {
    super(context, resource, items);
    this.textColor = color;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // Requires a row layout whose root is a TextView, or this cast fails.
    TextView textView = (TextView)super.getView(position, convertView, parent);
    textView.setTextColor(this.textColor);
    return textView;
  }
}
