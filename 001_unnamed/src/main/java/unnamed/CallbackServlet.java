/*
 * Turns each GET or POST into a call of the script function named by the callback init parameter.
 * The call carries the request parameters and the client address as two object literals. The
 * response is the reply the script stores in the static ScriptWebServer.scriptName, or a timeout
 * status after 3 seconds. The static synchronized wait lets only one request wait at a time, so
 * one request cannot read another's reply.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallbackServlet extends HttpServlet {
	// Fires the script callback, waits up to 3 seconds for the script to set a reply and returns it (null if none).
	private static synchronized String dispatchAndWait(String function) {
		// Clearing the field first means a reply left over from an earlier request is never
		// returned for this one.
		ScriptWebServer.scriptName = null;
		ScriptBridge.instance.fireServiceEvent(function, true);
		long startTime = System.currentTimeMillis();
		try {
			// Polls every millisecond; an interrupt ends the wait early and returns whatever is
			// set at that moment.
			while (ScriptWebServer.scriptName == null
					&& System.currentTimeMillis() - startTime < 3000) {
				Thread.sleep(1);
			}
		} catch (Exception e) {

		}
		return ScriptWebServer.scriptName;
	}


	// Writes a value for use inside the nested string literals of the callback expression.
	static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ' '
					|| ".,-_:/@".indexOf(c) >= 0)
				sb.append(c);
			else
				sb.append(String.format("\\\\u%04x", (int) c));
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Access-Control-Allow-Origin", "*");
		String formdata = "";
		Map parameters = request.getParameterMap();
		Iterator i = parameters.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String paramName = (String) entry.getKey();
			String[] paramValues = (String[]) entry.getValue();

			if (formdata.length() > 0)
				formdata += ",";
			formdata += "\\\"" + escapeJs(paramName) + "\\\":";
			// Only the first value of a repeated parameter is sent.
			formdata += "\\\"" + escapeJs(paramValues[0]) + "\\\"";
		}
		String remoteIP = "remoteAddress:\\\"" + escapeJs(request.getRemoteAddr()) + "\\\"";
		String js = getInitParameter("callback") + "({" + formdata + "},{"+remoteIP+"})";
		String reply = CallbackServlet.dispatchAndWait(js);
		if (reply != null)
			out.println(reply);
		else
			out.println("{\"status\":\"timeout\"}");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		doGet(request, response);
	}
}
