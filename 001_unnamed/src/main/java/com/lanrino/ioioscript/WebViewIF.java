/*
 * The constructor enables JavaScript and installs the chrome client, a WebViewClient and a
 * long-click listener, each built with this view. It then lays the view out from the lower-cased
 * options. loadPage and execute post their work to the view's message queue, so calls from other
 * threads run on the UI thread in call order.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.webkit.WebView;

import unnamed.IgnoreErrorWebViewClient;
import unnamed.JsEvalTask;
import unnamed.WebViewLoadUrlTask;
import unnamed.LongClickBlocker;
import unnamed.ScriptWebChromeClient;

/**
 * A web page inside the app's layout: its chrome events go to the app's own chrome client, and
 * its load progress goes to the script's progress handler.
 */
public class WebViewIF extends WebView implements IBase
{
	public IOIOScript script;
	public String id;
	private String options;
	private ScriptWebChromeClient chromeClient;

	public WebViewIF(Context context, String options, int flags)
	{
		super(context);

		// The context must be the IOIOScript activity, or this cast throws; options must not be
		// null either.
		script = (IOIOScript) context;
		this.options = options.toLowerCase();

		getSettings().setJavaScriptEnabled(true);
		chromeClient = new ScriptWebChromeClient(this);
		chromeClient.owner = this;
		setWebChromeClient(chromeClient);
		setWebViewClient(new IgnoreErrorWebViewClient(this));
		setOnLongClickListener(new LongClickBlocker(this));

		IOIOScript.setLinearLayout(this, this.options);
	}

	@Override
	public void SetId(String id)
	{
		this.id = id;
	}

	public static String getOptions(WebViewIF instance)
	{
		return instance.options;
	}

	public final void setProgressHandler(String callback)
	{
		chromeClient.progressCallback = callback;
	}

	public final void loadPage(String url)
	{
		post(new WebViewLoadUrlTask(this, this, url));
	}

	public final void execute(String js)
	{
		post(new JsEvalTask(this, this, js));
	}
}
