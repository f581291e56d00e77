package unnamed;

import android.util.Base64;
import android.util.Log;

/**
 * Background loop that polls one UDP port and passes each datagram to the script's data callback.
 * It runs until autoReceiving is cleared, for example by disconnect().
 */
final class AutoReceiveDatagramTask implements Runnable {
	private NetClient owner;
	private NetClient client;
    private String charset;
    private int port;

    AutoReceiveDatagramTask(NetClient ownerClient, NetClient netClient, String charsetName, int portNum)
    {
    	owner = ownerClient;
    	client = netClient;
    	charset = charsetName;
    	port = portNum;
    }

    @Override
	public final void run() 
    {
        // Loop while autoReceiving is true
    	while (client.autoReceiving == true)
    	{
            // An exception is reported and the loop goes on; only clearing autoReceiving ends it.
            try 
            {
                // Get any data incoming on our port
        		String text = owner.receiveDatagram(charset, port, 3000);  // 3-sec timeout
	            // Callback to application
	            if (text != null)
		        {
		        	if (client.dataCallback != null)
		        	{
		    			Log.d(NetClient.tag, "Got data");
			    		// Convert text to base64 string to avoid difficulties sending between java <-> c# <-> js
			    		String base64 = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
			    		// NO_WRAP base64 has no quotes or line breaks, so it can sit inside the
			    		// escaped quotes of the generated call as it is.
			    		client.eventListener.OnEvent(client.dataCallback + "(atob(\\\"" + base64 + "\\\"))", true);
		        	}
		        }	            	
            } 
            catch (Exception e) 
            {
            	// Most exceptions should be caught in ReceiveDatagram.
            	owner.eventListener.OnError("AutoReceiveDatagram failed: " + e.toString());
            }
        } 
    }
}
