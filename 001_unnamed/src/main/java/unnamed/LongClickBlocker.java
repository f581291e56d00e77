/*
 * A long-click listener that returns true for every long click, marking it as handled so no
 * further long-click handling follows.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.WebViewIF;

public final class LongClickBlocker implements View.OnLongClickListener {

    public LongClickBlocker(WebViewIF owner) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
