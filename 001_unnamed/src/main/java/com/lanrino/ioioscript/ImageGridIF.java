/*
 * A grid of image paths whose thumbnails come from a plugin loaded by name and driven by
 * reflection. The constructor sizes cells from the given area, starts the plugin's image loader
 * and calls loadItems, which must run before any other item method because it creates both the
 * item list and the adapter. Each add, insert or remove changes the list of trimmed path strings
 * and then notifies the adapter to redraw. Clicks and long clicks on a visible grid send the
 * chosen path, quoted, to the script handler set for that event. The static getters expose the
 * list, cell size and name outside the class.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.ImageGridAdapter;
import unnamed.FileUtils;

/***************************************************************************
ImageGrid
****************************************************************************/
public class ImageGridIF extends GridView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IBase
{
	public static String logTag = "Nxt";
	private int cellWidth;
	private int cellHeight;
	private String name;
	private String elementId;
	public PluginIF plugin;
	private ArrayList items;
	private Context context;
	private ImageGridAdapter adapter;
	private String itemClickEvent;

	private String itemLongClickEvent;

	/**
	 * Gives the same result as normalizeUrl for the url alone.
	 */
	public static String toImageUrl( ImageGridIF grid, String url )
	{		
	    return normalizeUrl(url);
	}
	
	public static ArrayList getItems( ImageGridIF grid )
	{
		return grid.items;
	}
	
	public static int getCellWidth( ImageGridIF grid )
	{
		return grid.cellWidth;
	}
	
	public static int getCellHeight( ImageGridIF grid )
	{
		return grid.cellHeight;
	}
	
	public static String getName( ImageGridIF grid )
	{
		return grid.name;
	}
	
	@Override
	public void SetId(String id)
	{
		elementId = id;
	}

	/**
	 * Returns the index of the first item equal to the given string, or -1 when none matches.
	 */
	private int indexOfItem(String item)
	{
		int count = items.size();		
		for(int i = 0; i< count;i++)
		{
			if (((String) items.get(i)).compareTo(item)==0)
			{
				return i;
			}
		}
		return -1;
	}
	
	private static String normalizeUrl(String img)
    {
		if (img.startsWith("/sdcard/")) {
		      img="file://"+img;
		   } else if (img.startsWith("/storage/")) {
		     img="file://"+img;
		   } else if (img.startsWith("/Sys/")) {
		     img=img.replace("/Sys/","assets://");
		   } else if (img.startsWith("/Assets/")) {
		     img=img.replace("/Assets/","assets://");
		   } else if (img.startsWith("/assets/")) {
		     img=img.replace("/assets/","assets://");
		   } else if(img.startsWith("/android_asset/")) {
		     img=img.replace("/android_asset/","assets://");
		   }
    	
		return img;
    }
	
	public ImageGridIF( Context context, String sItems, float w, float h, int nx, int ny, int cache, String name ) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		super(context);
				

		this.context = context;
		this.name = name.toLowerCase();
	
		// Zero or negative counts become 1, so the divisions below never divide by zero.
		nx = (nx>0)?nx:1;
		ny = (ny>0)?ny:1;
		
		// The cast truncates: w = 1000 over nx = 3 gives cells 333 pixels wide.
		cellWidth = (int) (w/nx);
		cellHeight = (int) (h/ny);
		
		IOIOScript.setLinearLayout(this, this.name);			
		
		//Setup grid
        this.setBackgroundColor(android.graphics.Color.WHITE);


        setNumColumns(nx);
        setColumnWidth(GridView.AUTO_FIT);
        setSpacing(6,2);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setOnItemClickListener(this);//for clicks
        setOnItemLongClickListener(this);//for longs
        
		
		/*
		 * Create imageloader
		 */
		plugin = new PluginIF(this.context, (IOIOScript)this.context, "org.androidscript.plugins.imagegrid.ImageGrid", AppConfig.isPremium, name);
		Method initImageLoader = plugin.m_classToLoad.getMethod("InitImageLoader", new Class[] { Integer.class, Integer.class, Integer.class } );		
		// Cache size is given in megabytes; 0 or less selects 50, which is 52428800 bytes.
		// Reflection failures reach the caller as the declared exceptions.
		initImageLoader.invoke(plugin.m_plugin, cellWidth, cellHeight, (cache>0)?(cache * 1024 * 1024):(50 * 1024 * 1024));		
		loadItems(sItems, ",");
	}

    public final void clearItems()
    {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public final void setSpacing(float x, float y)
	{
		// The dp values are converted to pixels for the current display.
		this.setHorizontalSpacing(FileUtils.dpToPx(x, context));
		this.setVerticalSpacing(FileUtils.dpToPx(y, context));
	}
    
    public final void removeItem(int index)
    {
        // An index outside the list throws IndexOutOfBoundsException.
        items.remove(index);
        adapter.notifyDataSetChanged();
    }
       
    public final void insertItem(int index, String img)
    {
        items.add(index, img.trim());
        adapter.notifyDataSetChanged();
    }
    
	/**************************************************************************************
    	OnItemClick
    ***************************************************************************************/
    public final void setItemClickEvent(String script)
    {
    	itemClickEvent = script;
    }
    
    public final void loadItems(String list, String separators)
    {
    	// separators is a regular expression; for "a.png, ,b.png" with "," blank pieces are
    	// dropped, giving a.png and b.png.
    	String[] array = list.split(separators);
        items = new ArrayList();
       	for (int i = 0; i < array.length; i++)
        {
        	if (array[i].trim().length()>0)
        	{
        		items.add(array[i].trim());           			
            }
        }
       	// A new adapter replaces the old one, since the previous list object is no longer used.
       	adapter = new ImageGridAdapter(this, context);
        this.setAdapter(adapter);
    }
    
    public final int size()
    {
    	return items.size();
    }
    
    /**************************************************************************************
    	OnItemLongClick
    ***************************************************************************************/
    public final void setItemLongClickEvent(String script)
    {
    	itemLongClickEvent = script;
    }

    public final void addItem(String img)
    {
        items.add(img.trim());
        adapter.notifyDataSetChanged();
    }
    
	public final void removeByName(String img) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		int i = indexOfItem(img);
		// A name not in the list is ignored; otherwise only its first occurrence is removed.
		if (i>=0)
		{
			items.remove(i);
			adapter.notifyDataSetChanged();
            // The cache key is the normalized url, so the same path conversion must be used
            // wherever images are loaded.
            String url = normalizeUrl(img);
    	    Method removeFromCache = plugin.m_classToLoad.getMethod("RemoveFromCache", new Class[] { String.class} );
    	    removeFromCache.invoke(plugin.m_plugin, url);					
	    }
	}
    
    /**************************************************************************************
	 Item click
	 ***************************************************************************************/
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Clicks on a hidden grid are ignored.
		if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE)		   		
		{		   			
   			return;
		}

	
		/*
		 * Raise click event
		 */		
		if (itemClickEvent != null)
		{
			((IOIOScript)context).callJs(elementId, itemClickEvent, "\\\""+((String)(items.get(position))).trim()+"\\\"");
    	}
	}

	/**************************************************************************************
	 Item long click
	 ***************************************************************************************/
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
	{
		if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE)		
		{
			// Returning true consumes the long click even when hidden or unhandled, so no ordinary
			// click follows it.
			return true;
		}
		
		/*
		 * Raise click event
		 */
		if (itemLongClickEvent != null)
		{
			((IOIOScript)context).callJs(elementId, itemLongClickEvent, "\\\""+((String)(items.get(position))).trim()+"\\\"");
    	}				
		return true;
	}
    

}
