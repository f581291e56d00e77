/*
 * Starts a shell command as a child process and keeps its standard input open so that text can be
 * written to it later; the process output is not read here. Two static helpers write a whole
 * string to a file and read a file's first character.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class ShellProcess implements IBase
{
	private static String LOG_TAG = "Nxt";

	private Process process;
	private DataOutputStream output;

	public ShellProcess(Context context, IEvent eventSource, String shell) throws IOException
	{
		Log.d(LOG_TAG, "Creating process...");
		this.process = Runtime.getRuntime().exec(shell);
		this.output = new DataOutputStream(this.process.getOutputStream());
	}

	/* This is a helper to write file. */
	public static void writeFile(String filePath, String message) throws IOException
	{
		FileWriter writer = new FileWriter(filePath);
		writer.write(message, 0, message.length());
		writer.close();
	}

	/* This is a helper to read first character of a file */
	public static int readFirstChar(String filePath) throws IOException
	{
		FileReader fileReader = new FileReader(filePath);
		// Returns -1 when the file is empty.
		int n = fileReader.read();
		fileReader.close();

		return n;
	}

	public final void write(String text) throws IOException
	{
		// writeBytes sends only the low eight bits of each char. The flush pushes the text to the
		// process at once.
		this.output.writeBytes(text);
		this.output.flush();
	}

	/*-----------------------------------------------------*/
	// API inherited from IBase
	@Override
	public final void SetId(String id)
	{
	}


	/*-----------------------------------------------------*/

}
