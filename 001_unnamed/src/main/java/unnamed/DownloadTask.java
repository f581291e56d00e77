package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the comma-separated downloads off the UI thread and writes progress state back into the
 * shared Downloader fields.
 */
final class DownloadTask
extends AsyncTask<String, Integer, String>
{
	private Downloader controller;

	// constructor
	public DownloadTask(Downloader controller, Context context)
	{
		this.controller = controller;
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();

		if (this.controller.showDialog == true)
		{
			this.controller.progressDialog.setProgress(0);
			this.controller.progressDialog.show();
		}
	}

	@Override
	protected final String doInBackground(String... files)
	{
		// files[0] holds a comma-separated URL list and files[1] the target directory; both must
		// be present or indexing throws.
		String[] urls = files[0].split(",");
		String path = files[1] + "/";

		// fileCount is the number of files and filesDone the count already done; the progress formula
		// divides by fileCount, so an empty list must not reach it.
		this.controller.fileCount = urls.length;
		this.controller.filesDone = 0;
		String error = null;

		for (int idx = 0; idx < urls.length; ++idx)
		{
			String urlFileName = urls[idx].trim();
			Log.d(Downloader.logTag, "  Downloading " + urlFileName);

			// The local name is the text after the last slash; a URL ending in "/" yields an empty
			// name and the file is written as the directory path plus "/".
			String fileName = urlFileName.substring(urlFileName.lastIndexOf("/") + 1);
			String localFileName = path + fileName;
			this.controller.outputPath = localFileName;

			// A failed file still counts as done and the loop goes on; its error is kept for the end.
			String result = this.downloadFile(urlFileName, localFileName);
			if (result != null)
			{
				error = result;
			}

			if (this.isCancelled())
			{
				return null;
			}

			this.controller.filesDone++;
		}

		// Reached only when every file ran without cancellation; a cancelled run returns early and
		// skips this.
		this.controller.finished = true;

		// The last error, if any file failed, so onPostExecute takes the error-callback path.
		return error;
	}

	@Override
	protected final void onPostExecute(String errorMessage)
	{
		this.finishDownload(errorMessage);
	}

	@Override
	protected final void onProgressUpdate(Integer... progress)
	{
		this.updateProgress(progress);
	}

	/**
	 * Returns null on success or cancellation, otherwise a description of the HTTP status or
	 * exception.
	 */
	private String downloadFile(String url, String path)
	{
		String result = null;

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		try
		{
			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			connection.connect();

			// check HTTP response code
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			// remember the content length
			this.controller.totalSize = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			output = new FileOutputStream(path);

			byte data[] = new byte[4096];
			int count;

			this.controller.bytesRead = 0;

			while ((count = input.read(data)) != -1)
			{
				// cancelled?
				if (isCancelled())
				{
					input.close();
					Log.d(Downloader.logTag, "  Download cancelled. Deleting " + this.controller.outputPath);

					// overwrite the partial download with an empty file
					FileUtils.writeFile(this.controller.outputPath, "");			

					return null;
				}

				this.controller.bytesRead += count;

				// publishing the progress....
				if (this.controller.totalSize > 0)
				{
					// Overall percent: finished files plus this file's share. With 1 of 4 done and
					// 500 of 1000 bytes read, 25 + 500*100/(1000*4) = 37.
					int percent = (int)((this.controller.filesDone * 100 / this.controller.fileCount) +
						(this.controller.bytesRead * 100 / (this.controller.totalSize * this.controller.fileCount)));

					publishProgress(percent);
				}

				output.write(data, 0, count);
			}
		}
		catch (Exception e)
		{
			result = e.toString();
		}
		finally
		{
			// Output is closed first so buffered data is flushed before the input side goes away;
			// a close failure is ignored.
			try
			{
				if (output != null)
				{
					output.close();
				}

				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException ignored)
			{
			}

			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * A non-null result fires the error callback named by errorCallback, otherwise the
	 * completion callback named by doneCallback; each runs only if its name is set.
	 */
	private void finishDownload(String downloadResult)
	{
		if (this.controller.showDialog == true)
		{
			this.controller.progressDialog.dismiss();
		}

		if (downloadResult != null)
		{
			// if there is an error callback
			if (this.controller.errorCallback != null)
			{
				this.controller.listener.OnEvent(this.controller.errorCallback + "()");
			}
		}			
		else
		{
			// if there is a completed callback
			if (this.controller.doneCallback != null)
			{
				this.controller.listener.OnEvent(this.controller.doneCallback + "()");
			}
		}	
	}

	private void updateProgress(Integer... progress)
	{
		super.onProgressUpdate(progress);

		// Progress arrives as 0..100, matching the fixed maximum set here.
		if (this.controller.showDialog == true)
		{
			this.controller.progressDialog.setIndeterminate(false);
			this.controller.progressDialog.setMax(100);
			this.controller.progressDialog.setProgress(progress[0]);
		}
	}
}
