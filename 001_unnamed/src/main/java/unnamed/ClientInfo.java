package unnamed;

import android.os.Messenger;

/**
 * A client registered with the script service: the messenger its messages are sent to.
 */
public final class ClientInfo
{
	/**
	 * The messenger that replies to this client are sent to.
	 */
	public Messenger messenger;

	public ClientInfo(Messenger messenger)
	{
		this.messenger = messenger;
	}
}
