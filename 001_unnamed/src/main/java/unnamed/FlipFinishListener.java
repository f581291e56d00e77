/*
 * Closes a flip: when the second rotation ends, it raises the newly shown view to the top of the
 * container, which moves that view to the last child index.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

final class FlipFinishListener implements Animation.AnimationListener {
	private View frontView;
	private final ViewGroup container;

	FlipFinishListener(ViewTransition owner, ViewGroup container, View back, View front) {
		this.container = container;
		this.frontView = front;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		container.bringChildToFront(frontView);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
