// Stand-in for the TextWarrior text editor library's default touch navigation, which the app imports
// under its own package: a tap moves the caret (extending the selection while one is being made), a
// long press starts a selection there, a double tap drops it, a drag scrolls.
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

public class DefaultNavigationMethod extends GestureDetector.SimpleOnGestureListener {
	protected final FreeScrollingTextField field;
	private final GestureDetector detector;

	public DefaultNavigationMethod(FreeScrollingTextField field) {
		this.field = field;
		this.detector = new GestureDetector(field.getContext(), this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	protected int offsetAt(MotionEvent e) {
		return field.offsetAt(e.getX() + field.getScrollX(), e.getY() + field.getScrollY());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		field.c(offsetAt(e));
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		field.c(offsetAt(e));
		field.setSelectionMode(true);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		field.q();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		field.scrollBy((int) dx, (int) dy);
		return true;
	}
}
