/*
 * start first stops any recording in progress, then records the microphone as 3GPP with AMR
 * narrow-band into the last file set. stop releases the recorder and clears the field, so repeated
 * stops do nothing.
 */
package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.IOException;

/**
 * Records sound from the microphone into the file set with setFile, between start and stop.
 */
public final class AudioRecorder implements IBase
{
	private MediaRecorder recorder;
	private String file;

	public AudioRecorder(Context context, IEvent eventListener)
	{
	}

	public final void SetId(String id)
	{
	}

	public final void setFile(String file)
	{
		this.file = file;
	}

	public final void start() throws IOException
	{
		stop();
		// MediaRecorder needs the source, format, encoder and file set in this order, and prepare
		// called before start.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file);
		recorder.prepare();
		recorder.start();
	}

	public final void stop()
	{
		if (recorder != null)
		{
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
}
