/*
 * A background service that runs a script engine and relays messages between that script and bound
 * clients. On creation it stores itself as the static instance, sets up screen metrics and runs a
 * Service.js chosen by the app name. Clients bind through a Messenger backed by ClientHandler.
 * broadcastMessage sends a "msg" bundle to each registered client, and dispatchToScript passes a
 * client's command into the script's OnMessage function. Destroying the service stops the engine.
 */
package com.lanrino.melravio;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ScriptEng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.ClientHandler;
import unnamed.ClientInfo;
import unnamed.FileUtils;

public class ScriptService extends Service { 
    /**
     * Set in onCreate; until then it is null and broadcastMessage drops messages.
     */
    private static ScriptService instance;
    private ScriptEng engine;
    private Messenger messenger = new Messenger( new ClientHandler( this ) );
    public String statusText = "";
    public String scriptPath = "";
    public String scriptOptions = "";
    /**
     * sendTo removes entries using the Messenger's hashCode, so clients are expected to be keyed
     * by that value.
     */
    public HashMap clients = new HashMap();

    public static void broadcastMessage(String msg)
    {
    	if( instance != null )
    	{
    		Bundle b = new Bundle();
        	b.putString("cmd", "msg");
        	b.putString("msg", msg);
        	
        	instance.sendToClients( b );
    	}        	
    }
    
    @Override
    public void onCreate() 
    {
    	Log.d( "Nxt", "Service: Creating"  );
    	instance = this;
    	
    	IOIOScript.initScreen( this );
    	    	
        //Create the scripting engine.
        engine = new ScriptEng( this, "" );        

        String appName = FileUtils.getAppName(this);
        Log.d("Nxt", "App Name = "+appName);
  
        // Under MelraVio the service of the last running app is loaded from storage; otherwise
        // the packaged asset script is used.
        if( appName.equals("MelraVio") )
        {
            //Get the last running app.
            String app = FileUtils.getPref( this, "_CurApp", "", "spremote" );
            Log.d("Nxt", "Current App = "+app);

            app = "/sdcard/MelraVio/" + app + "/Service.js";
            engine.runScript( app );
            // Gives the script this service's process id as the string "_PID_Svc,<pid>".
            engine.app.config.runScript("SetData", "_PID_Svc," + android.os.Process.myPid(), true );
        }
        else engine.runScript( "/assets/user/Service.js");
    }
    
	private void sendToClients( Bundle msg ) 
	{
		// Iterates over a copy: sendTo removes dead clients from the map.
		Iterator i = new ArrayList( clients.values() ).iterator();
		while( i.hasNext() )
		{
			ClientInfo client = (ClientInfo) i.next();
			sendTo( client.messenger, msg );
		}
	}
	
	private void sendTo( Messenger client, Bundle msg ) 
	{
		try {
		    Log.d("Nxt", "Sending message to client" );
			// The what, arg1 and arg2 fields are all 0; the payload travels only in the data
			// bundle.
			Message message = Message.obtain( null, 0, 0, 0 );
			message.setData( msg );
			client.send( message );
		} catch (RemoteException e) {
		    Log.d("Nxt", "Removing dead client" );
			// A RemoteException means the client's process is gone, so it is dropped and later
			// broadcasts skip it.
			clients.remove( client.hashCode() );
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    Log.d("Nxt", "Service: Binding"  );
		return messenger.getBinder();
	}   
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	Log.d("Nxt", "Starting service" );

    	// START_STICKY asks the system to recreate the service if it is killed.
    	return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration config) 
    {
	    Log.d("Nxt", "Service: Configuration changed"  );
		super.onConfigurationChanged(config);
    	// Screen metrics are read again so scripts see the new orientation or size.
    	IOIOScript.initScreen( this );
    }

    @Override
    public void onDestroy() 
    {
    	Log.d("Nxt", "Service: Destroying" );
        engine.stop(true);
    }   
    
	public final void dispatchToScript( Message msg )
	{
	    // A message with no "cmd" string gives null here, and the next line then throws.
	    String msgStr = msg.getData().getString("cmd");
        byte[] bytes = msgStr.getBytes();
        // NO_WRAP keeps the encoded text on one line so it fits inside the JavaScript string. For
        // example, "hi" encodes to "aGk=" and the script decodes it with atob.
        String eBuf = Base64.encodeToString( bytes, Base64.NO_WRAP );
	    // The typeof guard makes the call do nothing when the script defines no OnMessage
	    // function.
	    String sCmd = "if(typeof OnMessage=='function') OnMessage(atob(\\\"" + eBuf + "\\\"))" ;
	    engine.execute( sCmd );

	}

}
