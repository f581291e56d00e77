package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

// Serves the static files of a script's web server (ScriptWebServer sets base, listing and welcome files)
final class ScriptResourceHandler extends ResourceHandler {
    ScriptResourceHandler(ScriptWebServer server) {
    }
}
