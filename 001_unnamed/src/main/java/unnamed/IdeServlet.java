/*
 * HTTP endpoint for a remote editor: each request names a command in the cmd parameter and gets a
 * one-line JSON reply with a status field. getinfo and login are open to every client; every other
 * command first needs a session for the caller's remote address when a password is required. File
 * commands work on paths under /sdcard/<appName>, and commands that affect the running app pass
 * OnIDE(...) event strings to IOIOScript.firstInstance.fireEventDelayed. State kept across
 * requests lives in three fields: the password flag, a failure counter and the session map.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// ============================================================================

public class IdeServlet extends HttpServlet
{
	//---------------------------------------------------------------------------------------------
	
	private static String	logTag	= "Nxt";
	/**
	 * Starts true and is refreshed from the UsePass preference only by getinfo, so until some
	 * client calls getinfo every other command needs a login.
	 */
	private boolean			passwordRequired;
	/**
	 * Failed logins since the last 3-second pause; shared by all clients and not reset by a
	 * successful login.
	 */
	private int				failedAttempts;
	/**
	 * Remote address to the password it logged in with; an entry lets later requests from that
	 * address pass the check, and nothing here removes one.
	 */
	private HashMap<String, String> sessions;
	
	//---------------------------------------------------------------------------------------------
	
	public IdeServlet()
	{
		passwordRequired = true;
		failedAttempts = 0;
		sessions = new HashMap<String, String>();
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	protected void doGet( HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		PrintWriter out = response.getWriter();
		response.setHeader( "Pragma", "no-cache" );
		response.setHeader( "Access-Control-Allow-Origin", "*" );
		
		// Command names ignore case; a request without cmd throws NullPointerException before any
		// reply text is written.
		String cmd = request.getParameter( "cmd" ).toLowerCase();
		Log.d( logTag, "IDE command: " + cmd );
		
		if ( cmd.equals( "getinfo" ) )
		{
			String lastProg = FileUtils
				.getPref( IOIOScript.firstInstance, "_LastApp", null, "spremote" );
			passwordRequired = FileUtils.getPref( IOIOScript.firstInstance, "UsePass", true,
				IOIOScript.prefsFile );
			String devicename = FileUtils.getPref( IOIOScript.firstInstance, "DeviceName", null,
				IOIOScript.prefsFile );
			String macaddress = NetUtils.getMacAddress( IOIOScript.firstInstance );
			String appName = IOIOScript.appName;
			boolean isPremium = AppConfig.premiumUnlocked;
			// Values go into the JSON text unescaped; a missing preference appears as the text
			// null inside quotes.
			out.println( "{\"status\":\"ok\", \"lastprog\":\"" + lastProg + "\", \"appname\":\""
				+ appName + "\", \"usepass\":" + passwordRequired + ", \"devicename\":\""
				+ devicename + "\", \"macaddress\":\"" + macaddress + "\", \"premium\":"
				+ isPremium + "}" );
			IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'connect' )", true );
		}
		else if ( cmd.equals( "login" ) )
		{
			String encodedPass = request.getParameter( "pass" );
			// The pass parameter is Base64 text of the UTF-8 password, decoded here before it is
			// compared with the Password preference.
			byte[] bytes = Base64.decode( encodedPass, Base64.DEFAULT );
			String pass = new String( bytes, "UTF-8" );
			Log.d( logTag, "IDE pass received" );
			String password = FileUtils.getPref( IOIOScript.firstInstance, "Password", null,
				IOIOScript.prefsFile );
			// When no password is required, any pass logs in and its session is still stored.
			if ( !passwordRequired || pass.equals( password ) )
			{
				sessions.put( request.getRemoteAddr(), pass );
				out.println( "{\"status\":\"ok\"}" );
			} else {
				Log.d( logTag, "password mismatch" );
				out.println( "{\"status\":\"access denied\"}" );
				failedAttempts++;
				// Example: failures 1 to 3 reply at once; the fourth also sleeps this request
				// thread for 3000 ms and resets the count, so the pause recurs every four
				// failures.
				if ( failedAttempts > 3 )
				{
					try { Thread.sleep( 3000 ); failedAttempts = 0; } catch ( Exception e ) {}
				}
			}
		}
		else
		{
			String remoteAddr = request.getRemoteAddr();
			Log.d( logTag, "IDE client IP: " + remoteAddr );
			String password = sessions.get( remoteAddr );
			// Only the presence of a session is checked here; the stored password is not compared
			// again.
			if ( passwordRequired && password == null )
			{
				out.println( "{\"status\":\"access denied\"}" );
			}
			else if ( cmd.equals( "list" ) )
			{
				String dirName = request.getParameter( "dir" );
				// Names holding .. get file not found; otherwise the listing text is placed inside
				// the JSON array exactly as FileUtils.listFolder returns it.
				if ( dirName.indexOf( ".." ) == -1 )
				{
					String str = FileUtils.listFolder( "/sdcard/" + IOIOScript.appName + "/" + dirName,
						"", ",", true, 0, "", true, false );
					out.println( "{\"status\":\"ok\", \"list\":[" + str + "]}" );
				}
				else
				{
					out.println( "{\"status\":\"file not found\"}" );
				}
			}
			else if ( cmd.equals( "getsamples" ) )
			{
				String samples = FileUtils.getPref( IOIOScript.firstInstance, "_Samples",
					null, "spremote" );
				out.println( "{\"status\":\"ok\", \"samples\":\"" + samples + "\"}" );
			}
			else if ( cmd.equals( "getplugins" ) )
			{
				String plugins = FileUtils.getPref( IOIOScript.firstInstance, "_Plugins",
					null, "spremote" );
				out.println( "{\"status\":\"ok\", \"plugins\":\"" + plugins + "\"}" );
			}
			else if ( cmd.equals( "add" ) )
			{
				String fileName = request.getParameter( "prog" );
				String type = request.getParameter( "type" );
				// Example: prog Foo with type html gives folder /sdcard/<appName>/Foo and file
				// Foo.html; any type other than html or dsj keeps the .js name and the JS
				// template.
				String f = "/sdcard/" + IOIOScript.appName + "/" + fileName;
				String ff = f + "/" + fileName + ".js";
				if ( type.equals( "html" ) )
				{
					ff = f + "/" + fileName + ".html";
				}
				if ( type.equals( "dsj" ) )
				{
					ff = f + "/" + fileName + ".dsj";
				}
				// The existence test runs before the .. check, but both must pass before the
				// folder and template file are written.
				if ( !FileUtils.fileExists( ff, "" ) && fileName.indexOf( ".." ) == -1 )
				{
					FileUtils.makeFolder( f, "" );
					FileUtils
						.writeFile(ff,
								type.equals("html") ? IOIOScript.firstInstance.m_chromeClient.m_viewFactory
										.readAssetFile("/assets/Html/Template.html")
										: type.equals("dsj") ? IOIOScript.firstInstance.m_chromeClient.m_viewFactory
												.readAssetFile("/assets/user/AppTemplate.dsj")
												: IOIOScript.firstInstance.m_chromeClient.m_viewFactory
														.readAssetFile("/assets/samples/Template.js"), "",
								"");
					// Each \\\" in the Java literal yields backslash-quote, so the event text
					// reads OnIDE( 'onAdd', \"Foo\", \"html\" ).
					IOIOScript.firstInstance.fireEventDelayed("OnIDE( 'onAdd', \\\""
						+ fileName + "\\\", \\\"" + type + "\\\" )", true);
					IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'refresh' )", true );
					out.println( "{\"status\":\"ok\"}" );
				}
				else
				{
					out.println( "{\"status\":\"file exists\"}" );
				}
			}
			else if ( cmd.equals( "new" ) )
			{
				String fileName = request.getParameter( "file" );
				String f = "/sdcard/" + IOIOScript.appName + "/" + fileName;
				// An empty name or one containing .. leaves the reply body empty, as the matching
				// checks in mkdir, delete and rename do; an existing file is never overwritten.
				if ( fileName.length() > 0 && fileName.indexOf( ".." ) == -1 )
				{
					if ( !FileUtils.fileExists( f, "" ) )
					{
						FileUtils.writeFile( f, "", "", "" );
						out.println( "{\"status\":\"ok\"}" );
					}
					else
					{
						out.println( "{\"status\":\"file exists\"}" );
					}
				}
			}
			else if ( cmd.equals( "mkdir" ) )
			{
				String dirName = request.getParameter( "name" );
				String f = "/sdcard/" + IOIOScript.appName + "/" + dirName;
				if ( dirName.length() > 0 && dirName.indexOf( ".." ) == -1 )
				{
					FileUtils.makeFolder( f, "" );
					out.println( "{\"status\":\"ok\"}" );
				}
			}
			else if ( cmd.equals( "run" ) )
			{
				// handleBack is called on non-Chromium builds before the name is checked, so it
				// happens even when the reply is file not found.
				if ( !IOIOScript.isChromium )
					IOIOScript.firstInstance.m_chromeClient.m_viewFactory.handleBack();
				String prog = request.getParameter( "prog" );
				if ( prog.indexOf( ".." ) == -1 )
				{
					// Names starting with smartwatch in any case are not run; a toast is posted
					// through runOnUiThread instead.
					if ( !prog.toLowerCase().startsWith( "smartwatch" ) )
					{
						IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'run', \\\"" + prog
							+ "\\\" )", true );
					} else {
						String s = "SmartWatch service ready!";
						IOIOScript.firstInstance.runOnUiThread( () -> IOIOScript.firstInstance.m_chromeClient.m_viewFactory
							.showToast( s, "Long" ) );
					}
					out.println( "{\"status\":\"ok\"}" );
					// Stored for the toast branch too, so _LastApp in spremote holds the last name
					// accepted by run, which getinfo reports as lastprog.
					FileUtils.setPref( IOIOScript.firstInstance.m_appContext, "_LastApp", prog, "spremote" );
				}
				else
				{
					out.println( "{\"status\":\"file not found\"}" );
				}
			}
			else if ( cmd.equals( "demo" ) )
			{
				if ( !IOIOScript.isChromium )
					IOIOScript.firstInstance.m_chromeClient.m_viewFactory.handleBack();
				String jsCode = ExtensionUtils.escapeQuotedString( request.getParameter( "code" ) );
				// Each backslash becomes three after escaping, e.g. the two characters \n become
				// the four characters \\\n, before the code is wrapped in \"...\" for the event.
				jsCode = jsCode.replace( "\\", "\\\\\\" );
				IOIOScript.firstInstance.fireEventDelayed(
					"OnIDE( 'demo', \\\"" + jsCode + "\\\" )", true );
				out.println( "{\"status\":\"ok\"}" );
			}
			else if ( cmd.equals( "exec" ) )
			{
				String jsCode = ExtensionUtils.escapeQuotedString( request.getParameter( "code" ) );
				jsCode = jsCode.replace( "\\", "\\\\\\" );
				IOIOScript.firstInstance.fireEventDelayed(
					"OnIDE( 'exec', \\\"" + jsCode + "\\\" )", true );
				out.println( "{\"status\":\"ok\"}" );
			}
			else if ( cmd.equals( "sample" ) )
			{
				if ( !IOIOScript.isChromium )
					IOIOScript.firstInstance.m_chromeClient.m_viewFactory.handleBack();
				String fileName = request.getParameter( "name" );
				IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'sample', \\\"" + fileName
					+ "\\\" )", true );
				out.println( "{\"status\":\"ok\"}" );
			}
			else if ( cmd.equals( "downloadspk" ) )
			{
				String spkUrl = request.getParameter( "url" );
				IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'downloadspk', \\\"" + spkUrl
					+ "\\\" )", true );
				out.println( "{\"status\":\"ok\"}" );
			}
			else if ( cmd.equals( "stop" ) )
			{
				// Non-Chromium builds go back through handleBack; Chromium builds send the Back
				// action to the running script instead.
				if ( !IOIOScript.isChromium )
					IOIOScript.firstInstance.m_chromeClient.m_viewFactory.handleBack();
				else
					IOIOScript.firstInstance.runScript( "Action", "Back" );
				out.println( "{\"status\":\"ok\"}" );
			}
			else if ( cmd.equals( "delete" ) )
			{
				String fileName = request.getParameter( "file" );
				String f = "/sdcard/" + IOIOScript.appName + "/" + fileName;
				if ( fileName.length() > 0 && fileName.indexOf( ".." ) == -1 )
				{
					if ( FileUtils.isFolder( f, "" ) )
					{
						FileUtils.deletePath( f, "" );
					}
					else
					{
						FileUtils.deletePath( f, "" );
					}
					IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'refresh' )", true );
					out.println( "{\"status\":\"ok\"}" );
				}
			}
			else if ( cmd.equals( "rename" ) )
			{
				String fileName = request.getParameter( "file" );
				String newFileName = request.getParameter( "newname" );
				String f = "/sdcard/" + IOIOScript.appName + "/" + fileName;
				String ff = "/sdcard/" + IOIOScript.appName + "/" + newFileName;
				if ( newFileName.length() > 0 && newFileName.indexOf( ".." ) == -1 && fileName.indexOf( ".." ) == -1 )
				{
					FileUtils.renameFile( f, ff, "" );
					// Only a new name containing a dot triggers the IDE refresh; renaming to a.js
					// refreshes, renaming to Foo2 does not.
					if ( newFileName.indexOf(".") >= 0 )
						IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'refresh' )", true );
					out.println( "{\"status\":\"ok\"}" );
				}
			}
			else if ( cmd.equals( "get" ) )
			{
				String fileName = request.getParameter( "file" );
				String f = "/sdcard/" + IOIOScript.appName + "/" + fileName;
				// Names starting with /assets are read from the app's assets instead of the app
				// folder; substring(8) drops the 8 characters of /assets/, so /assets/Html/x.html
				// reads Html/x.html.
				if ( fileName.startsWith( "/assets" ) )
				{
					f = fileName;
				}
				if ( f.length() > 0 && f.indexOf( ".." ) == -1 )
				{
					String fileContent = "";
					if ( !f.startsWith( "/assets" ) )
					{
						fileContent = FileUtils.readFile( f, "" );
					}
					else
					{
						AssetManager assets = IOIOScript.firstInstance.getAssets();
						String assetName = f.substring( 8 );
						fileContent = FileUtils.readAsset( assets, assetName );
					}
					// File text is escaped so it can sit inside the quoted file field of the JSON
					// reply.
					fileContent = ExtensionUtils.escapeQuotedString( fileContent );
					out.println( "{\"status\":\"ok\", \"file\":\"" + fileContent + "\"}" );
				}
				else
				{
					out.println( "{\"status\":\"file not found\"}" );
				}
			}
			else
			{
				out.println( "{\"status\":\"unknown command\"}" );
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	protected void doPost( HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		// POST requests are handled exactly like GET and read the same parameters.
		doGet( request, response );
	}
	
	//---------------------------------------------------------------------------------------------
}

// ============================================================================
