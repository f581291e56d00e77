/*
 * Ends a scale transition: for the four scale-to names, which shrink the container away, it hides
 * the container once the animation stops, then runs the owner's script callback, if any, with the
 * transition name.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

final class ScaleAnimationListener implements Animation.AnimationListener {
	private ViewTransition owner;

	ScaleAnimationListener(ViewTransition owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		String name = owner.transitionName.toLowerCase();
		// Names are compared whole after lowercasing, unlike the substring match in
		// ViewTransition.playTransition.
		if (name.equals("scaletoleft") || name.equals("scaletoright") || name.equals("scaletotop") || name.equals("scaletobottom"))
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
