package unnamed;

final class DelayedMessage implements Runnable 
{
	private SmartWatchService service;
	private int what;
	private String data;
	private int arg1;
	private int arg2;

	DelayedMessage(SmartWatchService s, int msgType, String p1, int p2, int p3) {
		service = s;
		what = msgType;
		data = p1;
		arg1 = p2;
		arg2 = p3;
	}
	
	public void run() {
		service.sendToClients(what, data, arg1, arg2);
	}
}
