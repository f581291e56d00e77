/*
 * Builds and starts an embedded Jetty server on port 8088. It serves files from the app's folder
 * on the sdcard, redirects edit paths, and hosts the uploader and ide servlets. All of these are
 * wrapped in a BroadcastSocketHandler, which dispatch uses to push strings. start must run before
 * dispatch, because start creates the socket handler.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import org.eclipse.jetty.rewrite.handler.RedirectPatternRule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class JettyServer {
    private static String TAG = "Nxt";
    private BroadcastSocketHandler socketHandler;
    private HandlerList handlers;
    private Server server;
    
    JettyServer(Context context, int port) {
        this.handlers = new HandlerList();
        
        Log.d(TAG, "Creating Jetty server on port " + 8088);
        server = new Server(8088);
    }

    public final void start()
        throws Exception
    {
        StaticResourceHandler resourceHandler = new StaticResourceHandler(this);
        RewriteHandler rewriteHandler = new RewriteHandler();
        RedirectPatternRule editRule = new RedirectPatternRule();
        // Both /edit and anything under /edit/ redirect to /.edit.
        editRule.setPattern("/edit");
        editRule.setLocation("/.edit");
        rewriteHandler.addRule(editRule);
        RedirectPatternRule editPathRule = new RedirectPatternRule();
        editPathRule.setPattern("/edit/*");
        editPathRule.setLocation("/.edit");
        rewriteHandler.addRule(editPathRule);
        // The HandlerList tries handlers in the order they were added, so rewrites come before
        // static files and static files come before the servlets.
        handlers.addHandler(rewriteHandler);
        
        resourceHandler.setResourceBase("/sdcard/"+IOIOScript.appName);
        resourceHandler.setDirectoriesListed(true);
        // When a directory is requested, .redirect.html takes precedence over index.html.
        resourceHandler.setWelcomeFiles(new String[]{".redirect.html","index.html"});
        handlers.addHandler(resourceHandler);

        //The uploader and ide servlets
        ServletContextHandler servletContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
        servletContext.setContextPath("/");
        ServletHolder uploaderServlet = new ServletHolder(UploadServlet.class);
        ServletHolder ideServlet = new ServletHolder(IdeServlet.class);
        servletContext.addServlet(uploaderServlet, "/uploader");
        
        // Only the uploader servlet receives IsIDE=yes.
        uploaderServlet.setInitParameter("IsIDE","yes");
        servletContext.addServlet(ideServlet, "/ide");
        handlers.addHandler(servletContext);
        
        socketHandler = new BroadcastSocketHandler();
        // The socket handler is the outermost handler and delegates everything else to the list.
        server.setHandler(socketHandler);
        socketHandler.setHandler(this.handlers);
        Log.d(TAG,"Starting Jetty server...");
        server.start();
    }

    public final void dispatch(String s)	{
        this.socketHandler.broadcast(s, null);
    }
}
