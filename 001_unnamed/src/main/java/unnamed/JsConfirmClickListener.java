/*
 * Click handler that calls confirm() on the stored JsResult, which releases the waiting alert or
 * confirm call with a positive answer.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmClickListener implements DialogInterface.OnClickListener {
    private JsResult result;
    
    JsConfirmClickListener(AppConfig c, JsResult result) {
        this.result = result;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
