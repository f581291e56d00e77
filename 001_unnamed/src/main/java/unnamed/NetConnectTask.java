/*
 * Connects on a background thread started by connectAsync and reports the outcome through the
 * script's connect callback as the callback name followed by "(true)" or "(false)".
 */
package unnamed;

import android.util.Log;

/*** Tasks *************************************/
//Background task for connecting to a host name

final class NetConnectTask implements Runnable 
{
    private String address;
    private int port;
    private NetClient client;

    NetConnectTask(NetClient netClient, String hostName, int portNum)
    {
    	client = netClient;
    	address = hostName;
    	port = portNum;
    }

    @Override
	public final void run() 
    {
        try 
        {
            // connect already catches errors from opening and returns false, so the outer catch
            // mainly covers a failing event listener.
            boolean result = client.connect(address, port);

            // Check if connect ok and log
            if (!result) 
            {
                Log.d(NetClient.tag, "Connect failed");
            }

            // Callback to application
        	if (client.connectCallback != null)
            	client.eventListener.OnEvent(client.connectCallback + "(" + result + ")");
        } 
        catch (Exception e) 
        {
        	client.eventListener.OnError("Connect failed: " + e.toString());
        } 
    }
}
