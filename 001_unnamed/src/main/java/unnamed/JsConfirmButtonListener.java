/*
 * Button handler that confirms the held JavaScript dialog result on click, so a page's alert()
 * returns or its confirm() yields true.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmButtonListener implements DialogInterface.OnClickListener {
    private JsResult result;
    
    JsConfirmButtonListener(AppConfig c, JsResult result) {
        this.result = result;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
