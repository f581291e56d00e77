/*
 * Runs when the dialog is dismissed without a button, for example by the back key, and cancels the
 * prompt so that prompt() returns null.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnCancelListener {
    private JsPromptResult result;
    
    JsPromptCancelListener(AppConfig c, JsPromptResult result) {
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.result.cancel();
    }
}
