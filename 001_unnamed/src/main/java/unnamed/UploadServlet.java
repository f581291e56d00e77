/*
 * Servlet that accepts a multipart upload and writes each uploaded file under a base folder, taken
 * from the Folder init parameter or else /sdcard/<appName>. A file part's field name selects a
 * subfolder ("." means the base folder itself) and its file name the target file; isInsideFolder
 * drops any part whose resolved path leaves the base folder. After all parts, an IsIDE init
 * parameter of yes fires the IDE refresh event. POST is handled the same as GET.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

// ============================================================================

public class UploadServlet extends HttpServlet
{
	//---------------------------------------------------------------------------------------------
	
	private static String	logTag	= "Nxt";
	
	//---------------------------------------------------------------------------------------------
	
	@SuppressWarnings( "unchecked" )
	@Override
	protected void doGet( HttpServletRequest request, HttpServletResponse response )
		throws IOException, ServletException
	{
		try
		{
			// Requests that are not multipart skip all of this and still get the ok reply.
			if ( ServletFileUpload.isMultipartContent( request ) )
			{
				Log.d( logTag, "DiskFileItemFactory..." );
				DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
				// Parts larger than 100000 bytes are buffered in files under /sdcard instead of
				// memory; each file may be at most 10485760 bytes, that is 10 × 1024 × 1024,
				// beyond which parseRequest throws.
				diskFileItemFactory.setRepository( new File( "/sdcard" ) );
				diskFileItemFactory.setSizeThreshold( 100000 );
				Log.d( logTag, "ServletFileUpload..." );
				ServletFileUpload servletFileUpload = new ServletFileUpload(
					diskFileItemFactory );
				servletFileUpload.setFileSizeMax( 10485760 );
				Log.d( logTag, "parseRequest..." );
				List<FileItem> fileItemsList = servletFileUpload.parseRequest( request );
				Log.d( logTag, "fileItemsList..." );
				Iterator<FileItem> it = fileItemsList.iterator();
				
				String folder = this.getInitParameter( "Folder" );
				
				Log.d( logTag, "upload folder:" + folder );
				
				while ( it.hasNext() )
				{
					FileItem fileItem = it.next();
					
					// Form fields are read only to log the appname value; they change no path.
					if ( fileItem.isFormField() )
					{
						String newAppName = null;
						String name = fileItem.getFieldName();
						if ( name.equals( "appname" ) )
						{
							newAppName = fileItem.getString();
						}
						Log.d( logTag, "App Name = " + newAppName );
					}
					else
					{
						String fieldName = fileItem.getFieldName();
						String fileName = fileItem.getName();
						String contentType = fileItem.getContentType();
						boolean isInMemory = fileItem.isInMemory();
						long sizeInBytes = fileItem.getSize();
						
						// Parts with an empty file name, such as a file input left blank, write
						// nothing.
						if ( fileName.length() > 0 )
						{
							String baseDir;
							if ( folder != null && folder.length() != 0 )
							{
								baseDir = folder;
							}
							else
							{
								baseDir = "/sdcard/" + IOIOScript.appName;
							}
							String targetDir = baseDir;
							
							if ( !fieldName.equals( "." ) )
							{
								targetDir = targetDir + "/" + fieldName;
							}
							
							String targetFile = targetDir + "/" + fileName;
							// Example: base /sdcard/App, field ../Other and file a.js give
							// /sdcard/App/../Other/a.js, which resolves to /sdcard/Other/a.js and
							// is skipped.
							if ( !isInsideFolder( baseDir, targetFile ) )
							{
								Log.d( logTag, "Skipping file outside upload folder: " + targetFile );
								continue;
							}
							
							Log.d( logTag, "Creating dir: " + targetDir );
							FileUtils.makeFolder( targetDir, "" );
							Log.d( logTag, "Writing file: " + targetFile );
							
							fileItem.write( new File( targetFile ) );
						}
					}
				}
				
				if ( "yes".equals( getInitParameter( "IsIDE" ) ) )
					IOIOScript.firstInstance.fireEventDelayed( "OnIDE( 'refresh' )", true );
			}
		}
		catch ( Exception e )
		{
			// Any failure, including a rejected size, becomes a ServletException, so the ok reply
			// below is written only when parsing and every write succeed.
			throw new ServletException( "File upload failed: " + e.getMessage() );
		}
		
		response.setHeader( "Pragma", "no-cache" );
		response.setHeader( "Access-Control-Allow-Origin", "*" );
		response.getWriter().println( "{\"status\":\"ok\"}" );
	}
	
	//---------------------------------------------------------------------------------------------

	@Override
	protected void doPost( HttpServletRequest request, HttpServletResponse response )
		throws IOException, ServletException
	{
		doGet( request, response );
	}
	
	//---------------------------------------------------------------------------------------------

	private static boolean isInsideFolder( String baseDir, String path ) throws IOException
	{
		// Canonical paths resolve .. segments and symbolic links before comparing. The prefix gets
		// a trailing separator so a sibling such as /sdcard/App2/x is not taken as inside
		// /sdcard/App.
		String base = new File( baseDir ).getCanonicalPath();
		String target = new File( path ).getCanonicalPath();
		String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
		return target.startsWith( prefix );
	}
	
	//---------------------------------------------------------------------------------------------
}

// ============================================================================
