package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

// Serves the static files of a script's web server (JettyServer2 sets base, listing and welcome files)
final class ScriptResourceHandler extends ResourceHandler {
    ScriptResourceHandler(JettyServer2 server) {
    }
}
