package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.lanrino.ioioscript.NotifyClickAct;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
    private final File files = page.activity.getFilesDir();

    {
        page.send("_Start");
    }

    private static ServerSocket peer() throws Exception {
        return new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = peer()) {
            return socket.getLocalPort();
        }
    }

    private static byte[] read(Socket socket, int n) throws Exception {
        byte[] buf = new byte[n];
        new DataInputStream(socket.getInputStream()).readFully(buf);
        return buf;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String body(HttpURLConnection connection) throws Exception {
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    private static String atob(String text) {
        return "atob(\\\"" + Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\\\")";
    }

    /** Connects the client through connectAsync to the server and returns the peer's side of the link. */
    private Socket connected(ServerSocket server, String net) throws Exception {
        page.send(net + ".setConnectCallback\fOnConnect");
        page.send(net + ".connectAsync\f127.0.0.1\f" + server.getLocalPort());
        Socket peer = server.accept();
        page.await("OnConnect(true)");
        page.sent.clear();
        return peer;
    }

    @Test
    public void tcpClientConnectsSendsFramedTextAndBytesAndAutoReceivesMessages() throws Exception {
        String net = page.send("App.getMapView\fTCP");
        page.send(net + ".setConnectCallback\fOnConnect");
        assertEquals("true", page.send(net + ".connectAsync\f127.0.0.1\f" + freePort()));
        page.await("OnConnect(false)");
        try (ServerSocket server = peer()) {
            Socket peer = connected(server, net);
            assertEquals("true", page.send(net + ".isConnected"));

            page.send(net + ".sendData\fhé\fUTF-8");
            assertArrayEquals(new byte[] {3, 0, 0, 0, 'h', (byte) 0xC3, (byte) 0xA9}, read(peer, 7));
            page.send(net + ".sendBytes\f1,FF\fhex");
            assertArrayEquals(new byte[] {1, (byte) 0xFF}, read(peer, 2));

            page.send(net + ".setDataCallback\fOnData");
            page.send(net + ".autoReceiveText\f127.0.0.1\f" + server.getLocalPort() + "\fUTF-8");
            peer.getOutputStream().write(new byte[] {4, 0, 0, 0, 'a', '%', '4', '1'});
            assertEquals("_Run(\"OnData(unescape(\\\"a%u002541\\\"))\")", page.await("OnData("));

            page.send(net + ".disconnect");
            assertThrows(SocketException.class, peer.getInputStream()::read);
            assertEquals("false", page.send(net + ".isConnected"));
        }
    }

    @Test
    public void rawTcpClientSendsUnframedAndReadsWhatArrivesAsTextOrBytes() throws Exception {
        String net = page.send("App.getMapView\fTCP,Raw");
        try (ServerSocket server = peer()) {
            Socket peer = connected(server, net);
            page.send(net + ".sendData\fhi\f");
            assertArrayEquals("hi".getBytes(), read(peer, 2));

            OutputStream out = peer.getOutputStream();
            out.write("olé".getBytes(StandardCharsets.UTF_8));
            assertEquals("olé", page.send(net + ".receiveAvailableText\fUTF-8"));
            out.write(new byte[] {1, (byte) 0xFF});
            assertEquals("\"1,FF\"", page.send(net + ".receiveBytes\fHexString"));
            out.write(new byte[] {10, (byte) 0x80});
            assertEquals("[0xa,0x80]", page.send(net + ".receiveBytes\fbytes"));

            page.send(net + ".setDataCallback\fOnData");
            page.send(net + ".autoReceiveText\f127.0.0.1\f" + server.getLocalPort() + "\fUTF-8");
            out.write("hey".getBytes());
            page.await("OnData(" + atob("hey") + ")");
            out.write("ébène".getBytes(StandardCharsets.UTF_8));
            page.await("OnData(" + atob("ébène") + ")");
            page.send(net + ".disconnect");
        }
    }

    @Test
    public void udpClientSendsDatagramsToAPeerAndReceivesItsDatagramsWaitingOrInTheBackground() throws Exception {
        String udp = page.send("App.getMapView\fUDP");
        int port = freePort();
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            assertEquals("", page.send(udp + ".receiveDatagram\fUTF-8\f" + port + "\f1"));
            page.send(udp + ".sendDatagram\fhé\fUTF-8\f127.0.0.1\f" + peer.getLocalPort() + "\f");
            page.send(udp + ".sendDatagram\f4F,4B\f\f127.0.0.1\f" + peer.getLocalPort() + "\fhex");
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            peer.setSoTimeout(5000);
            peer.receive(packet);
            assertEquals("hé", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            assertEquals(port, packet.getPort());
            peer.receive(packet);
            assertEquals("OK", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            try (DatagramSocket other = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                page.send(udp + ".sendDatagram\fto you\fUTF-8\f127.0.0.1\f" + other.getLocalPort() + "\f");
                other.setSoTimeout(5000);
                other.receive(packet);
                assertEquals("to you", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
            String busy = page.send("App.getMapView\fUDP");
            assertEquals("", page.send(busy + ".receiveDatagram\fUTF-8\f" + peer.getLocalPort() + "\f1"));
            assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(busy + ".receiveDatagram")));

            byte[] data = "olé".getBytes(StandardCharsets.UTF_8);
            InetSocketAddress app = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
            peer.send(new DatagramPacket(data, data.length, app));
            assertEquals("olé", page.send(udp + ".receiveDatagram\fUTF-8\f" + port + "\f5000"));
            page.send(udp + ".setDataCallback\fOnData");
            page.send(udp + ".autoReceiveDatagram\fUTF-8\f" + port);
            peer.send(new DatagramPacket(data, data.length, app));
            page.await("OnData(" + atob("olé") + ")");
            page.send(udp + ".disconnect");
            // the JVM lets go of a socket closed under a waiting receive once that receive has ended
            for (int i = 0; i < 250 && ShadowLog.getLogs().stream().noneMatch(log -> log.throwable != null && "Socket closed".equals(log.throwable.getMessage())); i++)
                Thread.sleep(20);
            String again = page.send("App.getMapView\fUDP");
            assertEquals("", page.send(again + ".receiveDatagram\fUTF-8\f" + port + "\f1"));
            peer.send(new DatagramPacket(data, data.length, app));
            assertEquals("olé", page.send(again + ".receiveDatagram\fUTF-8\f" + port + "\f5000"));
            page.send(again + ".disconnect");
        }
    }

    private Notification download(String net, File file) {
        page.send(net + ".setFileCallback\fOnFile");
        page.send(net + ".startDownload\f" + file);
        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.layout.download, shown.contentView.getLayoutId());
        return shown;
    }

    @Test
    public void fileReceivedOverTheSocketIsWrittenAndReportedWithItsSizeUnderANotification() throws Exception {
        File file = new File(files, "song.mp3");
        String net = page.send("App.getMapView\fTCP");
        try (ServerSocket server = peer()) {
            Socket peer = connected(server, net);
            peer.getOutputStream().write(new byte[] {2, 0, 0, 0, 'h', 'i'});
            assertEquals("2", page.send(net + ".receiveFile\f" + file + "\ftrue"));
            assertEquals("hi", text(file));
            download(net, file);
            peer.getOutputStream().write(new byte[] {5, 0, 0, 0, 'm', 'u', 's', 'i', 'c'});
            page.await("OnFile(5)");
            assertEquals("music", text(file));
            assertThrows(SocketException.class, peer.getInputStream()::read);
            Socket big = connected(server, net);  // a file over 21 MB, whose percentages overflow an int
            page.send(net + ".startDownload\f" + file);
            big.getOutputStream().write(new byte[] {0, 0, 0x50, 1});
            big.getOutputStream().write(new byte[0x1500000]);
            page.await("OnFile(" + 0x1500000 + ")");
            NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification shown : shadowOf(manager).getAllNotifications())
                assertEquals(Intent.ACTION_VIEW, shadowOf(shown.contentIntent).getSavedIntent().getAction());
        }
    }

    @Test
    public void cancelInTheNotificationsDialogStopsTheFileAndReportsMinusOne() throws Exception {
        File file = new File(files, "song.mp3");
        String net = page.send("App.getMapView\fTCP");
        try (ServerSocket server = peer()) {
            Socket peer = connected(server, net);
            Notification shown = download(net, file);
            new Thread(() -> {  // a slow file of 256 bytes, so the client's 10 s read timeout never ends it
                try {
                    peer.getOutputStream().write(new byte[] {0, 1, 0, 0});
                    for (;; Thread.sleep(200))
                        peer.getOutputStream().write('m');
                } catch (Exception closed) {
                }
            }).start();
            NotifyClickAct dialog = Robolectric.buildActivity(NotifyClickAct.class,
                    shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
            dialog.findViewById(R.id.button_yes).performClick();
            page.await("OnFile(-1)");
            assertFalse(file.exists() || new File(file + "_tmp").exists());
            assertThrows(SocketException.class, peer.getInputStream()::read);
        }
    }

    private static HttpServer http() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Key") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    @Test
    public void downloaderFetchesEachUrlIntoTheFolderWithProgressAndFinishes() throws Exception {
        HttpServer http = http();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            String loader = page.send("App.getDataObject\f");
            page.send(loader + ".setTitle\fOnDone");
            assertEquals("false", page.send(loader + ".isFinished"));
            page.send(loader + ".startDownload\f" + base + "/a.txt, " + base + "/b/c.txt\f" + files);
            page.await("OnDone()");
            assertEquals("true", page.send(loader + ".isFinished"));
            assertEquals("GET /a.txt null ", text(new File(files, "a.txt")));
            assertEquals("GET /b/c.txt null ", text(new File(files, "c.txt")));
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(100, dialog.getProgress());
            assertFalse(dialog.isShowing());
            page.send(loader + ".setMessage\fOnFail");
            page.send(loader + ".startDownload\fhttp://127.0.0.1:" + freePort() + "/d.txt\f" + files);
            page.await("OnFail()");
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void cancellingTheDownloadDialogEmptiesTheFileAndLeavesTheDownloadUnfinished() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("half".getBytes());
            exchange.getResponseBody().flush();
            try {
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.getResponseBody().write("rest".getBytes());
            exchange.close();
        });
        http.start();
        try {
            String loader = page.send("App.getDataObject\f");
            page.send(loader + ".setTitle\fOnDone");
            page.send(loader + ".startDownload\fhttp://127.0.0.1:" + http.getAddress().getPort() + "/big.bin\f" + files);
            for (int i = 0; i < 500 && !page.send(loader + ".getProgress").equals("0.5"); i++)
                Thread.sleep(20);
            ShadowDialog.getLatestDialog().cancel();
            page.idle();
            cancelled.countDown();
            File file = new File(files, "big.bin");
            for (int i = 0; i < 500 && file.length() > 0; i++)
                Thread.sleep(20);
            page.idle();
            assertEquals(0, file.length());
            assertEquals("false", page.send(loader + ".isFinished"));
            assertFalse(page.sent.toString(), page.sent.toString().contains("OnDone"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void httpRequestSendsParamsAndHeadersAndCallsBackWithTheBodyOrTheError() throws Exception {
        HttpServer http = http();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            page.send("App.httpRequest\fGET\f" + base + "\f/echo\fa=1|b=2\fOnReply\fX-Key=k");
            page.await("OnReply(false," + atob("GET /echo?a=1&b=2 k ") + ")");
            page.send("App.httpRequest\fPOST\f" + base + "\f/form\fa=1\fOnReply\f");
            page.await("OnReply(false," + atob("POST /form null a=1") + ")");
            page.send("App.httpRequest\fGET\fhttp://127.0.0.1:" + freePort() + "\f/x\f\fOnReply\f");
            page.await("OnReply(true,");
            page.sent.clear();
            page.send("App.httpRequest\fHEAD\f" + base + "\f/h\f\fOnReply\f");
            page.await("OnReply(false," + atob("") + ")");
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void scriptWebServerServesFilesRedirectsScriptRepliesAndUploads() throws Exception {
        File site = new File(files, "site"), uploads = new File(files, "up");
        site.mkdirs();
        Files.write(new File(site, "index.html").toPath(), "<p>hi</p>".getBytes());
        int port = freePort();
        String base = "http://127.0.0.1:" + port;
        String server = page.send("App.getCallback\f" + port + "\fUpload");
        page.send(server + ".setResourceBase\f" + site);
        page.send(server + ".setFolder\f" + uploads);
        page.send(server + ".addRedirect\f/old\f/index.html");
        page.send(server + ".start");
        page.send(server + ".addCallback\f/ask\fOnAsk");

        assertEquals("<p>hi</p>", body((HttpURLConnection) new URL(base + "/").openConnection()));
        HttpURLConnection old = (HttpURLConnection) new URL(base + "/old").openConnection();
        old.setInstanceFollowRedirects(false);
        assertEquals(302, old.getResponseCode());
        assertTrue(old.getHeaderField("Location"), old.getHeaderField("Location").endsWith("/index.html"));

        CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
            try {
                return body((HttpURLConnection) new URL(base + "/ask?q=a%22b").openConnection());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("_Run(\"OnAsk({\\\"q\\\":\\\"a\\\\u0022b\\\"},{remoteAddress:\\\"127.0.0.1\\\"})\")",
                page.await("OnAsk("));
        page.send(server + ".setScriptName\f{\"answer\":42}");
        assertEquals("{\"answer\":42}", reply.get(10, TimeUnit.SECONDS));

        HttpURLConnection upload = (HttpURLConnection) new URL(base + "/upload").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        upload.getOutputStream().write(("--XX\r\nContent-Disposition: form-data; name=\".\"; filename=\"note.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nuploaded\r\n--XX--\r\n").getBytes());
        assertEquals("{\"status\":\"ok\"}", body(upload));
        assertEquals("uploaded", text(new File(uploads, "note.txt")));
    }

    @Test
    public void webSocketClientsReachTheScriptAndGetItsBroadcasts() throws Exception {
        int port = freePort();
        String server = page.send("App.getCallback\f" + port + "\f");
        page.send(server + ".setResourceBase\f" + files);
        page.send(server + ".setScriptId\fOnMessage");
        page.send(server + ".start");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                URI.create("ws://127.0.0.1:" + port + "/"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        received.add(data.toString());
                        return WebSocket.Listener.super.onText(ws, data, last);
                    }
                }).get(10, TimeUnit.SECONDS);
        socket.sendText("hi there", true);
        page.await("OnMessage(\\\"hi there\\\",\\\"127.0.0.1\\\")");
        assertEquals("[\"127.0.0.1\"]", page.send(server + ".getOutput"));
        page.send(server + ".addFunction\fnews\f");
        assertEquals("news", received.poll(10, TimeUnit.SECONDS));
        page.send(server + ".addFunction\fnot yours\fanother.host");
        page.send(server + ".addFunction\fyours\f127.0.0.1");
        assertEquals("yours", received.poll(10, TimeUnit.SECONDS));
    }
}
