package unnamed;

import android.app.Notification;
import android.util.Log;

/**
 * Runs downloadFile off the calling thread for startDownload, then reports the byte count to
 * fileCallback and closes the connection.
 */
final class DownloadFileTask implements Runnable {
	private NetClient owner;
	private NetClient client;
    private String fileName;
	private Notification notification;
	private int notificationId;

    DownloadFileTask(NetClient ownerClient, NetClient netClient, String file, Notification downloadNotification, int id)
    {
    	owner = ownerClient;
    	client = netClient;
    	fileName = file;
    	notification = downloadNotification;
    	notificationId = id;
    }

    @Override
	public final void run() 
    {
        try 
        {
        	// Download the file
	    	int result = client.downloadFile(fileName, notification); 

        	// Check for errors
	    	if (result == 0)
	    	{
	    		// downloadFile returns 0 for both failure and cancellation. Throwing here sends
	    		// both into the catch, which removes the notification and reports -1 or 0.
	    		throw new RuntimeException("Zero bytes read");
	    	}

        	// Callback to application
        	if (owner.fileCallback != null)
        		owner.eventListener.OnEvent(owner.fileCallback + "(" + result + ")");
        	
    		// Close the connection
	    	client.disconnect();
        } 
        catch (Exception e) 
        {
        	Log.e(NetClient.tag, "File download failed: ", e);
    		// Remove the notification and close the connection
        	owner.notificationManager.cancel(notificationId);
	    	// Uses the id this task was given, so it removes its own notification even if a later
	    	// download has bumped the shared counter.
	    	client.disconnect();

            if (owner.fileCallback != null)
            {
            	// cancelled is 1 only after CancelReceiver has handled "Cancel".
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
