/*
 * Runs the second half of a flip. It hides one child, shows the other and rotates the shown one
 * back to 0 degrees around the container's center. FlipFinishListener then raises that view to the
 * top.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

final class FlipStartRunnable implements Runnable {
	private final ViewGroup container;
	private final View backView;
	private final View frontView;
	private final int direction;
	private final int duration;
	private ViewTransition owner;

	public FlipStartRunnable(ViewTransition owner, ViewGroup container, View front, View back, int direction, int duration) {
		this.owner = owner;
		this.container = container;
		// The arguments cross over: the view passed as front (child 1 when ViewTransition starts
		// the flip) becomes backView and is hidden, while child 0 becomes frontView and is shown.
		this.backView = front;
		this.frontView = back;
		this.direction = direction;
		this.duration = duration;
	}

	@Override
	public final void run() {
		backView.setVisibility(View.GONE);
		frontView.setVisibility(View.VISIBLE);

		float centerX = container.getWidth() / 2.0f;
		float centerY = container.getHeight() / 2.0f;
		float depthZ = 610.0f;
		Rotate3dAnimation rotation;
		// Direction 0 or more, from a forward flip whose first half ran 0 to 90, starts at -90; a
		// negative direction, after 0 to -90, starts at 90.
		if (direction >= 0)
			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, depthZ, false);
		else
			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, depthZ, false);
		rotation.setDuration(duration);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		rotation.setAnimationListener(new FlipFinishListener(this.owner, this.container, this.backView, this.frontView));

		frontView.startAnimation(rotation);
	}
}
