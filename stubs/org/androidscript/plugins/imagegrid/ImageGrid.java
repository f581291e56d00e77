/*
 * Stand-in for the image-grid loader plug-in (org.androidscript.plugins.imagegrid.ImageGrid, served by no
 * registry) that ImageGridIF loads by class name through PluginIF: it decodes each image (assets://, content://,
 * a plain file path or a URL), keeps it in a memory cache of the given size in bytes and shows it in the
 * ImageView (the ImageView's scale type fits it to the cell).
 */
package org.androidscript.plugins.imagegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageGrid
{
	private static String TAG = "ImageGrid";
	private Context m_context;
	private LruCache<String, Bitmap> m_cache;

	public void Init( Context context, Object parent )
	{
		m_context = context;
	}

	public void InitImageLoader( Integer width, Integer height, Integer cacheBytes )
	{
		m_cache = new LruCache<String, Bitmap>( cacheBytes ) {
			@Override
			protected int sizeOf( String key, Bitmap bmp ) { return bmp.getByteCount(); }
		};
	}

	public void DisplayImage( String url, ImageView view )
	{
		Bitmap bmp = m_cache.get( url );
		if( bmp == null ) {
			try {
				bmp = decode( url );
				if( bmp != null ) m_cache.put( url, bmp );
			}
			catch( Exception e ) {
				Log.e( TAG, "Failed to load " + url, e );
			}
		}
		view.setImageBitmap( bmp );
	}

	public void RemoveFromCache( String url )
	{
		m_cache.remove( url );
	}

	private Bitmap decode( String url ) throws IOException
	{
		InputStream in = url.startsWith("assets://") ? m_context.getAssets().open( url.substring(9) )
			: url.startsWith("content://") ? m_context.getContentResolver().openInputStream( Uri.parse(url) )
			: url.startsWith("/") ? new FileInputStream( url )
			: new URL( url ).openStream();
		try { return BitmapFactory.decodeStream( in ); }
		finally { in.close(); }
	}
}
