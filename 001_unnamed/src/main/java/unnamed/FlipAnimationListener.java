/*
 * Links the two halves of a flip. When the first rotation ends, it posts a FlipStartRunnable to
 * the container, carrying the same views, direction and duration. The second half therefore starts
 * from the container's message queue instead of inside this animation callback.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

final class FlipAnimationListener implements Animation.AnimationListener {
	private final int direction, duration;
	private final ViewGroup container;
	private View backView, frontView;
	private ViewTransition owner;

	FlipAnimationListener(ViewTransition owner, ViewGroup container, View front, View back, int direction, int duration) {
		this.owner = owner;
		this.container = container;
		this.frontView = front;
		this.backView = back;
		this.direction = direction;
		this.duration = duration;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		container.post(new FlipStartRunnable(owner, container, frontView, backView, direction, duration));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
