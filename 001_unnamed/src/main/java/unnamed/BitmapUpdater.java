/*
 * Runnable that puts one bitmap into an image view, then resets the view's matrix, canvas and
 * stored bitmap through ImageViewIF's static helpers. The view and bitmap are fixed at
 * construction.
 */
package unnamed;

import android.graphics.Bitmap;

import com.lanrino.ioioscript.ImageViewIF;

public final class BitmapUpdater implements Runnable
{

    //-------------------------------------------------------------------------

	private ImageViewIF view;
    private Bitmap      bitmap;

    //-------------------------------------------------------------------------

    public BitmapUpdater( ImageViewIF view, Bitmap bitmap )
    {
    	this.view = view;
    	this.bitmap = bitmap;
    }

    //-------------------------------------------------------------------------

    @Override
    public final void run()
    {
        view.setImageBitmap(bitmap);
        view.setImageMatrix(ImageViewIF.getBaseMatrix(this.view));
        // Runs after setImageBitmap, so createCanvas and getCurrentBitmap are called only once the
        // new bitmap is in the view.
        ImageViewIF.setCanvas( this.view, this.view.createCanvas() );
        ImageViewIF.setBitmap( this.view, this.view.getCurrentBitmap() );
    }

    //-------------------------------------------------------------------------

}
