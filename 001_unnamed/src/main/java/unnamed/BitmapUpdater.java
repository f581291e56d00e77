package unnamed;

import android.graphics.Bitmap;

import com.lanrino.ioioscript.ImageViewIF;

public final class BitmapUpdater implements Runnable
{

    //-------------------------------------------------------------------------

	private ImageViewIF view;
    private Bitmap      bitmap;

    //-------------------------------------------------------------------------

    public BitmapUpdater( ImageViewIF view, Bitmap b )
    {
    	this.view = view;
    	this.bitmap = b;
    }

    //-------------------------------------------------------------------------

    @Override
    public final void run()
    {
        view.setImageBitmap(bitmap);
        view.setImageMatrix(ImageViewIF.getBaseMatrix(this.view));
        ImageViewIF.assign( this.view, this.view.buildCanvas() );
        ImageViewIF.assign( this.view, this.view.buildBuffer() );
    }

    //-------------------------------------------------------------------------

}
