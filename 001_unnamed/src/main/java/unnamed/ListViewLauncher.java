/*
 * Opens ListViewAct as soon as it is constructed, passing the item string and the title as extras.
 * It also lets the script name a result callback, which is stored on the hosting activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListViewAct;

public final class ListViewLauncher implements IBase
{
  private Context context;

  public ListViewLauncher(Context context, String strings, String title, String mode)
  {
    this.context = context;
    mode.toLowerCase();
    Intent intent = new Intent(context, ListViewAct.class);
    intent.putExtra("string_list", strings);
    intent.putExtra("string_title", title);
    ((IOIOScript)this.context).startActivityForResult(intent,99);
  }

  public final void SetId(String id) {
  }
  
  public final void setResult(String function) {
	  ((IOIOScript)context).m_resultCallback = function;
  }

}
