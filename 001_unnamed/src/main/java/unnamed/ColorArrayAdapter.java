package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class ColorArrayAdapter extends ArrayAdapter<String>
{
  private int textColor;

  ColorArrayAdapter(ScriptDialog paramScriptDialog, Context paramContext, int paramInt, String[] paramArrayOfString,int color)
  {
    super(paramContext, paramInt, paramArrayOfString);
    this.textColor = color;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    TextView localTextView = (TextView)super.getView(paramInt, paramView, paramViewGroup);
    localTextView.setTextColor(this.textColor);
    return localTextView;
  }
}
