/*
 * Holds one sendAsync call's arguments and passes them unchanged to sendMessage on the worker
 * thread. sendMessage catches and reports its own failures, so this catch sees only what escapes
 * that, reported as "Send failed".
 */
package unnamed;

final class MailSendTask
    implements Runnable
{
	private String attachments;
    private String body;
    private MailClient mailClient;
    private String recipients;
    private String sender;
    private String subject;

    MailSendTask(MailClient mailClient, String subject, String body, String sender, String recipients, String attachments)
	{
        this.mailClient = mailClient;
        this.subject = subject;
        this.body = body;
        this.sender = sender;
        this.recipients = recipients;
        this.attachments = attachments;
    }

    public final void run()
	{
        try
		{
            this.mailClient.sendMessage(this.subject, this.body, this.sender, this.recipients, this.attachments);
        }
		catch (Exception ex)
		{
            this.mailClient.event.OnError("Send failed: " + MailClient.describeError(ex));
        }
    }
}
