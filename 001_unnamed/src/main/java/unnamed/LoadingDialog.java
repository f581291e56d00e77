/*
 * Builds and shows a non-cancelable progress dialog holding a horizontal row with a spinning
 * progress bar and an optional message. The theme's shadowColor tints spinner and text, and its
 * disabledColor fills the background, where a value of -1 or below keeps the default. The dim
 * behind the dialog is removed when options contain "nodim" or the theme's visible flag is false.
 * The dialog is already showing when it is returned.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

public final class LoadingDialog extends Dialog {

	private LoadingDialog(Context context, int theme) {
		super(context, R.style.NewDialog);
	}

	public static LoadingDialog create(Context context, CharSequence title,
			CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, String options,
			ColorTheme theme) {
		// Lowercasing makes the "nodim" match case-insensitive; a null options string throws here.
		options = options.toLowerCase(Locale.ENGLISH);

		LoadingDialog dialog = new LoadingDialog(context, R.style.NewDialog);
		dialog.setTitle(title);
		dialog.setCancelable(false);
		dialog.setOnCancelListener(null);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);

		int padding = (int) FileUtils.toScreenPixels(16, "dip");
		// Left, top and bottom get 8 dip, while the right side gets the full 16 dip when a message
		// follows the spinner, so the text has room at its end.
		content.setPadding(padding / 2, padding / 2, message.length() > 0 ? padding : padding / 2,
				padding / 2);

		ProgressBar circle = new ProgressBar(context);
		content.addView(circle);
		if (theme.shadowColor > -1) {
			circle.getIndeterminateDrawable().setColorFilter(
					(int) theme.shadowColor, PorterDuff.Mode.MULTIPLY);
		}

		if (message.length() > 0) {
			TextView t = new TextView(context);
			t.setText(message);
			content.addView(t);
			if (theme.shadowColor > -1) {
				t.setTextColor((int) theme.shadowColor);
			}
		}

		dialog.addContentView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		boolean dim = theme.visible;
		if (options.contains("nodim") || !dim) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		// The background color is set only when there is a message; a bare spinner keeps the
		// style's background.
		if ((theme.disabledColor > -1) && (message.length() > 0)) {
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable((int) theme.disabledColor));
		}

		dialog.show();
		return dialog;
	}
}
