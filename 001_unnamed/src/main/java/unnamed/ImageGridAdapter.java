/*
 * Adapts the item list of an ImageGridIF to a grid of ImageViews. The constructor looks up a
 * DisplayImage(String, ImageView) method on the plugin's loaded class by reflection. getView then
 * passes each cell's trimmed path, converted by toImageUrl, together with its view to that method
 * on the plugin instance, which does the actual display.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrino.ioioscript.ImageGridIF;

import java.lang.reflect.Method;

public final class ImageGridAdapter extends BaseAdapter
{
	private ImageGridIF imageGrid;
	private Context context;
	private Method displayMethod;

	public ImageGridAdapter(ImageGridIF imageGrid, Context context)
	{
		this.imageGrid = imageGrid;
		this.context = context;
		this.displayMethod = null;
		try
		{
			// If the lookup throws, displayMethod stays null, and the later invoke in getView ends
			// in its catch block, which only logs it.
			this.displayMethod = imageGrid.plugin.m_classToLoad.getMethod("DisplayImage", new Class[] { String.class, ImageView.class });
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final int getCount()
	{
		return ImageGridIF.getItems(this.imageGrid).size();
	}

	@Override
	public final Object getItem(int position)
	{
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return 0L;
	}

	@Override
	public final View getView(int position, View oldView, ViewGroup parent)
	{
		ImageView imgView = null;
		// New views get the grid's fixed cell size and a scale type chosen from the grid name,
		// checked in order: "fit", then "fill", then "shrink", else center crop. A name containing
		// both fit and fill therefore uses FIT_CENTER.
		if (oldView == null)
		{
			imgView = new ImageView(this.context);
			imgView.setAdjustViewBounds(true);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = ImageGridIF.getCellWidth(this.imageGrid);
			layoutParams.height = ImageGridIF.getCellHeight(this.imageGrid);
			imgView.setLayoutParams(layoutParams);
			imgView.setPadding(0, 0, 0, 0);
			if (ImageGridIF.getName(this.imageGrid).contains("fit")) imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			else if (ImageGridIF.getName(this.imageGrid).contains("fill")) imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			else if (ImageGridIF.getName(this.imageGrid).contains("shrink")) imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			else imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else imgView = (ImageView)oldView;

		try
		{
			// Recycled views skip that setup and are only handed to the display method again with
			// the path for this position.
			String path = (String)ImageGridIF.getItems(this.imageGrid).get(position);
			path = path.trim();
			path = ImageGridIF.toImageUrl(this.imageGrid, path);
			this.displayMethod.invoke(imageGrid.plugin.m_plugin, new Object[] { path, imgView });
		}
		catch (Exception e)
		{
			Log.e(ImageGridIF.logTag, "Failed to load file", e);
		}
		return imgView;
	}
}
