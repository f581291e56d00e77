/*
 * Button handler that cancels the held JavaScript dialog result on click, which makes a page's
 * confirm() return false and lets the script continue.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelClickListener implements DialogInterface.OnClickListener {
    private JsResult result;
    
    JsCancelClickListener(AppConfig c, JsResult result) {
        this.result = result;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	this.result.cancel();
    }
}
