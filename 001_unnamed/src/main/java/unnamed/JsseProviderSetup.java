package unnamed;

import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

/**
 * Fills a JsseProvider with the platform's TLS implementation: the SSLContext, KeyManagerFactory
 * and TrustManagerFactory entries of the provider that serves SSLContext.TLS.
 */
final class JsseProviderSetup implements PrivilegedAction<Void>
{
	private Provider provider;

	JsseProviderSetup(Provider provider)
	{
		this.provider = provider;
	}

	@Override
	public Void run()
	{
		for (Provider.Service service : Security.getProviders("SSLContext.TLS")[0].getServices())
		{
			if (service.getType().equals("SSLContext") || service.getType().endsWith("ManagerFactory"))
				provider.put(service.getType() + "." + service.getAlgorithm(), service.getClassName());
		}
		return null;
	}
}
