package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanrino.melravio.ScriptService;

/**
 * Handles the messages clients send to the script service: "register" records the client under its
 * messenger's hash code, any other command goes to the service script.
 */
public final class ClientHandler extends Handler
{
	private ScriptService service;

	public ClientHandler(ScriptService service)
	{
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Bundle data = msg.getData();
		String cmd = data.getString("cmd");
		Log.d("Nxt", "Service: Got command from client: " + cmd);
		// Every message must carry "cmd", or this line throws NullPointerException.
		if (cmd.equals("register"))
		{
			// Keyed by the messenger's hash code, so the same messenger registering again replaces
			// its entry. The latest register also sets the script path and options.
			service.clients.put(msg.replyTo.hashCode(), new ClientInfo(msg.replyTo));
			service.scriptPath = data.getString("file");
			service.scriptOptions = data.getString("options");
		}
		else service.dispatchToScript(msg);
	}
}
