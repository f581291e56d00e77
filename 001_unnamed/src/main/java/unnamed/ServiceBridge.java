/*
 * Connects the script runtime to a separate extension service over Android Messengers and relays
 * watch events back into scripts. The constructor registers a broadcast receiver and calls
 * connect(), which binds to SampleExtensionService. WatchConnection then stores the service
 * Messenger in the static serviceMessenger field and sets the static connected flag. Every
 * outgoing command is a Message with a numeric what code and a Bundle, and it is dropped while
 * connected is false. Incoming events arrive either through replyMessenger into
 * WatchMessageHandler or as broadcasts into WatchBroadcastReceiver. Both read the callback name
 * fields below to build script calls for eventListener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ISmartWatch;
import com.lanrino.ioioscript.SampleExtensionService;

import java.io.ByteArrayOutputStream;

public class ServiceBridge implements ISmartWatch {
	 static String logTag = "Nxt";
	 Context context;
	 /**
	  * Static, so it is shared by every bridge instance. WatchConnection assigns it when the
	  * service connects and sets it to null when the service disconnects.
	  */
	 public static Messenger serviceMessenger;
	 private ServiceConnection serviceConnection;
	 private final BroadcastReceiver receiver;
	 /**
	  * Guards every send. Only WatchConnection.onServiceConnected sets it to true, and connect()
	  * resets it to false before each bind.
	  */
	 static boolean connected =false;
	 /**
	  * Static, and only the constructor changes it, so one bridge built with version above 1 sets
	  * 220x176 for all later sends.
	  */
	 private static int watchWidth = 128;
	 private static int watchHeight = 128;
	 private Bitmap screenBitmap;
	 IEvent eventListener;
	 /**
	  * Each holds a script function name, or null for no call. WatchMessageHandler appends an
	  * argument list such as "()" and passes the text to eventListener.OnEvent.
	  */
	 public String onStartCallback;
     public String onStopCallback;
     public String onShowCallback;
     public String onHideCallback;
     public String onTouchCallback;
     public String onSwipeCallback;
     public String onBackCallback;
     public String onMenuCallback;
     /**
      * Taken from the host activity's container. It is drawn on show and on "Hello", and it
      * receives simulated touches.
      */
     ViewGroup rootView;
     private int version =1;// 2=smartwatch2
	 
	/**
	 * Attached as replyTo in the registration message so the service can post events back to
	 * WatchMessageHandler.
	 */
	Messenger replyMessenger;
	//create new ServiceBridge
	//params
	//context - the IOIOScript activity
	//eventListener - receives the events
	//version - 1 or 2
	public ServiceBridge(Context context, IEvent eventListener, int version){
		 this.context = context;
		 Handler handler = new Handler();

		 replyMessenger = new Messenger(new WatchMessageHandler(this));
		 serviceConnection = new WatchConnection(this);
		 receiver = new WatchBroadcastReceiver(this);
		 
		 
		 this.eventListener = eventListener;
		 ServiceBridge.connected = false;
		 this.version = version;
		 //smartwatch1: 128x128, smartwatch2: 220x176
		 if (version>1)
		 {	Log.d(logTag,"SmartWatch 2 detected!");
			watchWidth = 220;
			watchHeight = 176;
		 }
		 
		 Log.d(logTag, "SmartWatch Size = " +watchWidth+"x"+watchHeight);
	     rootView = ((IOIOScript) context).container;
		 // Broadcasts on appName + "_SWS" reach WatchBroadcastReceiver; outgoing events use the
		 // "_SWA" suffix in sendEvent.
		 String action = IOIOScript.appName +"_SWS";
		 IntentFilter filter = new IntentFilter(action);
	     context.registerReceiver(receiver, filter);
	     // Allocated once at the watch size and reused by every ShowImage(ViewGroup) call, for
	     // example 220x176 in RGB_565 when version is 2.
	     screenBitmap = Bitmap.createBitmap(watchWidth, watchHeight, Bitmap.Config.RGB_565);
	     screenBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
	     
	     connect();
		 
	 }
	 
	 /**
	  * Any existing binding is dropped first, then the bind uses flags 0. Without BIND_AUTO_CREATE
	  * this connects only to a service that is already running. Sends stay disabled until
	  * onServiceConnected runs.
	  */
	 final void connect()
	 {
	    	 Log.d(logTag, "Connecting to service");
	    	 if (connected)
	    		 context.unbindService(serviceConnection);
	    	 Log.d(logTag, "Binding to service...");
	    	 ServiceBridge.connected = false;
	    	 
	         Intent intent = new Intent(context, SampleExtensionService.class);
	    	 context.bindService(intent, serviceConnection, 0);
	 }
	 /**
	  * Does nothing unless connected. The broadcast receiver stays registered.
	  */
	 public final void disconnect()
	 {
		 if (connected)
		 {
    		Log.d(logTag,"Unbinding from service");
    	    context.unbindService(serviceConnection);
    	    connected = false;
		 }
	 }
	 
	 /**
	  * Does nothing when disconnected. Otherwise the bitmap is filter-scaled to the watch size,
	  * for example 256x256 to 128x128, PNG-encoded, and sent as what 3 with the bytes under "Img".
	  * A RemoteException is only printed.
	  */
	 public static void sendImage(Bitmap bitmap)
	 {
		Log.d(logTag,"ShowImage");
		if (connected==true)
		{
			Log.d(logTag, ".");
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, watchWidth, watchHeight, true);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			//Send msg to service
			Message msg = Message.obtain(null, 3,0,0);
	        Bundle b = new Bundle();
	        b.putByteArray("Img", byteArray);
	        msg.setData(b);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	 }
	 
	 /**
	  * The no and l arguments are ignored. A load failure or any other exception is only logged.
	  */
	 public void ShowImage(String file, int no, int l)
	    {
		   try {
			   Bitmap bitmap = ((IOIOScript) context).loadImage(file).getBitmap();
			   sendImage(bitmap);

			} catch (Exception e) {
				Log.e(logTag, "Failed to load image: file" + e);
			}
	    }
	
	// takes a screenshot of a view and shows it on the screen of the smartwatch
	public void ShowImage(ViewGroup modifiedLayout, int no, int l)
	{
		// The layout is measured at exactly the watch size, whatever its own layout params say,
		// then drawn into the shared screenBitmap.
		if (modifiedLayout == null) return;
		//layout current views
		modifiedLayout.measure(View.MeasureSpec.makeMeasureSpec(watchWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(watchHeight, View.MeasureSpec.EXACTLY));
		modifiedLayout.layout(0, 0, modifiedLayout.getMeasuredWidth(), modifiedLayout.getMeasuredHeight());
		modifiedLayout.draw(new Canvas(screenBitmap));
		sendImage(screenBitmap);
	}
	
	/**
	 * Only the type strings "Up" and "Down" dispatch an event; any other type, or a null view,
	 * does nothing. The coordinates are in the view's pixels.
	 */
	public static void simulateTouch(View view, String type, float x, float y)
	{
        if (view != null)
        {
          	Log.d(logTag, "SimulateTouch: View="+view+" dir="+ type + " x="+x+" y="+y);
          	//MotionEvent.ACTION_DOWN = 0
          	//MotionEvent.ACTION_UP=1
          	if (type.equals("Up"))
          		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
          	else if (type.equals("Down"))
          	   	view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        }
	}
	
	/*
	 * @params
	 * ndur = vibration time in ms
	 * offdur = time between vibrations in ms
	 * no = number of repeats
	 * 
	*/
	 public void Vibrate(int ndur, int offdur, int no)
	 {
		// Sent as what 4 with keys onDuration, offDuration and repeats; nothing is sent while
		// disconnected.
		if (connected)
		{
 	        Message msg = Message.obtain(null, 4,0,0);
	        Bundle b = new Bundle();
	        b.putInt("onDuration", ndur);
	        b.putInt("offDuration",offdur);
	        b.putInt("repeats", no);
	        msg.setData(b);
 			try {
				ServiceBridge.serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	 }
	
	// tells the smartwatch to shut off the IOIOScript application on the smartwatch
	public void StopApp() {
		// A bare what 7 message with no Bundle.
		if (connected)
		{
	        Message msg = Message.obtain(null, 7,0,0);
 			try {
				ServiceBridge.serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}    
	}
	   



	    /**
	     * The state text is forwarded unchanged under "state" as what 6's neighbour code 5.
	     */
	    public void SetScreenState(String state)
		{
	    	if (connected)
			{
	 	        Message msg = Message.obtain(null, 5,0,0);
		        Bundle b = new Bundle();
		        b.putString("state", state);
		        msg.setData(b);
	 			try {
					ServiceBridge.serviceMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	 
	    /**
	     * This bridge builds no layouts or text views: CreateLayout and CreateText return null,
	     * and AddLayout does nothing.
	     */
	    @Override
		public Object CreateLayout(String layoutType, String options) {
			return null;
		}


		@Override
		public void AddLayout(ViewGroup layout) {
		}

		@Override
		public Object CreateText(String style, float w, float h,
				String options) {
			return null;
		}

		/**
		 * The sensor receives this bridge. Any constructor exception is logged and turned into a
		 * null return.
		 */
		@Override
		public Object CreateSensor(String type, String freq) {
			SwSensor sensor;
			
			try { 
					sensor =  new SwSensor(this, type, freq);
			} catch (Exception e) { 
				Log.e(logTag, "Failed to create SmartWatch Sensor!", e); 
				sensor = null;
			}
			return sensor;
		}

		/**
		 * Returns the version passed to the constructor, as a float.
		 */
		@Override
		public float GetVersion() {
			return version;
		}

		/**
		 * Sent as what 6 with the text under "Msg"; dropped while disconnected.
		 */
		@Override
		//sends a string to the smartwatch
		public void ShowMessage(String data)
		{
			if (connected)
			{
	 	        Message msg = Message.obtain(null, 6,0,0);
		        Bundle b = new Bundle();
		        b.putString("Msg", data);
		        msg.setData(b);
	 			try {
					ServiceBridge.serviceMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Discards the callback; this bridge keeps no broadcast callback.
		 */
		public void SetOnBroadcast(String callback) {
		}

		/**
		 * The setters only store the name, which is read the next time the matching event arrives.
		 */
		public void SetOnStart(String callback) {
			onStartCallback= callback;
		}

		public void SetOnStop(String callback) {
			onStopCallback= callback;
		}


		public void SetOnHide(String callback) {
			 onHideCallback= callback;
			
		}

		@Override
		public void SetOnShow(String callback) {
			onShowCallback= callback;
			
		}

		@Override
		public void SetOnBack(String callback) {
			onBackCallback= callback;
			
		}
		@Override
		public void SetOnTouch(String callback) {
			onTouchCallback = callback;
			
		}

		@Override
		public void SetOnSwipe(String callback) {
			onSwipeCallback = callback;
			
		}

		@Override
		public void SetOnMenu(String callback) {
			onMenuCallback = callback;
			
		}

		/**
		 * Does nothing in this bridge.
		 */
		@Override
		public void SetMenu(String o1, String o2) {
		}

		//broadcasts an event of the given type, e.g. "Hi"
		public final void sendEvent(String type)
		{
			   // WatchBroadcastReceiver calls this with "Hi" when it has no rootView to draw.
			   String action = IOIOScript.appName +"_SWA";
			   Intent intent = new Intent(action );
			   intent.putExtra("Type", type);
			   context.sendBroadcast(intent);
		}
}
