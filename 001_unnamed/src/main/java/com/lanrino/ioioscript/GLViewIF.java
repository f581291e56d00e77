/*
 * Turns script commands into canvas messages on a static queue and reports touches on the view
 * back to script. execute parses the JSON argument text, wraps the callback id with the shared
 * ResultDispatcher, and hands both to dispatchAction, which builds one FastCanvasMessage per known
 * action and enqueues it. drainMessages later moves everything queued into a caller's list in
 * arrival order. Both the queue and the static instance are replaced by each new view, and
 * release, also run on detach, frees the native side and nulls the queue, after which dispatching
 * queues nothing and draining reports false. Touch down, up and move go to script handlers as text
 * holding the positions of three pointers, scaled to the view's size.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.plugins.FastCanvasJNI;
import com.adobe.plugins.FastCanvasMessage;
import com.adobe.plugins.FastCanvasView;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ExtensionUtils;
import unnamed.PluginCallback;
import unnamed.ResultDispatcher;
import unnamed.PluginResult;
import unnamed.PluginStatus;

public class GLViewIF extends FastCanvasView
{
    private static final String TAG = "Nxt";
    private ResultDispatcher dispatcher;
    private String elementId;
    /**
     * When set, this handler receives every down, up and move in place of the specific handler for
     * that action.
     */
    private String anyEvent;
    private String downEvent;
    private String upEvent;
    private IEvent eventListener;
    private String moveEvent;
	public GLViewIF( Context context, IEvent eventListener, String name)
	{
		super(context);
	
		// The static reference always points at the most recently constructed view.
		GLViewIF.instance = this;

		elementId = name.toLowerCase();
		this.eventListener = eventListener;
		dispatcher = new ResultDispatcher(eventListener);

		// isGLView and m_activity are not declared in this class, so these set fields inherited
		// from FastCanvasView.
		isGLView = true;
		
		m_activity = IOIOScript.firstInstance; 		

		// A fresh queue per view means any messages still queued for an earlier view are dropped.
		GLViewIF.messageQueue = new LinkedBlockingQueue();
	}

	public static GLViewIF instance;
	private static BlockingQueue messageQueue;
    /**
     * Nulling the queue makes dispatchAction log and return without queuing, and makes
     * drainMessages return false, until another view is constructed.
     */
    public static void release()
    {    	
    	Log.d(TAG, "!!!!!!!!!!! RELEASING !!!!!!!!!!!!!");
        FastCanvasJNI.release();
        messageQueue = null;
    }

    /**
     * Returns false for an unknown action or when reading the arguments throws; otherwise true,
     * including when there is no queue and nothing was done.
     */
    private static boolean dispatchAction(String action, JSONArray data, PluginCallback callbackContext) 
    {
        if (messageQueue == null) 
        {        
            Log.i(TAG,"FastCanvas messageQueue is NULL in execute.");
            return true;        
        }

        try 
        {

            if (action.equals("setBackgroundColor")) 
            {
                FastCanvasMessage setBackgroundMessage = new FastCanvasMessage(FastCanvasMessage.Type.SET_BACKGROUND);
                // The first argument is the colour text, passed on unparsed in drawCommands.
                setBackgroundMessage.drawCommands = data.getString(0);
                Log.i(TAG,"FastCanvas queueing set background color " + setBackgroundMessage.drawCommands);
                messageQueue.add(setBackgroundMessage);
            }
            else if (action.equals("loadTexture")) 
            {
                FastCanvasMessage loadMessage = new FastCanvasMessage(FastCanvasMessage.Type.LOAD);
                loadMessage.url = data.getString(0);
                // getInt throws JSONException when the second argument is missing or not a number,
                // which the catch below turns into a false return.
                loadMessage.textureID = data.getInt(1);
                assert callbackContext != null;
                loadMessage.callbackContext = callbackContext;
                Log.i(TAG,"FastCanvas queueing load texture " + loadMessage.textureID + ", " + loadMessage.url);
                messageQueue.add(loadMessage);
            }
            else if (action.equals("unloadTexture")) 
            {
                FastCanvasMessage unloadMessage = new FastCanvasMessage(FastCanvasMessage.Type.UNLOAD);
                unloadMessage.textureID = data.getInt(0);
                Log.i(TAG,"FastCanvas queueing unload texture " + unloadMessage.textureID);
                messageQueue.add(unloadMessage);
            }
            else if (action.equals("render")) 
            {
            	Log.i(TAG,"Adding render command");
                FastCanvasMessage renderMessage = new FastCanvasMessage(FastCanvasMessage.Type.RENDER);
                // The whole draw command string for one frame travels as the single first
                // argument.
                renderMessage.drawCommands = data.getString(0);
                messageQueue.add(renderMessage);
            }
            else if (action.equals("setOrtho")) 
            {
                FastCanvasMessage orthoMessage = new FastCanvasMessage(FastCanvasMessage.Type.SET_ORTHO);
                orthoMessage.width = data.getInt(0);
                orthoMessage.height = data.getInt(1);
                Log.i(TAG,"FastCanvas queueing setOrtho, width=" + orthoMessage.width + ", height=" + orthoMessage.height);
                messageQueue.add(orthoMessage);
            } 
            else if (action.equals("capture")) 
            {
                /*
                 * Save rendered scene to a file.
                 */

                String requestedFilename = data.getString(4);            
    			// For arguments [10, 20, 100, 50, "/shots/a.png"] this is the external storage
    			// path followed by /shots/a.png.
    			String filename = Environment.getExternalStorageDirectory() + requestedFilename;

    			// Check that the directory exists. Create it, if necessary.
    			String pathString = filename.substring(0, filename.lastIndexOf('/'));
    			File dirFile = new File(pathString);
    			if (!dirFile.isDirectory())
    			{
    				// If the directory cannot be made, an error result goes straight back and no
    				// capture is queued.
    				if (!dirFile.mkdirs())
    				{
                        callbackContext.sendResult(new PluginResult(PluginStatus.ERROR, "Could not create directory"));
                        return true;
    				}
    			}

                FastCanvasMessage captureMessage = new FastCanvasMessage(FastCanvasMessage.Type.CAPTURE);

                // Missing values default to 0 for x and y and to -1 for width and height, so a
                // call with only a filename still yields a message.
                captureMessage.x      = data.optInt(0, 0);
                captureMessage.y      = data.optInt(1, 0);
                captureMessage.width  = data.optInt(2, -1);
                captureMessage.height = data.optInt(3, -1);                
                captureMessage.url    = filename;

                Log.i(TAG,"FastCanvas queueing capture");

                // Only a non-null callback is attached, so a capture can be queued without anyone
                // to notify.
                if (callbackContext != null)
                {
                    captureMessage.callbackContext = callbackContext;                
                }

                messageQueue.add(captureMessage);                   
            } 
            else if (action.equals("isAvailable")) 
            {
                /*
                 * Send back a true to indicate that the plugin is available.
                 */                
                
                callbackContext.sendResult(new PluginResult(PluginStatus.OK, true));			
            } 
            else 
            {
                Log.i(TAG,"FastCanvas unknown execute action " + action);
                return false;
            }
            
        } 
        catch (Exception ex) 
        {
        	String params;
        	try
        	{
                // The arguments are joined only for the log line, and a failure while joining
                // falls back to an empty string so the log itself cannot throw.
                params = data.join(",");
        	}
        	catch (Exception e)
        	{
        		params = "";
        	}
            Log.e(TAG, "Unexpected error parsing execute parameters for action " + action + "(" + params + ")", ex);
            return false;
        }
        
        return true;
    }

    /**
     * Polls until the queue is empty, appending each message to outQueue in the order it was
     * added; returns false, leaving outQueue unchanged, when there is no queue.
     */
    public static boolean drainMessages(LinkedList outQueue)
    {
    	if (messageQueue != null)
    	{
            while (true)
            {
                FastCanvasMessage message = (FastCanvasMessage) messageQueue.poll();
                if (message == null)
                    break;

                outQueue.add(message);
            }
            return true;
    	}
    	else
    	{
    		return false;
    	}    
    }
    
	/**************************************************************************************
         Any event
    ***************************************************************************************/
    public final void setAnyEvent(String onEvent)
    {
    	anyEvent = onEvent;
    }
   
    /**************************************************************************************
        Execute
    ***************************************************************************************/
    public final void execute(String callbackId, String action, String data) throws JSONException
    {
    	Log.d(TAG,"Execute:"+action+ " "+data);

    	// Each call wraps its id in a new PluginCallback that shares this view's dispatcher, so
    	// results come back through the event listener.
    	PluginCallback callback = new PluginCallback(callbackId, dispatcher);
    	
    	// An empty string gives an empty array; any other text must parse as a JSON array, or
    	// JSONException reaches the caller.
    	JSONArray args = data.length()>0?new JSONArray(data):new JSONArray();
    	 
    	GLViewIF.dispatchAction(action, args, callback);
    }
    
	/**************************************************************************************
        Touch
    ***************************************************************************************/
    private boolean touchEnabled = true;
    /**
     * When false, onTouchEvent returns false so the touch is not consumed by this view.
     */
    public final void setTouchEnabled(boolean enable)
	{
		touchEnabled = enable;
	}
   
    /**************************************************************************************
        Up
    ***************************************************************************************/
    public final void setUpEvent(String onScript)
    {
    	upEvent = onScript;
    }
    /**************************************************************************************
        Move
    ***************************************************************************************/
    public final void setMoveEvent(String onScript)
    {
    	moveEvent = onScript;
    }
    
 	/**************************************************************************************
        Down
    ***************************************************************************************/
    public final void setDownEvent(String onScript)
    {
    	downEvent = onScript;
    }
    
	/**************************************************************************************
        onDetach
    ***************************************************************************************/
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Detaching runs the static release, so the queue is gone even for callers that reach it
		// through this class rather than this view.
		release();
	}
	
    /**************************************************************************************
        Touch
    ***************************************************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
    	
    	// The whole handler runs under this view's lock.
    	synchronized(this)
    	{
    		float eX = 0, eY = 0;
    		float eX1 = 0, eY1 = 0;
    		float eX2 = 0, eY2 = 0;
    	
    		/*
    		 * Disabled or hidden ?
    		 */
    		
    		if (!touchEnabled || getVisibility() == View.INVISIBLE || getVisibility() == View.GONE)
    		{
    			// Returning false leaves a touch on a disabled or hidden view unconsumed.
    			return false;
    		}
    		    		
    		/*
    		 * No listeners ?
    		 */
    		
    		if (anyEvent == null && upEvent == null && moveEvent == null && downEvent == null)
    		{
    			// With no handler set the touch is still consumed, but nothing is sent.
    			return true;
    		}
    		
    		/*
    		 * Perform operation
    		 */
    		
    		String action = "";
    		String event = null;
    		
    		// Any other action, such as a second pointer going down, leaves action empty, so no
    		// handler is called below even when anyEvent is set.
    		switch (ev.getAction())
    		{
	    		case MotionEvent.ACTION_DOWN:
	    			action = "Down";
	    			event = downEvent;
	    			break;
	    		case MotionEvent.ACTION_UP:
	    			action = "Up";
	    			event = upEvent;
	    			break;
	    		case MotionEvent.ACTION_MOVE:
	    			action = "Move";
	    			event = moveEvent;
	    			break;
    		}
    		
			// Positions become fractions of the view's size: on a view 200 pixels wide, x = 50
			// gives 0.25.
			eX = ExtensionUtils.getPointerX(ev, 0)/this.getWidth();
			eY = ExtensionUtils.getPointerY(ev, 0)/this.getHeight();
			eX1 = ExtensionUtils.getPointerX(ev, 1)/this.getWidth();
			eY1 = ExtensionUtils.getPointerY(ev, 1)/this.getHeight();
			eX2 = ExtensionUtils.getPointerX(ev, 2)/this.getWidth();
			eY2 = ExtensionUtils.getPointerY(ev, 2)/this.getHeight();
    		int count = ExtensionUtils.getPointerCount(ev);
    		// anyEvent replaces the handler chosen above, but only for the three actions matched
    		// in the switch.
    		if (anyEvent!=null)
    			event = anyEvent;
    		
    		if (event != null && action.length() > 0)
    		{    	
    			String sid = null;
    			String sname = null;
            	// Builds script object text whose quotes are backslash-escaped for embedding in
            	// another quoted string; X and Y repeat the first pointer, x and y hold three
            	// pointers, count the pointer count, for example action Down, count 1, X 0.25.
            	String sParams = "{" +
            		"source:_map[\\\""+sid+"\\\"]," +
            		"action:\\\""+action+"\\\"," +
            		"count:" + count +"," +
            		"X:"+eX+"," +
            		"Y:"+eY+"," +
            		"x:["+eX+","+eX1+","+eX2+"]," +
            		"y:["+eY+","+eY1+","+eY2+"]"            		
    	    	+ "}";

    	    	/*
    	    	 * call the event
    	    	 */
    			eventListener.OnEvent(sname, event, sParams);		
        	}    		       
    		return true;       
        }
    }

}
