/*
 * Wraps an embedded Jetty server that serves static files from a folder, optional redirects, an
 * upload servlet and callback servlets, all behind a broadcast socket handler. The constructor
 * creates the server and a session-enabled servlet context at "/". Setters collect the resource
 * base, folder, redirects and script id. start() then assembles the handler chain and starts the
 * server. getOutput and addFunction use socketHandler, so they need start() to have run first.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import java.util.HashMap;
import java.util.Set;

import org.eclipse.jetty.rewrite.handler.RedirectPatternRule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Embedded Jetty server configured before start(); redirects and resource settings
 * added after start() are not picked up by the handler chain.
 */
public final class ScriptWebServer implements IBase {

    private BroadcastSocketHandler socketHandler;
    /**
     * Static, so every instance shares one name; volatile makes a write from one thread visible to
     * the others.
     */
    public static volatile String scriptName;
    private ServletContextHandler context;
    private static String logTag = "Nxt";

    public ScriptWebServer(IEvent parent, int port, String options) {
        // Lowercased once here so the substring checks in start() match any case; for example,
        // "ListDir" still turns on directory listing.
        this.options = options.toLowerCase();
        Log.d(logTag, "Creating Jetty server on port " + port);
        server = new Server(port);

        context = new ServletContextHandler(
                ServletContextHandler.SESSIONS);
        context.setContextPath("/");
    }

    public static void setScriptName(String name) {
        scriptName = name;
    }

    @Override
    public final void SetId(String id) {
    }

    public final void start() throws Exception {
        // Each redirect becomes a RedirectPatternRule, added in the HashMap's iteration order,
        // which is unspecified.
        if (!redirects.isEmpty()) {
            RewriteHandler rewrites = new RewriteHandler();
            for (String key : (Set<String>) redirects.keySet()) {
                String value = (String) redirects.get(key);
                RedirectPatternRule rule = new RedirectPatternRule();
                rule.setPattern(key);
                rule.setLocation(value);
                rewrites.addRule(rule);
            }
            // Added ahead of the other handlers, so a matching redirect is answered before static
            // files or servlets are tried.
            handlers.addHandler(rewrites);
        }
        ScriptResourceHandler resource = new ScriptResourceHandler(this);
        // Without a call to setResourceBase, files are served from "/sdcard/" followed by
        // IOIOScript.appName.
        if (resourceBase != null)
            resource.setResourceBase(resourceBase);
        else
            resource.setResourceBase("/sdcard/" + IOIOScript.appName);
        if (options.indexOf("listdir") >= 0)
            resource.setDirectoriesListed(true);
        // Options are matched as substrings: "nowelcome" switches the welcome file to
        // "__index__.html", and any other options keep "index.html".
        if (options.indexOf("nowelcome") >= 0)
            resource.setWelcomeFiles(new String[]{"__index__.html"});
        else
            resource.setWelcomeFiles(new String[]{"index.html"});
        // HandlerList tries its handlers in the order they were added until one handles the
        // request, so a static file shadows a servlet mapped to the same path.
        handlers.addHandler(resource);
        // The upload servlet and the callbacks go into the shared context, after the static files.
        handlers.addHandler(context);
        if (options.indexOf("upload") >= 0) {
            ServletHolder uploadServlet = new ServletHolder(UploadServlet.class);
            uploadServlet.setInitParameter("IsIDE", "no");
            // The folder is read at this point, so setFolder must be called before start() to
            // reach the upload servlet.
            uploadServlet.setInitParameter("Folder", folder);
            context.addServlet(uploadServlet, "/upload");
        }
        socketHandler = new BroadcastSocketHandler();
        // socketHandler becomes the server's only handler and wraps the list, so every request
        // passes through it first.
        server.setHandler(socketHandler);
        socketHandler.setHandler(handlers);
        socketHandler.setMode(options);
        // Copies the id set so far; setScriptId keeps the handler up to date if it is called after
        // start().
        socketHandler.jsCallback = scriptId;
        Log.d(logTag, "Starting Jetty server...");
        server.start();
    }

    private Server server;
    private HandlerList handlers = new HandlerList();
    private String resourceBase = null;
    private String folder = null;
    private HashMap redirects = new HashMap();
    private String scriptId = null;

    public final void setResourceBase(String base) {
        resourceBase = base;
    }

    public final void addRedirect(String from, String to) {
        redirects.put(from, to);
    }

    /**
     * Throws NullPointerException if called before start(), since socketHandler is created there.
     */
    public final String getOutput() {
        return socketHandler.clientsJson();
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final void addCallback(String path, String callback) {
        // Each call maps a new CallbackServlet at the given path, with the callback string as its
        // "callback" init parameter.
        ServletHolder callbackServlet = new ServletHolder(CallbackServlet.class);
        callbackServlet.setInitParameter("callback", callback);
        context.addServlet(callbackServlet, path);
    }

    private String options;

    public final void addFunction(String text, String address) {
        // Delegates to the socket handler, which exists only once start() has run.
        socketHandler.broadcast(text, address);
    }

    public final void setScriptId(String script) {
        scriptId = script;
        // The null check lets this be called before start(); in that case start() applies the
        // stored id when it creates the handler.
        if (socketHandler != null)
            socketHandler.jsCallback = scriptId;
    }
}
