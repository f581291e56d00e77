package com.lanrino.ioioscript;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;

/**
 * Hosts a plug-in: loads its class by name, creates it and calls its Init(Context, host). Scripts reach
 * the plug-in's CreateObject(Bundle) and CallPlugin(Bundle[, obj]) through this host, with the arguments
 * as a JSON array that becomes the Bundle's "p1".."pN" (numbers as floats, strings as strings); the
 * plug-in's callbacks come back through CallScript(Bundle) as script calls.
 */
public class PluginIF
{
	public Class m_classToLoad;
	public Object m_plugin;
	private IEvent m_script;

	// Whether the app is premium (a built app) or not only tells where a plug-in is installed; every
	// plug-in ships in this build, so both load the class from the app. The name is the caller's.
	public PluginIF(Context context, IEvent script, String className, boolean isPremium, String name)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		m_script = script;
		m_classToLoad = Class.forName(className);
		m_plugin = m_classToLoad.newInstance();
		// The plug-in needs a public no-argument constructor and a public Init(Context, Object).
		// The host arrives as that Object.
		m_classToLoad.getMethod("Init", Context.class, Object.class).invoke(m_plugin, context, this);
	}

	// The plug-in's callback: "cmd" names the script function, "p1".."pN" are its arguments
	public void CallScript(Bundle params)
	{
		String args = "";
		// The loop stops at the first missing pN, so any later parameters are dropped.
		for (int i = 1; params.containsKey("p" + i); i++) {
			Object p = params.get("p" + i);
			// Strings are wrapped in backslash-escaped quotes. For example, p1 "hi" and p2 2.0f
			// give cmd(\"hi\",2.0).
			args += (i > 1 ? "," : "") + (p instanceof String ? "\\\"" + p + "\\\"" : p);
		}
		m_script.OnEvent(params.getString("cmd") + "(" + args + ")");
	}

	public Object CreateObject(String type, String args) throws Exception
	{
		Bundle params = toBundle(args);
		params.putString("type", type);
		// Lookup happens on every call. An exception thrown by the plug-in comes back wrapped in
		// InvocationTargetException.
		return m_classToLoad.getMethod("CreateObject", Bundle.class).invoke(m_plugin, params);
	}

	public String CallPlugin(String cmd, String args) throws Exception
	{
		Bundle params = toBundle(args);
		params.putString("cmd", cmd);
		return (String) m_classToLoad.getMethod("CallPlugin", Bundle.class).invoke(m_plugin, params);
	}

	public String CallPlugin(String cmd, Object obj, String args) throws Exception
	{
		Bundle params = toBundle(args);
		params.putString("cmd", cmd);
		return (String) m_classToLoad.getMethod("CallPlugin", Bundle.class, Object.class).invoke(m_plugin, params, obj);
	}

	// Strings and numbers become "p1".."pN", as ServiceClient.sendParams builds them; other types are skipped
	private static Bundle toBundle(String args) throws Exception
	{
		Bundle params = new Bundle();
		// args must be JSON array text, or JSONException is thrown.
		JSONArray values = new JSONArray(args);
		for (int i = 0; i < values.length(); i++) {
			Object v = values.get(i);
			// A skipped value leaves its pN absent, and later values keep their own index. For
			// example, ["a",true,3] gives p1 "a" and p3 3.0f.
			if (v instanceof String)
				params.putString("p" + (i + 1), (String) v);
			else if (v instanceof Number)
				params.putFloat("p" + (i + 1), ((Number) v).floatValue());
		}
		return params;
	}
}
