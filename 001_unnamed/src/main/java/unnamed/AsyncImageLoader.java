package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ImageViewIF;

public final class AsyncImageLoader implements Runnable
{
	private ImageViewIF imageView;
	private String path;
	private float offsetX;
	private float offsetY;
	private int width;
	private int height;
	private String alias;

	public AsyncImageLoader(ImageViewIF imageView, String path, float offsetX, float offsetY, int width, int height, String alias)
	{
		this.imageView = imageView;
		this.path = path;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.alias = alias;
	}

	@Override
	public final void run()
	{
		try
		{
			// wait until no more than three images are loading
			while (true)
			{
				ImageViewIF.getScript(this.imageView);
				if (IOIOScript.pendingState <= 3) break;
				Thread.sleep(10L);
			}
			ImageViewIF.getScript(this.imageView);
			IOIOScript.pendingState += 1;
			try
			{
				this.imageView.loadInternal(this.path, null, this.offsetX, this.offsetY, this.width, this.height, this.alias, true);
			}
			finally
			{
				ImageViewIF.getScript(this.imageView);
				IOIOScript.pendingState -= 1;
			}

			if (this.imageView.actionName != null) ImageViewIF.getScript(this.imageView).runJs(this.imageView.actionName + "(_map[\\\"" + this.imageView.viewId + "\\\"])");
		}
		catch (Exception e)
		{
			Log.e(ImageViewIF.logTag, "Failed to set image async", e);
		}
		ImageViewIF.getScript(this.imageView);
		IOIOScript.pendingCount -= 1;
	}
}
