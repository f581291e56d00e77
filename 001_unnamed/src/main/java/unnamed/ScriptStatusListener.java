/*
 * Reacts to license-check callbacks by logging each one and, on an error or an unload, showing
 * dialog 0 on the host activity; for an error it first sets the dialog's text to the error code.
 */
package unnamed;

import android.util.Log;

public final class ScriptStatusListener implements com.lanrino.ioioscript.LicenseCheckListener {	 	
	private AppConfig host;
	
	public ScriptStatusListener(AppConfig host) {
		this.host=host;
	}
	
	@Override
	public void Error(LicenseErrorCode errorCode) {
		Log.d(AppConfig.tag, "Error()");
				
		String errorMessage = String.format("Error: %1$s", errorCode);
		this.host.m_activity.setDialogText(errorMessage, "Error");
		this.host.m_activity.showDialog(0);
	}
	
	@Override
	public void Load() {
		Log.d(AppConfig.tag, "Load()");
	}
	
	@Override
	public void Unload() {
		Log.d(AppConfig.tag, "Unload()");
		this.host.m_activity.showDialog(0);
	}
}
