/*
 * Fires 300 ms after the Hello broadcast from checkApp: if no reply has set ready in the meantime,
 * or when unforced a different client is registered, it runs /assets/sw.js, launches appName as a
 * script activity, or, when message is set, only shows that message.
 */
package unnamed;

import java.util.TimerTask;

final class DelayedCheckTask extends TimerTask 
{
	DelayedCheckTask(SmartWatchService s, boolean force, String name, String msg) {
		service = s;
		forceCheck = force;
		appName = name;
		message = msg;
	}
	
    private SmartWatchService service;
    private boolean forceCheck;
    private String appName;
    private String message;
    
    public final void run() {
		if (!service.ready || (!forceCheck && !service.clientName.equals(appName))) {
			if (message == null)
				if (appName.equals("/assets/sw.js"))
					service.scriptEngine.runScript(appName);
				else
					service.launchNewActivity(service.context, appName);
			else
				service.showMessage(message);
		}
    }
}
