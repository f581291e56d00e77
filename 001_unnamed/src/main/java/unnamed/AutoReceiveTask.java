package unnamed;

import android.util.Base64;
import android.util.Log;

/*** AutoReceiveTask. *************************************/
final class AutoReceiveTask implements Runnable {
	private NetClient owner;
	private NetClient client;
    private String address;
    private int port;
    private String charset;

    // Encodes every non-alphanumeric char as a %uXXXX sequence understood by JavaScript's unescape()
    private static String toEscapeSequence(String s)
    {
    	// Six characters ("%uXXXX") per input char is the worst case, so the builder never has to
    	// grow.
    	StringBuilder sb = new StringBuilder(s.length() * 6);
    	for (int i = 0; i < s.length(); i++)
    	{
    		char c = s.charAt(i);
    		// Letters and digits pass through. Anything else becomes %u plus four hex digits. For
    		// a space (0x20), 0x20 | 0x10000 = 0x10020 gives "10020", and dropping the first digit
    		// leaves "0020". Setting bit 16 always yields five digits, so the result is
    		// zero-padded to four.
    		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
    			sb.append(c);
    		else
    			sb.append("%u").append(Integer.toHexString(c | 0x10000).substring(1).toUpperCase());
    	}
    	return sb.toString();
    }

    AutoReceiveTask(NetClient ownerClient, NetClient netClient, String hostName, int portNum, String charsetName)
    {
    	owner = ownerClient;
    	client = netClient;
    	address = hostName;
    	port = portNum;
    	charset = charsetName;
    }

    @Override
	public final void run() 
    {
        // Reconnects whenever comms reports it is not connected. The connect callback fires after
        // every attempt, with true or false, and a failed attempt waits one second before the next
        // try.
        try 
        {
        	// Loop while autoReceiving is true
	    	while (client.autoReceiving == true)
	    	{
	    		// Make sure we're connected.  If not, reconnect
	            if (client.comms.IsConnected() == false)
	            {
	            	// Connect to remote
		            boolean result = client.connect(address, port);

		            // Check if connect ok and log
		            if (!result) 
		            {
		                Log.d(NetClient.tag, "Connect failed");
		            }

		            // Callback to application when we've connected
		        	if (owner.connectCallback != null)
		            	owner.eventListener.OnEvent(owner.connectCallback + "(" + result + ")");
		        	
		        	if (result == false)  // Give it 1 second before retrying
		        		Thread.sleep(1000);
	            }
	            else  // We're connected
	            {
	    			// owner and client are the same NetClient when started from autoReceiveText,
	    			// so this timeout applies to the comms that receiveText reads.
	    			owner.comms.SetTimeout(60);  // 1-min timeout to receive data

		            // Very simple protocol: we don't care if it's a full string, we just process
		            // whatever is sent...
		    		String text = client.receiveText(charset);

		            // Callback to application to notify user of received message
			    	if (text != null)
			        {
			        	if (client.dataCallback != null)
			        	{
			        		// Framed text goes to the script through unescape() of %uXXXX codes.
			        		// Raw text goes through atob() of base64.
			        		if (owner.framed)
			        		{
				            	client.eventListener.OnEvent(client.dataCallback + "(unescape(\\\"" + toEscapeSequence(text) + "\\\"))");
			        		}
			        		else
				    		{
					    		// Convert text to base64 string to avoid difficulties sending between java <-> c# <-> js
				    			String base64 = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
				            	client.eventListener.OnEvent(client.dataCallback + "(atob(\\\"" + base64 + "\\\"))");
				    		}
			        	}
			        }	            	
	            }
	    	}
        } 
        catch (Exception e) 
        {
        	// Any exception here leaves the loop, so auto-receive stops after a single report and
        	// is not retried.
        	owner.eventListener.OnError("AutoReceive failed: " + e.toString());
        } 
    }
}
