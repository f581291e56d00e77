/*
 * Shows the pressed color on a dialog's positive button while it is touched. Touch down sets
 * pressedColor and touch up restores normalColor; neither acts when normalColor is -1 or lower.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class PositiveButtonTouchListener implements View.OnTouchListener {

    private long normalColor;
    private int pressedColor;

    PositiveButtonTouchListener(long normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (normalColor > -1)
                    v.setBackgroundColor(pressedColor);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                if (normalColor > -1)
                    v.setBackgroundColor((int) normalColor);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning false does not consume the event, so the button's own press and click handling
        // still run.
        return false;
    }
}
