package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

// Serves the IDE's static files from the app's folder (JettyServer sets base, listing and welcome files)
final class StaticResourceHandler extends ResourceHandler {
    StaticResourceHandler(JettyServer server) {
    }
}
