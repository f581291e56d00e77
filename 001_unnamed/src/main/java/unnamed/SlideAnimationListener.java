package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the container after a "slideto..." transition, then notifies the script callback.
 */
final class SlideAnimationListener implements Animation.AnimationListener {
	private ViewTransition owner;

	SlideAnimationListener(ViewTransition owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		String name = owner.transitionName.toLowerCase();
		// Exact match only; names that merely contain a keyword keep the container visible.
		if (name.equals("slidetoleft") || name.equals("slidetoright") || name.equals("slidetotop") || name.equals("slidetobottom"))
			owner.container.setVisibility(View.INVISIBLE);
		if (owner.callbackName != null)
			owner.script.runJs(owner.callbackName + "(\\\"" + owner.transitionName + "\\\")");
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
