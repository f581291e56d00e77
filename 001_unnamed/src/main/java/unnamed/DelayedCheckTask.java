package unnamed;

import java.util.TimerTask;

final class DelayedCheckTask extends TimerTask 
{
	DelayedCheckTask(SmartWatchService s, boolean bLaunch, String name, String msg) {
		service = s;
		forceCheck = bLaunch;
		appName = name;
		script = msg;
	}
	
    private SmartWatchService service;
    private boolean forceCheck;
    private String appName;
    private String script;
    
    public final void run() {
		if (!service.ready || (!forceCheck && !service.clientName.equals(appName))) {
			if (script == null)
				if (appName.equals("/assets/sw.js"))
					service.scriptEngine.runScript(appName);
				else
					service.launchNewActivity(service.context, appName);
			else
				service.showMessage(script);
		}
    }
}
