/*
 * Plays named transitions on a container view and its children with Android view animations.
 * playTransition stores the script, container, name and callback in fields that the listener
 * classes read when an animation ends. It then hands the first matching effect to a scale, slide,
 * fade or flip helper. Flip and crossfade work on the first two children; flips run no script
 * callback. A name that matches nothing starts no animation and runs no callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lanrino.ioioscript.IOIOScript;

public final class ViewTransition {
	/**
	 * Script function run when an animation ends; null means none.
	 */
	public String callbackName = null;
	public String transitionName;
	ViewGroup container;
	IOIOScript script;
	/**
	 * Shared by flip and crossfade; each of those calls toggles it, so successive calls alternate
	 * between the two children.
	 */
	private boolean forward = true;

	private void animateScale(View targetView, float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, int duration) {
		// A duration of zero or less falls back to 200 milliseconds for scale and flip, and to 300
		// for slide and fade.
		if (duration <= 0)
			duration = 200;
		targetView.setDrawingCacheEnabled(true);
		targetView.buildDrawingCache();
		// Pivot values are pixels within the view. With pivot (400, 0) on a 400-pixel-wide
		// container, X scaling from 0 to 1 grows the view out from its right edge.
		ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
		anim.setDuration(duration);
		// The scale is not kept after the end, so the listener has to hide containers that were
		// scaled away.
		anim.setFillAfter(false);
		anim.setAnimationListener(new ScaleAnimationListener(this));
		targetView.startAnimation(anim);
	}

	private void animateSlide(View targetView, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int duration) {
		if (duration <= 0)
			duration = 300;
		targetView.setDrawingCacheEnabled(true);
		targetView.buildDrawingCache();
		TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		anim.setDuration(duration);
		anim.setFillAfter(false);
		anim.setAnimationListener(new SlideAnimationListener(this));
		targetView.startAnimation(anim);
	}

	private void animateFade(View targetView, int duration, float fromAlpha, float toAlpha) {
		if (duration <= 0)
			duration = 300;
		// Fading out is read from the alpha range, so FadeAnimationListener leaves the view
		// invisible instead of visible.
		boolean fadingOut = fromAlpha > toAlpha;
		targetView.setDrawingCacheEnabled(true);
		targetView.buildDrawingCache();
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(duration);
		anim.setFillAfter(false);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new FadeAnimationListener(this, targetView, fadingOut));

		targetView.startAnimation(anim);
	}

	private void animateFlip(ViewGroup container, View shownView, int direction, float fromDegrees, float toDegrees, boolean flipInCenter, int duration) {
		if (duration <= 0)
			duration = 200;
		float centerX = shownView.getWidth() / 2.0f;
		float centerY = shownView.getHeight() / 2.0f;
		float depthZ = 610.0f;

		// The first half starts at 0 and ends at toDegrees (90 forward, -90 backward), with the
		// shown view's center as the pivot.
		Rotate3dAnimation rotation = new Rotate3dAnimation(0, toDegrees, centerX, centerY, depthZ, true);
		rotation.setDuration(duration);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// Child 1 is passed as front and child 0 as back. After the second half, child 0 is shown
		// and raised to index 1, ready for the next flip.
		rotation.setAnimationListener(new FlipAnimationListener(this, container, container.getChildAt(1), container.getChildAt(0), direction, duration));

		shownView.startAnimation(rotation);
	}

	public final void playTransition(Context context, ViewGroup container, String transition, String callback, int duration) {
		// The context must be an IOIOScript; otherwise the cast throws ClassCastException.
		script = (IOIOScript) context;
		this.container = container;
		this.transitionName = transition;
		// transitionName keeps the caller's case for the callback argument, while matching uses
		// this lowercased copy by substring. Order therefore matters: any name containing flip is
		// a flip, and crossfade is tested before the plain fades.
		transition = transition.toLowerCase();
		this.callbackName = callback;

		if (transition.indexOf("flip") >= 0) {// Flip
			View fromView = container.getChildAt(1);
			View toView = container.getChildAt(0);
			fromView.setDrawingCacheEnabled(true);
			fromView.buildDrawingCache();
			toView.setDrawingCacheEnabled(true);
			toView.buildDrawingCache();
			if (forward)
				animateFlip(container, fromView, 0, 0.0f, 90.0f, true, duration);
			else
				animateFlip(container, fromView, -1, 0.0f, -90.0f, true, duration);
			forward = !forward;
			return;
		}
		if (transition.indexOf("crossfade") >= 0) {
			// Forward fades child 1 out and child 0 in, and backward does the reverse. Each view
			// gets its own listener, so a set callback runs twice.
			View frontView = container.getChildAt(0);
			View backView = container.getChildAt(1);
			if (forward) {
				animateFade(backView, duration, 1.0f, 0.0f);
				animateFade(frontView, duration, 0.0f, 1.0f);
			} else {
				animateFade(frontView, duration, 1.0f, 0.0f);
				animateFade(backView, duration, 0.0f, 1.0f);
			}

			forward = !forward;
			return;
		}
		if (transition.indexOf("slidefromright") >= 0) {// Slide From Right
			// Incoming slides and scales first make the container visible, since an earlier
			// outgoing transition may have left it invisible.
			container.setVisibility(View.VISIBLE);
			// Offsets are relative to the view's position: on a 400-pixel-wide container this
			// slides from 400 pixels right back to 0.
			animateSlide(container, container.getWidth(), 0, 0, 0, duration);
			return;
		}
		if (transition.indexOf("slidetoright") >= 0) {// Slide To Right
			animateSlide(container, 0, container.getWidth(), 0, 0, duration);
			return;
		}
		if (transition.indexOf("slidefromleft") >= 0) {// Slide From Left
			container.setVisibility(View.VISIBLE);
			animateSlide(container, -container.getWidth(), 0, 0, 0, duration);
			return;
		}
		if (transition.indexOf("slidetoleft") >= 0) {// Slide To Left
			animateSlide(container, 0, -container.getWidth(), 0, 0, duration);
			return;
		}
		if (transition.indexOf("slidefromtop") >= 0) {// Slide From Top
			container.setVisibility(View.VISIBLE);
			animateSlide(container, 0, 0, -container.getHeight(), 0, duration);
			return;
		}
		if (transition.indexOf("slidetotop") >= 0) {// Slide To Top
			animateSlide(container, 0, 0, 0, -container.getHeight(), duration);
			return;
		}
		if (transition.indexOf("slidefrombottom") >= 0) {// Slide From Bottom
			container.setVisibility(View.VISIBLE);
			animateSlide(container, 0, 0, container.getHeight(), 0, duration);
			return;
		}
		if (transition.indexOf("slidetobottom") >= 0) {// Slide To Bottom
			animateSlide(container, 0, 0, 0, container.getHeight(), duration);
			return;
		}
		if (transition.indexOf("scalefromright") >= 0) {// Scale From Right
			container.setVisibility(View.VISIBLE);
			animateScale(container, 0, 1, 1, 1, container.getWidth(), 0, duration);
			return;
		}
		if (transition.indexOf("scaletoright") >= 0) {// Scale To Right
			animateScale(container, 1, 0, 1, 1, container.getWidth(), 0, duration);
			return;
		}
		if (transition.indexOf("scalefromleft") >= 0) {// Scale From Left
			container.setVisibility(View.VISIBLE);
			animateScale(container, 0, 1, 1, 1, 0, 0, duration);
			return;
		}
		if (transition.indexOf("scaletoleft") >= 0) {// Scale To Left
			animateScale(container, 1, 0, 1, 1, 0, 0, duration);
			return;
		}
		if (transition.indexOf("scalefromtop") >= 0) {// Scale From Top
			container.setVisibility(View.VISIBLE);
			animateScale(container, 1, 1, 0, 1, 0, 0, duration);
			return;
		}
		if (transition.indexOf("scaletotop") >= 0) {// Scale To Top
			animateScale(container, 1, 1, 1, 0, 0, 0, duration);
			return;
		}
		if (transition.indexOf("scalefrombottom") >= 0) {// Scale From Bottom
			container.setVisibility(View.VISIBLE);
			animateScale(container, 1, 1, 0, 1, 0, container.getHeight(), duration);
			return;
		}
		if (transition.indexOf("scaletobottom") >= 0) { // Scale To Bottom
			animateScale(container, 1, 1, 1, 0, 0, container.getHeight(), duration);
			return;
		}
		if (transition.indexOf("fadeout") >= 0) {// Fade Out
			animateFade(container, duration, 1.0f, 0.0f);
			return;
		}
		if (transition.indexOf("fadein") >= 0) {// Fade In
			animateFade(container, duration, 0.0f, 1.0f);
			return;
		}

	}
}
