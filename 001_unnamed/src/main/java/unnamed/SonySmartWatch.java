package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ISmartWatch;
import com.lanrino.ioioscript.SwImageView;
import com.lanrino.ioioscript.SwLinearLayout;
import com.lanrino.ioioscript.SwTextView;

/**
 * ISmartWatch implementation for the Sony Smart Watch 2.
 * The calls are forwarded to the shared SmartWatchService instance.
 */
public final class SonySmartWatch implements ISmartWatch, MessageSink {
	private static String logTag = "Nxt";
	private Context context;
	/**
	 * Static and read from SmartWatchService.instance in the constructor, so that instance must
	 * exist before any SonySmartWatch is built. Each new object registers itself with setListener.
	 */
	private static SmartWatchService watchService;
	private IEvent eventListener;
	private Bitmap screenBitmap;
	private FrameLayout layoutRoot;
	private String onStartCallback;
	private String onStopCallback;
	private String onShowCallback;
	private String onHideCallback;
	private String onTouchCallback;
	private String onSwipeCallback;
	private String onBackCallback;
	private String onMenuCallback;
	private String onBroadcastCallback;
	
	/**
	 * Creates new SonySmartWatch.
	 * @param context Application context.
	 * @param eventListener Receiver of the events.
	 */
	 public SonySmartWatch(Context context, IEvent eventListener)
	 {
		 Handler handler = new Handler();
		 Log.d(logTag,"Creating Sony SmartWatch service client");
		 this.context = context;
		 this.eventListener = eventListener;
		 watchService = SmartWatchService.instance;
		 watchService.setListener(this);
	     // Sized once from the service. renderLayout and ShowImage(ViewGroup) redraw the same
	     // bitmap without clearing it.
	     screenBitmap = Bitmap.createBitmap(watchService.width, watchService.height, Bitmap.Config.RGB_565);
	     screenBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
	     // Root for everything added by AddLayout; renderLayout draws it and touches are
	     // hit-tested against it.
	     layoutRoot = new FrameLayout(context);
	     layoutRoot.setLayoutParams(new ViewGroup.LayoutParams(watchService.width, watchService.height));
	 }

	 /**
	  * Immediately sends an image to the watch.
	  * @param bitmap The bitmap to draw. If it is larger than the watch's screen, it will be cropped
	  * @param x Offset x position from the left side of the screen, where the image will be drawn
	  * @param y Offset y position from the top side of the screen, where the image will be drawn
	  */
	 private static void sendBitmap(final Bitmap bitmap, final int x, final int y)
	 {
		Bitmap.createScaledBitmap(bitmap, watchService.width, watchService.height, true);
		watchService.drawImage(bitmap, x, y);
	 }
	 
	 /**
	  * Creates and returns a SwImageView.
	  * @param imageName Image file name.
	  * @param w Desired width, in screen size ratio (0-1).
	  * @param h Desired height, in screen size ratio (0-1). 
	  * @param options Options string.
	  * @param x Offset x position from the left side of the screen, where the image will be drawn
	  * @param y Offset y position from the top side of the screen, where the image will be drawn
	  * @return Reference to the created ImageView, or null on failure.
	  */
	 public final Object createImage(String imageName, float w, float h, String options, int x, int y) {
			SwImageView layout;
			try { layout = new SwImageView(context, imageName, w, h, options, x, y);
			} catch (Exception e) { 
				Log.e(logTag, "Failed to create SmartWatch Image!", e); 
				layout = null;
			}
			return layout;
	 }
	 
	 /**
	  * Ratios are of the watch size; e.g. left 0.1 on a 220-pixel-wide screen gives 22 px. The int
	  * cast truncates.
	  */
	 public static void setPaddingRatio(final View v, final float left, final float top, final float right, final float bottom)
	 {
		 v.setPadding((int)(watchService.width * left), (int)(watchService.height * top), (int)(watchService.width * right), (int)(watchService.height * bottom));
	 }
	 
	 //recursively dispatch touch event handling to a view and its subviews.
	private void dispatchTouchToChildren(final ViewGroup group, final String dir, final int x,final int y, int offx, int offy)
	{
		 // offx and offy carry the parent's position, so left and top are in screen pixels. Only
		 // visible children are checked, in child order.
		 int count = group.getChildCount();
		 for (int i=0; i<count; i++)
		 {
           final View c = group.getChildAt(i);
           if (c.getVisibility()==View.VISIBLE)
           {
        	   int left = c.getLeft() +offx;
        	   int top = c.getTop() +offy;
        	   int width = c.getWidth();
        	   int height = c.getHeight();
        	   //check if we hit
        	   if (c instanceof SwImageView)
        	   {
        		   // An image without a caption never receives touches; the caption is used as the
        		   // script callback name.
        		   String callback = ((SwImageView) c).caption;
        		   String imageName = ((SwImageView) c).imageName;
               	//dispatch to callback and our view
        		   if (callback!=null)	
        			   if ((x >= left) && (x<=(left+width)))
        				   if ((y >= top) && (y<=(top+height)))
        					{
        					   // Position inside the image as a 0-1 ratio; e.g. left 20, width 40,
        					   // x 30 gives 0.25. Points on the edges count as hits.
        					   float rx = (x-left)/(float)width;
        					   float ry = (y-top)/(float)height;
        					   eventListener.OnEvent(callback + "('" + dir + "',"+rx+","+ry + ",\\\"" + imageName + "\\\")");
        					   // Ends only this level: after a hit inside a nested group, the
        					   // parent loop goes on to check later siblings.
        					   return;
        					} 
        	   }
               else
        	   if (c instanceof ViewGroup)
        			   dispatchTouchToChildren((ViewGroup)c, dir, x, y,left,top);
           }
        }
	}
	/**
	 * Handles an event sent by the watch and calls the matching JavaScript callback.
	 * Touch events are also passed down to the contained views.
	 * @param type Event type code.
	 * @param dir Direction of touch (Up/Down) or event argument.
	 * @param x The x co-ordinate of the touch.
	 * @param y The y co-ordinate of the touch.
	 */
	@SuppressWarnings("null")
	public final void dispatchEvent(final int type, final String dir, final int x,final int y)
	{
		// Unknown type codes reach the end and are ignored.
		switch (type)
		{
			case SmartWatchService.ON_DPAD://swipe
					   if ((onSwipeCallback!=null)) 
						 eventListener.OnEvent(onSwipeCallback + "(\\\"" + dir + "\\\")");
					break;
			case SmartWatchService.ON_ACT_RESUME: //show
			        if ((onShowCallback !=null))
		     			eventListener.OnEvent(onShowCallback + "()");	
		     			break;
			case SmartWatchService.ON_ACT_PAUSE:	//hide
			        if ((onHideCallback !=null))
		     			eventListener.OnEvent(onHideCallback + "()");	
		     			break;
			case SmartWatchService.ON_ACT_START: // start
	    				 if ((onStartCallback !=null))
	     					 eventListener.OnEvent(onStartCallback + "()");	
	     				 break;
	    	case SmartWatchService.ON_ACT_STOP: // stop
        		 if ((onStopCallback !=null))
         					 eventListener.OnEvent(onStopCallback + "()");	
         				 break;
	    	case SmartWatchService.ON_TOUCH:  //touch
    				// The callback gets coordinates as ratios of the watch size; e.g. x 110 on a
    				// 220-pixel width gives 0.5. The views below get raw pixels.
    				if ((onTouchCallback !=null))
						 eventListener.OnEvent(onTouchCallback + "('"+dir+"',"+x/(float)watchService.width +","+y/(float)watchService.height +")");
    				//dispatch touch event to views
    				dispatchTouchToChildren(layoutRoot, dir,x,y,0,0);
					break;
	    	case SmartWatchService.ON_SENSOR: // broadcast
				 //send event
				 eventListener.OnEvent(dir);
					break;
	    	case SmartWatchService.ON_BACK://back
        				if ((onBackCallback!=null)) 
	    					 eventListener.OnEvent(onBackCallback + "()");
	    				break;
	    	case SmartWatchService.ON_MENU://menu
        				if ((onMenuCallback!=null)) 
	    					 eventListener.OnEvent(onMenuCallback + "(\\\"" + dir  + "\\\")");
	    				break;
	    	case SmartWatchService.ON_NOTIFY: //broadcast
			// dir is appended right after the callback name, so it must supply its own parentheses
			// and arguments.
			if (onBroadcastCallback!=null)
			{
				 eventListener.OnEvent(onBroadcastCallback + dir);
				 return;
		    }
		}
		return;
	}
	
	/**
	 * Traverses the layout tree and renders its content.
	 */
	 public final void renderLayout()
	 {
		// EXACTLY forces the root to the full watch size regardless of its layout params.
		int measureSpecW = View.MeasureSpec.makeMeasureSpec(watchService.width, View.MeasureSpec.EXACTLY);
		int measureSpecH = View.MeasureSpec.makeMeasureSpec(watchService.height, View.MeasureSpec.EXACTLY);
		layoutRoot.measure(measureSpecW , measureSpecH);
		layoutRoot.layout(0, 0, watchService.width, watchService.height);
		Canvas canvas = new Canvas(screenBitmap);
		layoutRoot.draw(canvas);
		// Sent at 0,0 so the frame starts at the top-left of the screen.
		sendBitmap (screenBitmap,0,0);
	 }
	 
	 /**
	  * Changes the margins of a given view.
	  * @param v View to modify.
	  * @param left Margin from left side of parent view in ratio to parent view's width (0-1).
	  * @param top Margin from top side of parent view in ratio to parent view's height (0-1).
	  * @param right Margin from right side of parent view in ratio to parent view's width (0-1).
	  * @param bottom Margin from bottom side of parent view in ratio to parent view's height (0-1).
	  */
	 public static void setMarginRatio(final View v, final float left, final float top, final float right, final float bottom)
	 {
		// v must sit inside a LinearLayout so its params are LinearLayout.LayoutParams; otherwise
		// the cast throws. Ratios are of the watch size, truncated to whole pixels.
		ViewGroup.LayoutParams params; 
		params= v.getLayoutParams();
		((android.widget.LinearLayout.LayoutParams) params).setMargins((int)(left * watchService.width), (int)(top * watchService.height), (int)(right * watchService.width ), (int)(bottom * watchService.height));
		v.setLayoutParams(params);
	 }
	 
	/**
	 * Creates and returns a SwLinearLayout view.
	 * @param layoutType Type of layout (only "linear" is supported).
	 * @param direction Linear layout orientation. Can be "horizontal" or "vertical".
	 * @return Reference to the created view.
	 */
	 @Override
	 public final Object CreateLayout(String layoutType, String direction_) {
		android.widget.LinearLayout view;
		try {
				Log.d(logTag, "Creating SmartWatch layout");
		
				// A null direction throws here and is caught, giving null.
				String direction = direction_.toLowerCase();
			
				if (layoutType.compareToIgnoreCase("linear")==0)
				{
					// "horizontal" anywhere in the direction selects horizontal; anything else is
					// vertical. Layout types other than "linear" give null.
					view = new SwLinearLayout(context, direction);
					//set orientation:
					if (direction.indexOf("horizontal")>=0)
						view.setOrientation(LinearLayout.HORIZONTAL);
				 	else
						view.setOrientation(LinearLayout.VERTICAL);
				}
				else return null;
			} 
			catch (Exception e)
			{ 
					Log.e(logTag, "Failed to create SmartWatch layout!", e); 
					return null;
			}
			return view;
	}

	/**
	 * Adds a child layout to the root view.
	 * @param layout The layout to add.
	 */
	@Override
	public final void AddLayout(ViewGroup layout) {
		// Children stack in the FrameLayout; nothing reaches the watch until renderLayout.
		layoutRoot.addView(layout);		
	}
	 
	@Override
	//sends a string to the smartwatch
	public final void ShowMessage(String data)
	{
		watchService.showMessage(data);
	}
	  
	@Override
	public final void StopApp() {
		// Stopping the app here means calling clear() on the service.
		watchService.clear();
	}
	   
	@Override
    public final void SetScreenState(String state)
	{
   		watchService.setScreenMode(state);
	}
	 
	@Override
    //file : image file name
    public final void ShowImage(String file, int x, int y)
   {
	   try {
			// File names are resolved against IOIOScript.mainDir.
			Bitmap bitmap = FileUtils.loadBitmapDrawable(context, file, IOIOScript.mainDir).getBitmap();
			sendBitmap(bitmap, x, y);
		   } catch (Exception e) {
				Log.e(logTag, "Failed to load image: file" + e);
			}
    }

	/*
	 * @params
	 * onDuration = vibration time in ms
	 * offDuration = time between vibrations in ms
	 * repeats = number of repeats
	*/
	@Override
	public final void Vibrate(int onDuration, int offDuration, int repeats) {
		watchService.vibrate(onDuration, offDuration, repeats);
	}
	
	/**
	 * Immediately sends a view to the watch.
	 * @param modifiedLayout The view to send. If it is larger than the watch's screen, it will be cropped
	 * @param x Offset x position from the left side of the screen, where the view will be drawn
	 * @param y Offset y position from the top side of the screen, where the view will be drawn
	 */
	@Override
	public final void ShowImage(ViewGroup modifiedLayout, int x, int y)
	{
		if (modifiedLayout == null) return;
		//layout current views
		modifiedLayout.measure(View.MeasureSpec.makeMeasureSpec(watchService.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(watchService.height, View.MeasureSpec.EXACTLY));
		modifiedLayout.layout(0, 0, modifiedLayout.getMeasuredWidth(), modifiedLayout.getMeasuredHeight());
		modifiedLayout.draw(new Canvas(screenBitmap));
		sendBitmap (screenBitmap, x , y);
	}

	@Override
	//sets the onShow callback
	public final void SetOnShow(String callback) {
		onShowCallback= callback;
		// Runs the new callback at once, as well as on later show events.
		eventListener.OnEvent(onShowCallback + "()");
	}
	
	@Override
	public final void SetOnTouch(String callback) {
		onTouchCallback = callback;
	}



	@Override
	public final void SetOnSwipe(String callback) {
		onSwipeCallback = callback;
	}



	@Override
	public final void SetOnMenu(String callback) {
		onMenuCallback = callback;
	}



	@Override
	public final void SetMenu(String items, String options) {
		// Only items reaches the service; options is not used.
		watchService.setMenuItems(items);
		
	}



	@Override
	public final void SetOnStart(String callback) {
		onStartCallback = callback;
		
	}



	@Override
	public final void SetOnStop(String callback) {
		 onStopCallback= callback;
	}



	@Override
	public final void SetOnBack(String callback) {
		onBackCallback = callback;
	}



	@Override
	public final void SetOnHide(String callback) {
		onHideCallback = callback;
	}



	@Override
	public final float GetVersion() {
		// Always 2.
		return 2;
	}

	@Override
	public final void SetOnBroadcast(String callback) {
		onBroadcastCallback = callback;
	}
	@Override
	public final Object CreateText(String text, float w, float h,
			String options) {
			SwTextView layout;
			try { layout = new SwTextView(context, text, options);
				// A value of -1 or less keeps the view's own size; otherwise it is a ratio of the
				// watch size, e.g. w 0.5 on 220 px gives 110.
				if (w > -1) layout.setWidth((int)(w * watchService.width));
				if (h > -1) layout.setHeight((int)(h * watchService.height));
				} catch (Exception e) { 
					Log.e(logTag, "Failed to create SmartWatch Text!", e); 
					return null;
				}
			return layout;
	}


	@Override
	public final Object CreateSensor(String type, String freq) {
		SwSensor sensor;
		
		try { 
				// Created with no bridge, unlike ServiceBridge, which passes itself.
				sensor =  new SwSensor(null,type, freq);
		} catch (Exception e) { 
			Log.e(logTag, "Failed to create SmartWatch Sensor!", e); 
			sensor = null;
		}
		return sensor;
	}

}
