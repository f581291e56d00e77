package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanrino.androidscriptfree.R;

/**
 * Runnable that redraws a four-step icon animation on the watch and reposts itself on
 * owner.uiHandler until paused.
 */
final class IconAnimator implements Runnable {
	private Bitmap baseBitmap;
	private boolean paused;
	private int frameIndex;
	
	private SmartWatchService owner;
	
	private void drawFrame(int resourceId) {
		// Get the requested icon
		Bitmap iconBm = BitmapFactory.decodeResource(owner.context.getResources(), resourceId, owner.options);
		// Brightness bounds are narrowed only when the SmartWatch 2 flag is set, on every frame.
		if (SmartWatchService.isSmartWatch2) {
			SmartWatchService.setMaxBrightness(95);
			SmartWatchService.setMinBrightness(70);
		}
		
		// Create a new bitmap to represent the complete control
        Bitmap composite = Bitmap.createBitmap(iconBm.getWidth(), iconBm.getHeight(), SmartWatchService.bitmapConfig);
        // Fixed default density keeps the composite from being rescaled when drawn or sent.
        composite.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        // Create a canvas to draw into the bitmap
        Canvas canvas = new Canvas(composite);

        // Create a default paint object
        Paint paint = new Paint();
        
        // Get just the part of the background that should be replaced by the icon
        Rect srcRect = new Rect(SmartWatchService.animationX, SmartWatchService.animationY, SmartWatchService.animationX + iconBm.getWidth(), SmartWatchService.animationY + iconBm.getHeight());
        Rect dstRect = new Rect(0, 0, iconBm.getWidth(), iconBm.getHeight());
        
        // Draw the background
        canvas.drawBitmap(baseBitmap, srcRect, dstRect, paint);
        
        // Draw the icon
        canvas.drawBitmap(iconBm, 0, 0, paint);
		
		// Now send the whole thing
		owner.drawImage(composite, SmartWatchService.animationX, SmartWatchService.animationY);
	}

	@Override
	public final void run() {
		// The sequence 1,2,3,2 makes the animation go back and forth; any other index logs and
		// falls back to the first frame.
		int resourceId = -1;
		
		// Determine resource ID to use
		switch(frameIndex) {
		case 1:
			resourceId = R.drawable.generic_anim_1_icn;
			break;
		case 2:
			resourceId = R.drawable.generic_anim_2_icn;
			break;
		case 3:
			resourceId = R.drawable.generic_anim_3_icn;
			break;
		case 4:
			resourceId = R.drawable.generic_anim_2_icn;
			break;
		default:
			Log.e(SmartWatchService.logTag, "mIndex out of bounds: " + frameIndex);
			resourceId = R.drawable.generic_anim_1_icn;
			break;
		}
		
		// Prepare index for next invocation
		frameIndex++;
		// Index wraps 4 back to 1, so it never reaches 0 after the first run.
		if (frameIndex > 4) {
			frameIndex = 1;
		}
		
		// Draw it!
		if (!paused) {
			drawFrame(resourceId);
		}
		
		// Yield to message queue so that this task does not flood the message queue
		if ((owner.uiHandler != null) && (!paused)) {
			owner.uiHandler.postDelayed(this, SmartWatchService.messageDelay);
		}
	}
}
