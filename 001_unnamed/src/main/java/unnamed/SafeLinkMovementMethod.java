/*
 * Handles link taps like the standard link movement, but logs any exception from following a link
 * and reports the touch as handled instead of letting it propagate.
 */
package unnamed;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public final class SafeLinkMovementMethod extends LinkMovementMethod {
	@Override
	public final boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		boolean result = false;
		try {
			result = super.onTouchEvent(widget, buffer, event);
		} catch (Exception e) {
			Log.e("Nxt", "Could not load link", e);
			result = true;
		}
		return result;
	}
}
