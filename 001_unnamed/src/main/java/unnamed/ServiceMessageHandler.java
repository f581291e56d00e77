package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanrino.ioioscript.SampleExtensionService;

/**
 * Forwards every message to the script engine when one is attached.
 */
public final class ServiceMessageHandler extends Handler
{
	private SampleExtensionService service;
	
	public ServiceMessageHandler(SampleExtensionService service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		//Send the message to the execution engine (if one exists)
		if (service.engine != null) service.engine.handleMessage(msg);
		super.handleMessage(msg);
	}
}
