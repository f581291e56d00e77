/*
 * Sends mail over SMTP with SSL and reads mail over IMAPS through JavaMail, reporting results to a
 * script as callback-call strings sent to an IEvent handler. The class is its own Authenticator,
 * so the session answers SMTP login with the stored user and password. sendAsync and receiveAsync
 * each start a thread that calls the synchronized sendMessage or receiveMessages, so requests on
 * one client run one at a time. The session is created on first use and reused afterwards.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IEvent;

import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public final class MailClient extends Authenticator
{
	private static String TAG = "Nxt";

	/**
	 * The SMTP settings are read only when the session is created, so calling setSmtpServer after
	 * the first send or receive has no effect.
	 */
	private String smtpHost = "smtp.gmail.com";
	private int smtpPort = 465;
	/**
	 * The IMAP host and port are passed to connect on every receive, so setImapHost takes effect
	 * at any time.
	 */
	private String imapHost = "imap.gmail.com";
	private int imapPort = 993;
	private String user;
	private String password;
	private Session session;
	/**
	 * Script function names, null until set; a null name suppresses that callback. receiveCallback
	 * also carries the send results.
	 */
	private String receiveCallback;
	private String readCallback;
	IEvent event;

	static
	{
		// Registers the security provider once, when the class loads.
		Security.addProvider(new JsseProvider());
	}

	public MailClient(android.content.Context context, IEvent eventHandler, String user, String password)
	{
		this.event = eventHandler;
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(this.user, this.password);
	}

	/**
	 * Uses toString when getMessage is null. Any message that contains "authent" in any case, such
	 * as "535 Authentication failed", becomes "Authentication error".
	 */
	static String describeError(Exception ex)
	{
		String message = ex.getMessage();

		if (message == null)
		{
			message = ex.toString();
		}

		if (message.toLowerCase().indexOf("authent") >= 0)
		{
			message = "Authentication error";
		}

		return message;
	}

	/**
	 * The socket factory settings open an SSL socket directly on smtpPort with no plain fallback.
	 * The connect timeout is 7000 ms, and quitwait false closes the connection without waiting for
	 * the QUIT reply. mail.smtp.auth makes JavaMail ask this Authenticator for credentials.
	 */
	private void createSession()
	{
		Properties properties = new Properties();
		properties.setProperty("mail.transport.protocol", "smtp");
		properties.setProperty("mail.host", this.smtpHost);
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.port", Integer.toString(this.smtpPort));
		properties.put("mail.smtp.connectiontimeout", "7000");
		properties.put("mail.smtp.socketFactory.port", Integer.toString(this.smtpPort));
		properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		properties.put("mail.smtp.socketFactory.fallback", "false");
		properties.setProperty("mail.smtp.quitwait", "false");
		// Each client gets its own session (getDefaultInstance would share the first client's settings).
		this.session = Session.getInstance(properties, this);
	}

	/**
	 * Sends handler({from:\"...\",to:\"...\",cc:\"...\",subject:\"...\",body:\"...\"}) to
	 * readCallback; to and cc are joined with ", " and are empty when absent. A failure, such as a
	 * message with no From address, goes to OnError and receiveCallback and does not stop the
	 * caller's loop.
	 */
	private void reportMessage(Message message, String body)
	{
		try
		{
			String sender = message.getFrom()[0].toString();
			String subject = message.getSubject();

			Address[] addresses = message.getRecipients(Message.RecipientType.TO);
			String recipients = "";

			if (addresses != null)
			{
				int i = 0;

				while (i < addresses.length)
				{
					if (i > 0)
					{
						recipients += ", ";
					}

					recipients += addresses[i].toString();
					i++;
				}
			}

			addresses = message.getRecipients(Message.RecipientType.CC);
			String cc = "";

			if (addresses != null)
			{
				int j = 0;

				while (j < addresses.length)
				{
					if (j > 0)
					{
						cc += ", ";
					}
					cc += addresses[j].toString();
					j++;
				}
			}

			Log.d(TAG, body.substring(0, Math.min(48, body.length())) + "...");

			if (this.readCallback != null)
			{
				// fire
				this.event.OnEvent(this.readCallback + "({from:\\\""
						+ escapeForEvent(sender) + "\\\",to:\\\""
						+ escapeForEvent(recipients) + "\\\",cc:\\\""
						+ escapeForEvent(cc) + "\\\",subject:\\\""
						+ escapeForEvent(subject) + "\\\",body:\\\""
						+ escapeForEvent(body) + "\\\""
						+ "})");
			}
		}
		catch (Exception ex)
		{
			this.event.OnError("Failed to read message: " + describeError(ex));	

			if (this.receiveCallback != null)
			{
				this.event.OnEvent(this.receiveCallback + "(\\\"Failed to read message\\\")");
			}
		}
	}

	/**
	 * After escapeQuotedString, each backslash becomes three, to fit the \" quoting used around
	 * the callback values.
	 */
	private static String escapeForEvent(String text)
	{
		return ExtensionUtils.escapeQuotedString(text).replace("\\", "\\\\\\");
	}

	public final void setReceiveCallback(String handler)
	{
		this.receiveCallback = handler;
	}

	public final void setSmtpServer(String host, int port)
	{
		this.smtpHost = host;
		this.smtpPort = port;
	}

	public final void receiveAsync(String folder, int count, String filter)
	{
		new Thread(new MailReceiveTask(this, folder, count, filter)).start();
	}

	public final void sendAsync(String subject, String body, String sender, String recipients, String attachments)
	{
		new Thread(new MailSendTask(this, subject, body, sender, recipients, attachments)).start();
	}

	public final void setReadCallback(String handler)
	{
		this.readCallback = handler;
	}

	public final void setImapHost(String host, int port)
	{
		this.imapHost = host;
		this.imapPort = port;
	}

	/**
	 * Opens the folder read-only, takes the newest count messages, and reports each one whose
	 * lowercased subject contains the lowercased filter. A filter of "" or "undefined" matches
	 * every message, and a null filter throws and is reported as a receive failure.
	 */
	public final synchronized void receiveMessages(String folder, int count, String filter)
    {
		Store store = null;

		try
		{
			// ensure session
			if (this.session == null)
			{
				this.createSession();
			}

			Folder folderObj;

			filter = filter.toLowerCase();

			boolean noFilter = filter.equals("undefined") || filter.equals("");
			int totalMessages;

			store = this.session.getStore("imaps");
			store.connect(this.imapHost, this.imapPort, this.user, this.password);

			folderObj = store.getFolder(folder);
			folderObj.open(Folder.READ_ONLY);
			totalMessages = folderObj.getMessageCount();
			Log.d(TAG, "Message count: " + totalMessages);

			if ((totalMessages == 0) && (this.receiveCallback != null))
			{
				this.event.OnEvent(this.receiveCallback + "(\\\"Folder is empty\\\")");
			}
			else
			{
				Log.d(TAG, "Fetching messages...");
				int firstIndex;

				// Zero or less means all messages, up to the newest 100000.
				if (count <= 0) {
					count = 100000;
				}

				// calculate beginning from index
				firstIndex = totalMessages - (count - 1);

				if (firstIndex < 1) {
					firstIndex = 1;
				}

				int idx = 0;
				Message[] messages = folderObj.getMessages(firstIndex,
						totalMessages);

				int numMessages = messages.length;
				Message message;
				String body = "";
				String messageSubject;

				while (idx < numMessages)
				{
					message = messages[idx];
					messageSubject = "";
					body = "";

					if (message.getSubject() != null)
					{
						messageSubject = message.getSubject().toLowerCase();
					}

					// pass the subject to the debug handler
					this.event.OnDebug(messageSubject);

					// Only text/plain and multipart messages are reported; any other top-level
					// type is skipped even when its subject matches.
					if ((noFilter == true) || (messageSubject.indexOf(filter) >= 0))
					{
						// check for encapsulated type
						if (message.isMimeType("text/plain"))
						{
							// single
							Log.d(TAG, "Plain text message");
							body = (String)message.getContent();
							this.reportMessage(message, body);
						}
						else if (message.isMimeType("multipart/*"))
						{
							// multiple
							Log.d(TAG, "Multi part mesage");
							Multipart multipart = (Multipart)message.getContent();
							Log.d(TAG, multipart.getCount() + " parts");

							int i = 0;

							// For multipart/alternative, only the first part is examined: it
							// becomes the body if it is text/plain, and the loop breaks either
							// way. Other multiparts take the first text/plain or text/html part,
							// and if none matches the message is reported with an empty body.
							while (i < multipart.getCount())
							{
								BodyPart part = multipart.getBodyPart(i);

								// get the content type
								String contentString = part.getContentType().toLowerCase();
								Log.d(TAG, "Content type: " + contentString);

								ContentType contentType = new ContentType(contentString);
								String type = contentType.getBaseType();

								// alternative and mixed
								if (message.isMimeType("multipart/alternative"))
								{
									// just save text as we only want that
									if (type.equals("text/plain") == true)
									{
										body = part.getContent().toString();
									}

									break;
								}
								else if (type.equals("text/plain") == true || type.equals("text/html") == true)
								{
									body = part.getContent().toString();
									break;
								}

								i++;
							}

							// now we can report
							this.reportMessage(message, body);
						}
					}

					idx++;
				}

				if (this.receiveCallback != null)
				{
					// fire
					this.event.OnEvent(this.receiveCallback + "(\\\"Receive complete\\\")");
				}
			}
		}
		catch (Exception ex)
		{
			this.event.OnError("Failed to receive email: " + describeError(ex));

			if (this.receiveCallback != null)
			{
				this.event.OnEvent(this.receiveCallback + "(\\\"Failed to receive emails: " + escapeForEvent(describeError(ex)) + "\\\")");
			}
		}
		finally
		{
			// closing the store closes its open folder too
			try
			{
				if (store != null)
					store.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * Builds a multipart message with the plain-text body first and one part per attachment.
	 * Transport.send uses the message's session, and so this client's SMTP settings and
	 * credentials. The outcome goes to receiveCallback.
	 */
	public final synchronized void sendMessage(String subject, String body, String sender, String recipients, String attachments)
	{
		try
		{
			// ensure session
			if (this.session == null)
			{
				this.createSession();
			}

			// multipart
			MimeMultipart multiPart = new MimeMultipart();

			MimeMessage message = new MimeMessage(this.session);
			message.setFrom(new InternetAddress(sender));
			message.setSubject(subject);

			// check for multiple recipients
			if (recipients.indexOf(',') > 0)
			{
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
			}
			else
			{
				message.setRecipient(Message.RecipientType.TO,
					new InternetAddress(recipients));
			}

			// add main body
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(body);
			multiPart.addBodyPart(messageBodyPart);

			// does the message include attachments?
			if (attachments != null && !attachments.equals("") && !attachments.equals("undefined"))
			{
				// split them up
				String[] filePaths = attachments.split("\\|");

				for (int idx = 0; idx < filePaths.length; ++idx)
				{
					String filePath = filePaths[idx];
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					Log.d(TAG, "  Attaching: " + filePath);

					// attachment body part.
					MimeBodyPart bodyPart = new MimeBodyPart();
					FileDataSource dataSource = new FileDataSource(filePath);
					bodyPart.setDataHandler(new DataHandler(dataSource));
					bodyPart.setFileName(fileName);

					// add it
					multiPart.addBodyPart(bodyPart);
				}
			}

			// finally set the entire multipart as the end message
			// content and send it.
			message.setContent(multiPart);
			Transport.send(message);

			// callback
			if (this.receiveCallback != null)
			{
				// fire
				this.event.OnEvent(this.receiveCallback + "(\\\"Message sent\\\")");
			}
		}
		catch (Exception ex)
		{
			this.event.OnError("Failed to send email: " + describeError(ex));

			if (this.receiveCallback != null)
			{
				this.event.OnEvent(this.receiveCallback + "(\\\"Failed to send email: " + escapeForEvent(describeError(ex)) + "\\\")");
			}
		}
	}
}
