/*
 * Runnable that sendDelayed posts to the service handler, so a client message is sent later on
 * that handler's thread through sendToClients.
 */
package unnamed;

final class DelayedMessage implements Runnable 
{
	private SmartWatchService service;
	private int what;
	private String data;
	private int arg1;
	private int arg2;

	DelayedMessage(SmartWatchService service, int what, String data, int arg1, int arg2) {
		this.service = service;
		this.what = what;
		this.data = data;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}
	
	public void run() {
		service.sendToClients(what, data, arg1, arg2);
	}
}
