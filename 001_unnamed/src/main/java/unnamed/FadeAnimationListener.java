/*
 * Finishes a fade started by ViewTransition: when the alpha animation ends it sets the view's
 * lasting visibility, then runs the owner's script callback, if one is set, with the transition
 * name as its argument.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

final class FadeAnimationListener implements Animation.AnimationListener {
	private boolean hideAtEnd;
	private View targetView;
	private ViewTransition owner;

	FadeAnimationListener(ViewTransition owner, View view, boolean hideAtEnd) {
		this.owner = owner;
		this.targetView = view;
		this.hideAtEnd = hideAtEnd;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The fade is not kept after it ends, so a faded-out view has to be made invisible here or
		// it would show at full opacity again.
		if (this.hideAtEnd) {
			this.targetView.setVisibility(View.INVISIBLE);
		} else {
			this.targetView.setVisibility(View.VISIBLE);
		}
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
