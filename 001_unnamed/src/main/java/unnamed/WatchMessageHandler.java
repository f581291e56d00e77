/*
 * Handles events the service posts to ServiceBridge.replyMessenger. Each Message carries a string
 * p1 and ints p2 and p3 in its Bundle; missing keys read as null or 0. The handler switches on the
 * what code. Most cases call the matching script callback stored on the bridge, and touch and show
 * also act on the bridge's rootView. Unknown codes go to the default Handler processing.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class WatchMessageHandler extends Handler {
	private ServiceBridge watch;
        WatchMessageHandler(ServiceBridge watch)
        {
        	this.watch = watch;
        }
        @Override
        //events sent from sws go here...
        public final void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String p1 = bundle.getString("p1");
            int p2 = bundle.getInt("p2");
            int p3 = bundle.getInt("p3");
            Log.d(ServiceBridge.logTag,"SmartWatch: Got Message p1=" + p1);
    		switch (msg.what) {
    			// The layout is redrawn on the watch before the show callback runs, so the script
    			// starts from the current screen.
    			case SmartWatchService.ON_ACT_RESUME: // show
    				//show our layout
    				if (watch.rootView != null)
    					watch.ShowImage(watch.rootView, 0,0);
    				//finally send the show event
    		        if ((watch.onShowCallback !=null))
    					 watch.eventListener.OnEvent(watch.onShowCallback + "()");
    			    
    				break;
    			case SmartWatchService.ON_ACT_PAUSE: // hide
     				if ((watch.onHideCallback !=null))
     					 watch.eventListener.OnEvent(watch.onHideCallback + "()");	
     				 break;
    			case SmartWatchService.ON_ACT_START: // start
    				 if ((watch.onStartCallback !=null))
    					 watch.eventListener.OnEvent(watch.onStartCallback + "()");	
     				 break;
    			case SmartWatchService.ON_ACT_STOP: // stop
    				 if ((watch.onStopCallback !=null))
     					 watch.eventListener.OnEvent(watch.onStopCallback + "()");	
     				 break;
    			case SmartWatchService.ON_TOUCH: // touch
    				//dispatch to callback and our view
    				if ((watch.onTouchCallback !=null))
    					watch.eventListener.OnEvent(watch.onTouchCallback + "(\'"+p1+"\'"+","+p2+","+p3+")");
    				if (watch.rootView != null)
    					ServiceBridge.simulateTouch(watch.rootView, p1, p2, p3);
    				break;
    			case SmartWatchService.ON_DPAD: // swipe
    				if ((watch.onSwipeCallback!=null))
    					 watch.eventListener.OnEvent(watch.onSwipeCallback + "(\\\"" + p1+ "\\\")");
    				break;
    			case SmartWatchService.ON_BACK: // back
    				if ((watch.onBackCallback!=null)) 
    					 watch.eventListener.OnEvent(watch.onBackCallback + "()");
    				break;
    			case SmartWatchService.ON_MENU: // menu
    				// Unlike swipe, the menu callback gets no argument; p1 is ignored here.
    				if ((watch.onMenuCallback!=null)) 
    					 watch.eventListener.OnEvent(watch.onMenuCallback + "()");
    				break;
    			// Runs p1 itself as the event text, with no callback name; this happens even if p1
    			// is null.
    			case SmartWatchService.ON_SENSOR: // broadcast
    				//send the argument
    				watch.eventListener.OnEvent(p1);
    				break;
    			default:
    				super.handleMessage(msg);
    		}
        }
}
