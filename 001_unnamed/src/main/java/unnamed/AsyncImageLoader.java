/*
 * Loads one image into an ImageViewIF, then runs the view's script action if it has one. The
 * static IOIOScript.pendingState counter limits how many loads run at once: run polls every 10 ms
 * until the counter is at most 3, then holds a slot during loadInternal. The slot is released in
 * finally, so the counter drops even when the load throws.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ImageViewIF;

public final class AsyncImageLoader implements Runnable
{
	private ImageViewIF imageView;
	private String path;
	private float width;
	private float height;
	private int dstWidth;
	private int dstHeight;
	private String options;

	public AsyncImageLoader(ImageViewIF imageView, String path, float width, float height, int dstWidth, int dstHeight, String options)
	{
		this.imageView = imageView;
		this.path = path;
		this.width = width;
		this.height = height;
		this.dstWidth = dstWidth;
		this.dstHeight = dstHeight;
		this.options = options;
	}

	@Override
	public final void run()
	{
		try
		{
			// wait until no more than three images are loading
			while (true)
			{
				if (IOIOScript.pendingState <= 3) break;
				Thread.sleep(10L);
			}
			IOIOScript.pendingState += 1;
			try
			{
				this.imageView.loadInternal(this.path, null, this.width, this.height, this.dstWidth, this.dstHeight, this.options, true);
			}
			finally
			{
				IOIOScript.pendingState -= 1;
			}

			if (this.imageView.actionName != null) ImageViewIF.getScript(this.imageView).runJs(this.imageView.actionName + "(_map[\\\"" + this.imageView.viewId + "\\\"])");
		}
		catch (Exception e)
		{
			Log.e(ImageViewIF.logTag, "Failed to set image async", e);
		}
		// pendingCount drops after a successful load and also after a caught and logged exception.
		IOIOScript.pendingCount -= 1;
	}
}
