package unnamed;

import android.util.Log;

/*************************************************************
 * Runnable ReceiveFileTask
 *************************************************************/
final class ReceiveFileTask implements Runnable 
{
	/**
	 * Background download for receiveFile with wait false. No notification is shown.
	 */
	private NetClient owner;
	private NetClient client;
    private String fileName;

    ReceiveFileTask(NetClient ownerClient, NetClient netClient, String file)
    {
    	owner = ownerClient;
    	client = netClient;
    	fileName = file;
    }

    @Override
	public final void run() 
    {
        try 
        {
        	// Download the file
	    	int result = client.downloadFile(fileName, null); 
        	
            // Check result and log
            if (result == 0) 
            {
                // A result of 0 (failure or cancel) goes to the callback unchanged. The catch only
                // runs if downloadFile itself throws.
                Log.d(NetClient.tag, "Zero bytes read");
            }

            // Callback to application
        	if (owner.fileCallback != null)
            	owner.eventListener.OnEvent(owner.fileCallback + "(" + result + ")");
        } 
        catch (Exception e) 
        {
        	Log.e(NetClient.tag, "File download failed: ", e);

            if (owner.fileCallback != null)
            {
            	// cancelled is set only by CancelReceiver, which only startDownload registers.
            	if (owner.cancelled == 1) 
                	// If we were cancelled, return -1 (success code for cancellation of file transfer)
            		owner.eventListener.OnEvent(owner.fileCallback + "(-1)");
            	else
                   	// If there was an error, return 0 (error code)
             		owner.eventListener.OnEvent(owner.fileCallback + "(0)");
            }
        } 
    }
}
