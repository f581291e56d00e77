/*
 * Confirms a pending JavaScript prompt with the text typed into the dialog, so the page's prompt()
 * call returns that string.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.lanrino.androidscriptfree.R;

final class JsPromptConfirmListener implements DialogInterface.OnClickListener {
	private JsPromptResult result;
	private View view;

	JsPromptConfirmListener(AppConfig c, View view, JsPromptResult result) {
		this.view = view;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The view must contain prompt_input_field, or the click throws.
		String input = ((EditText) this.view.findViewById(R.id.prompt_input_field))
				.getText().toString();
		this.result.confirm(input);
	}
}
