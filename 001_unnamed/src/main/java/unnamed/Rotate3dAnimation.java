/*
 * Animates a view by turning it about the vertical axis from fromDegrees to toDegrees while moving
 * a camera along the z axis. The Camera is created in initialize, which the animation framework
 * calls before applyTransformation. Each frame computes the angle and depth from the interpolated
 * time, lets the camera write the projection into the transformation matrix, then shifts the
 * matrix so the turn happens about the pivot point.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {
    private final boolean reverse;
	private Camera camera;
    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;
    private final float depth;
    
    public Rotate3dAnimation(float fromDegrees, float toDegrees,
            float pivotX, float pivotY, float deltaZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = 610F;
        this.reverse = reverse;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation: from 0 to 90 degrees at time 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float pivotX = this.pivotX;
        final float pivotY = this.pivotY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translate and rotate from accumulating on the shared
        // camera.
        camera.save();
        // Forward mode starts at depth 610 and ends at 0, so the view comes toward the viewer;
        // reverse moves from 0 to 610, e.g. 305 at time 0.5 in either case.
        if (reverse) {
            camera.translate(0.0f, 0.0f, (depth * interpolatedTime));
        } else {
            camera.translate(0.0f, 0.0f, (depth * (1.0F - interpolatedTime)));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the camera transform and back after it makes the
        // rotation centre (pivotX, pivotY) instead of the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}
