/*
 * Fallback path for FireEventTask: loads the task's event name into the WebView between the run
 * prefix and run suffix.
 */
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
		this.task.script.m_webView.loadUrl(this.task.script.m_runPrefix + this.task.eventName + this.task.script.m_runSuffix);
	}
}
