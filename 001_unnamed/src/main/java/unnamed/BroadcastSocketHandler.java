package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * Wraps a server's handlers: WebSocket requests become connected clients, all other requests go on to
 * the wrapped handlers. Text from a client goes to the script function named by jsCallback.
 */
public class BroadcastSocketHandler extends WebSocketHandler implements WebSocketCreator {
    /**
     * Read on the socket threads while it may be set from another thread. While it is null,
     * incoming text is dropped.
     */
    public volatile String jsCallback;
    /**
     * Copy-on-write, so broadcast and clientsJson can iterate while clients connect and close on
     * other threads.
     */
    private final List<Session> clients = new CopyOnWriteArrayList<Session>();

    @Override
    public void configure(WebSocketServletFactory factory) {
        // Every upgrade request gets its socket from createWebSocket below.
        factory.setCreator(this);
    }

    @Override
    public Object createWebSocket(ServletUpgradeRequest req, ServletUpgradeResponse resp) {
        return new WebSocketAdapter() {
            @Override
            public void onWebSocketConnect(Session session) {
                super.onWebSocketConnect(session);
                clients.add(session);
            }

            @Override
            public void onWebSocketClose(int statusCode, String reason) {
                // The session is read before super.onWebSocketClose, which clears it.
                clients.remove(getSession());
                super.onWebSocketClose(statusCode, reason);
            }

            @Override
            public void onWebSocketText(String message) {
                // The message is escaped and wrapped in escaped quotes so it arrives as a string
                // argument of the script call; the sender's IP is the second argument.
                if (jsCallback != null)
                    ScriptBridge.instance.fireServiceEvent(jsCallback + "(\\\"" + CallbackServlet.escapeJs(message)
                            + "\\\",\\\"" + address(getSession()) + "\\\")", true);
            }
        };
    }

    private static String address(Session session) {
        // Host address only, without the port, so several sockets from one host share one address.
        return session.getRemoteAddress().getAddress().getHostAddress();
    }

    /**
     * Sends the text to every connected client (no address given), or only to the clients at the given address.
     */
    public void broadcast(String text, String address) {
        // A null or empty address sends to all. Sends are asynchronous and their results are not
        // awaited.
        for (Session client : clients)
            if (address == null || address.length() == 0 || address.equals(address(client)))
                client.getRemote().sendStringByFuture(text);
    }

    // The addresses of the connected clients, as a JSON array
    public String clientsJson() {
        StringBuilder json = new StringBuilder("[");
        // json is longer than "[" only once an entry is in, so commas fall between entries: two
        // clients give ["a","b"].
        for (Session client : clients)
            json.append(json.length() > 1 ? "," : "").append('"').append(address(client)).append('"');
        return json.append(']').toString();
    }

    // The server's options: none of them concerns the socket side
    public void setMode(String options) {
    }
}
