/*
 * Tests the script's mail object against local GreenMail servers over SMTPS and IMAPS. setUp
 * rearranges the JVM's TLS setup so that both ends can complete a handshake, then starts a page
 * and sends _Start. server() starts a server on a free port with the user ann. client() asks the
 * page for a mail object logged in as ann, points it at a host and port, and names OnStatus and
 * OnRead as its callbacks. Tests compare the script calls in page.sent, or the messages each
 * server received. tearDown stops each server and restores the saved default context and
 * Conscrypt.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * Every server a test starts is added here, so tearDown can stop all of them even when an
     * assertion fails.
     */
    private final List<GreenMail> servers = new ArrayList<>();
    /**
     * Saved so tearDown can restore it after the test swaps in the trusting context.
     */
    private SSLContext jvmDefault;
    /**
     * Saved so tearDown can put the provider back in first place.
     */
    private Provider conscrypt;
    private ScriptPage page;

    /**
     * GreenMail's TLS server asks for an anonymous cipher that Conscrypt (Robolectric's first provider) refuses, and the
     * JDK's TLS fails while Conscrypt serves its EC keys: the JDK's TLS serves both ends meanwhile, the client (using the
     * default context) trusting GreenMail's certificate.
     */
    @Before
    public void setUp() throws Exception {
        jvmDefault = SSLContext.getDefault();
        conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        // DummyTrustManager accepts any certificate; making this context the default lets the
        // client accept GreenMail's certificate.
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[] {new DummyTrustManager()}, null);
        SSLContext.setDefault(trusting);
        page = ScriptPage.start(AndroidScriptFree.class, null);
        // _Start must reach the page before any App call creates a mail object.
        page.send("_Start");
    }

    @After
    public void tearDown() {
        servers.forEach(GreenMail::stop);
        SSLContext.setDefault(jvmDefault);
        Security.insertProviderAt(conscrypt, 1);
    }

    private GreenMailUser server(String protocol) {
        // Port 0 with dynamicPort lets the system pick a free port, so tests read the real port
        // from getSmtps or getImaps.
        ServerSetup setup = new ServerSetup(0, "127.0.0.1", protocol).dynamicPort();
        setup.setServerStartupTimeout(10000);
        GreenMail mail = new GreenMail(setup);
        mail.start();
        servers.add(mail);
        // The password here is pw: a client built with any other password, such as bad, fails to
        // log in.
        return mail.setUser("ann@localhost", "ann", "pw");
    }

    /**
     * setter is setSmtpServer or setImapHost, depending on the protocol. The returned handle
     * prefixes the client's commands.
     */
    private String client(String password, String setter, int port) {
        String mail = page.send("App.getSensorReader\fann\f" + password);
        page.send(mail + "." + setter + "\f127.0.0.1\f" + port);
        page.send(mail + ".setReceiveCallback\fOnStatus");
        page.send(mail + ".setReadCallback\fOnRead");
        return mail;
    }

    @Test
    public void sendAsyncDeliversThroughEachClientsOwnSmtpServer() throws Exception {
        // Both attachments live in the app's files folder; b.txt is placed beside a.txt.
        File a = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt"), b = new File(a.getParent(), "b.txt");
        Files.write(a.toPath(), "first".getBytes());
        Files.write(b.toPath(), "second".getBytes());
        // Two servers, so that each client can be checked to send through its own port.
        server("smtps");
        server("smtps");
        for (GreenMail server : servers)
            page.send(client("pw", "setSmtpServer", server.getSmtps().getPort()) + ".sendAsync\fHi\fHello there\fann@localhost\fbob@localhost,cy@localhost\f" + a + "|" + b);
        // Returns once a Message sent status appears; the per-server waits below cover the rest.
        page.await("OnStatus(\\\"Message sent");

        for (GreenMail server : servers) {
            // Two recipients make two received messages on each server.
            assertTrue(server.waitForIncomingEmail(5000, 2));
            MimeMessage message = server.getReceivedMessages()[0];
            assertEquals(2, server.getReceivedMessages().length);
            assertEquals("ann@localhost", message.getHeader("From", null));
            assertEquals("[bob@localhost, cy@localhost]", Arrays.toString(message.getRecipients(Message.RecipientType.TO)));
            assertEquals("Hi", message.getSubject());
            MimeMultipart parts = (MimeMultipart) message.getContent();
            assertEquals("Hello there", parts.getBodyPart(0).getContent());
            // Part 0 is the body text and part 1 is a.txt, so the second attachment, b.txt, is
            // part 2.
            assertEquals("b.txt", parts.getBodyPart(2).getFileName());
            assertEquals("second", parts.getBodyPart(2).getContent());
        }
    }

    @Test
    public void mailWithoutAttachmentsIsSentWhetherTheFieldIsEmptyOrOmitted() throws Exception {
        server("smtps");
        String mail = client("pw", "setSmtpServer", servers.get(0).getSmtps().getPort());
        // A trailing empty field and the text undefined must both mean no attachments.
        page.send(mail + ".sendMessage\fHi\fBody\fann@localhost\fbob@localhost\f");
        page.send(mail + ".sendMessage\fHi\fBody\fann@localhost\fbob@localhost\fundefined");
        assertEquals("[_Run(\"OnStatus(\\\"Message sent\\\")\"), _Run(\"OnStatus(\\\"Message sent\\\")\")]", page.sent.toString());
        assertEquals(2, servers.get(0).getReceivedMessages().length);
    }

    @Test
    public void receiveAsyncReadsTheMessagesWhoseSubjectMatchesFromTheImapPortGiven() throws Exception {
        GreenMailUser ann = server("imaps");
        // Only the first message's subject contains the filter text NEWS, written in another case;
        // the result shows it is still matched.
        ann.deliver(GreenMailUtil.newMimeMessage("From: bob@localhost\r\nTo: ann@localhost\r\nCc: cy@localhost\r\nSubject: Weekly News\r\n\r\nAll quiet"));
        ann.deliver(GreenMailUtil.newMimeMessage("From: bob@localhost\r\nTo: ann@localhost\r\nSubject: Other\r\n\r\nSkip me"));
        // Fields are folder, count and subject filter; a count of 0 still reads the matching
        // message.
        page.send(client("pw", "setImapHost", servers.get(0).getImaps().getPort()) + ".receiveAsync\fINBOX\f0\fNEWS");
        page.await("Receive complete");
        // The reader skipped the Other message, and its callback gets from, to, cc, subject and
        // body as a script object literal.
        assertEquals("[_Run(\"OnRead({from:\\\"bob@localhost\\\",to:\\\"ann@localhost\\\",cc:\\\"cy@localhost\\\",subject:\\\"Weekly News\\\","
                + "body:\\\"All quiet\\\"})\"), _Run(\"OnStatus(\\\"Receive complete\\\")\")]", page.sent.toString());
    }

    @Test
    public void receiveTakesTheLastCountMessagesAndTheTextPartOfMultipartOnes() throws Exception {
        GreenMailUser ann = server("imaps");
        ann.deliver(GreenMailUtil.newMimeMessage("From: bob@localhost\r\nTo: ann@localhost\r\nSubject: One\r\n\r\nFirst"));
        ann.deliver(GreenMailUtil.newMimeMessage("From: bob@localhost\r\nTo: ann@localhost\r\nSubject: Two\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: application/octet-stream\r\n\r\nxyz\r\n--b\r\nContent-Type: text/plain\r\n\r\nText part\r\n--b--\r\n"));
        ann.deliver(GreenMailUtil.newMimeMessage("From: bob@localhost\r\nTo: ann@localhost\r\nSubject: Three\r\nContent-Type: multipart/alternative; boundary=a\r\n\r\n"
                + "--a\r\nContent-Type: text/html\r\n\r\n<p>Html</p>\r\n--a--\r\n"));
        int port = servers.get(0).getImaps().getPort();
        // A count of 2 takes the last two messages, Two and Three, and undefined sets no subject
        // filter, so One is left out.
        page.send(client("pw", "setImapHost", port) + ".receiveMessages\fINBOX\f2\fundefined");
        // In Two, the octet-stream part is skipped and the text/plain part becomes the body. Three
        // has only an HTML part, so its body is empty, and a missing Cc header gives an empty cc.
        assertEquals("[_Run(\"OnRead({from:\\\"bob@localhost\\\",to:\\\"ann@localhost\\\",cc:\\\"\\\",subject:\\\"Two\\\",body:\\\"Text part\\\"})\"), "
                + "_Run(\"OnRead({from:\\\"bob@localhost\\\",to:\\\"ann@localhost\\\",cc:\\\"\\\",subject:\\\"Three\\\",body:\\\"\\\"})\"), "
                + "_Run(\"OnStatus(\\\"Receive complete\\\")\")]", page.sent.toString());
        // The server names a connection's thread with ":port<-". Polling up to 100 times at 50 ms
        // (5 s) checks that the client logged out and did not just drop the connection.
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().contains(":" + port + "<-")); i++)
            Thread.sleep(50);  // the server's thread for a client's connection ends when the client logs out
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().contains(":" + port + "<-")));
    }

    @Test
    public void mailReportsAnEmptyFolderAndReducesAuthenticationFailuresToAFixedText() throws Exception {
        server("imaps");
        server("smtps");
        // An empty folder read with count 0 reports Folder is empty and calls OnRead for nothing.
        page.send(client("pw", "setImapHost", servers.get(0).getImaps().getPort()) + ".receiveMessages\fINBOX\f0\f");
        // A wrong password is reported as a fixed Authentication error text, whatever the server
        // answered.
        page.send(client("bad", "setSmtpServer", servers.get(1).getSmtps().getPort()) + ".sendMessage\fHi\fBody\fann@localhost\fbob@localhost\f");
        assertEquals("[_Run(\"OnStatus(\\\"Folder is empty\\\")\"), _Run(\"OnStatus(\\\"Failed to send email: Authentication error\\\")\")]", page.sent.toString());
    }
}
