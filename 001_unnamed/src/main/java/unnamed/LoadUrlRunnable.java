package unnamed;

final class LoadUrlRunnable implements Runnable
{
	private FireEventTask task;

	LoadUrlRunnable(FireEventTask task)
	{
		this.task = task;
	}

	@Override
	public final void run()
	{
		this.task.script.webView.loadUrl(this.task.script.runPrefixJs + this.task.eventName + this.task.script.runSuffix);
	}
}
