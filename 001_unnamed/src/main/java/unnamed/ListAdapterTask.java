/*
 * Runnable that reassigns a list's adapter to the one ListIF.getAdapter returns for that list.
 */
package unnamed;

import com.lanrino.ioioscript.ListIF;

public final class ListAdapterTask
  implements Runnable
{
  private ListIF list;

  public ListAdapterTask(ListIF list)
  {
    this.list = list;
  }

  public final void run()
  {
    this.list.setAdapter(ListIF.getAdapter(this.list));
  }
}
