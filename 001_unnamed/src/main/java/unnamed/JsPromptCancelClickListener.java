/*
 * Button handler that cancels a pending JavaScript prompt on click, so the page's prompt() call
 * receives null instead of text.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelClickListener implements DialogInterface.OnClickListener {
    private JsPromptResult result;
    
    JsPromptCancelClickListener(AppConfig c, JsPromptResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
