/*
 * Carries one receiveAsync call's arguments to a new thread and calls receiveMessages there. That
 * method reports its own failures, so only exceptions that escape it reach this OnError.
 */
package unnamed;

final class MailReceiveTask
    implements Runnable
{
    private int count;
    private String folder;
    private MailClient mailClient;
    private String filter;

    MailReceiveTask(MailClient mailClient, String folder, int count, String filter)
	{
        this.mailClient = mailClient;
        this.folder = folder;
        this.count = count;
        this.filter = filter;
    }

    public final void run()
	{
        try
		{
            this.mailClient.receiveMessages(this.folder, this.count, this.filter);
        }
		catch (Exception ex)
		{
            this.mailClient.event.OnError("Receive failed: " + MailClient.describeError(ex));
        }
    }
}
