/*
 * Security Provider named HarmonyJSSE, version 1.0, whose constructor hands itself to
 * JsseProviderSetup and runs that action through AccessController.doPrivileged.
 */
package unnamed;

import java.security.AccessController;
import java.security.Provider;

// ============================================================================

public final class JsseProvider extends Provider
{
	//-------------------------------------------------------------------------

    public JsseProvider()
    {
        super( "HarmonyJSSE", 1.0,  "Harmony JSSE Provider" );
        AccessController.doPrivileged( new JsseProviderSetup( this ) );
    }
}

//============================================================================
