// Stand-in for the TextWarrior text editor library's "yoyo" touch navigation, which the app imports
// under its own package: as the default one, except that a drag that starts on the caret drags the
// caret (and with it the selection, while one is being made) instead of scrolling.
package unnamed;

import android.view.MotionEvent;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

public class YoyoNavigationMethod extends DefaultNavigationMethod {
	private boolean dragCaret;

	public YoyoNavigationMethod(FreeScrollingTextField field) {
		super(field);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		dragCaret = offsetAt(e) == field.l();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		if (!dragCaret)
			return super.onScroll(e1, e2, dx, dy);
		field.c(offsetAt(e2));
		return true;
	}
}
