/*
 * Wraps the platform SpeechRecognizer and reports its outcome to script callbacks through
 * eventListener, tagging each call with listenerId. startListening starts a free-form recognition
 * session, and the recognizer then calls this object's listener methods. The lowercased options
 * string drives two features. "nobeep" mutes the system and music streams around the start of a
 * session, and "partial" requests interim results. The listening flag and rmsLevel track the
 * session for polling through isListening and getRmsLevel.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.ArrayList;

final class SpeechInput implements RecognitionListener, IBase {
	private IEvent eventListener;
	private String listenerId;
	private Context context;
	private AudioManager audioManager;
	private static String logTag="Nxt";

	private SpeechRecognizer recognizer;
	private String onReadyCallback;
	private String onResultCallback;
	private String onErrorCallback;
	private boolean listening;
	/**
	 * Holds the latest onRmsChanged value. It is reset to 0 on start, on results, on partial
	 * results and on error.
	 */
	private float rmsLevel=0;
	/**
	 * Fixed at 5 and sent as EXTRA_MAX_RESULTS on every start.
	 */
	private int maxResults=5;
	private String options;
	
	/**
	 * A null options argument throws at toLowerCase. The recognizer is created once here and
	 * reused by every startListening call.
	 */
	public SpeechInput(Context context, IEvent handler, String options)
	{
		this.context = context;
		eventListener = handler;
		this.options = options.toLowerCase();
		recognizer = SpeechRecognizer.createSpeechRecognizer(this.context);
		recognizer.setRecognitionListener(this);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	

	@Override
	public void onBeginningOfSpeech() {
		Log.d(logTag, "onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		Log.d(logTag, "onBufferReceived");
	}

	//when the user has stopped speaking
	@Override
	public void onEndOfSpeech() {
		Log.d(logTag, "onEndofSpeech");
		// Cleared here, when speech ends, so isListening turns false before the results arrive.
		listening = false;
	}

	@Override
	public void onError(int errorCode) {
		// Only ERROR_NO_MATCH and ERROR_SPEECH_TIMEOUT get names ("NoMatch" and "TimeOut"); every
		// other code yields an empty name. The muted streams are restored first, because
		// onReadyForSpeech may never run when recognition fails early.
		Log.d(logTag, "ERROR: " + errorCode);
		//unmute the streams muted in startListening, when it fails before it is ready
		if (options.indexOf("nobeep")>=0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
		String error="";
		if (errorCode==SpeechRecognizer.ERROR_NO_MATCH)
			error = "NoMatch";
		else if (errorCode==SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
			error = "TimeOut";
			
		if (onErrorCallback!=null)
		{
				// The name is wrapped in escaped quotes so the script receives a string literal,
				// for example \"TimeOut\".
				eventListener.OnEvent(listenerId, onErrorCallback, "\\\"" + error + "\\\"");
		}
		rmsLevel = 0;
		listening = false;
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		Log.d(logTag, "onEvent " + eventType);
	}

	@Override
	public void onPartialResults(Bundle params) {
		Log.d(logTag, "onPartialResults");
		// Interim results reach the script only when the options ask for them. sendResults then
		// tags them with true.
		if (this.options.contains("partial"))
			sendResults(params,true);
		rmsLevel = 0;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void onReadyForSpeech(Bundle params) {
		Log.d(logTag, "onReadyForSpeech");
		//unmute the streams muted in startListening
		  if (options.indexOf("nobeep")>=0)
			{
				// setStreamMute is only called on Jelly Bean or later, both here and in
				// startListening, so muting and unmuting stay paired.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					}
			}
		//callback
		if (onReadyCallback !=null)
			eventListener.OnEvent(listenerId, onReadyCallback, "");
		  
	}
  
	/**
	 * Muting happens before recognizer.startListening so the start beep plays into muted streams.
	 * For example, options "NoBeep,Partial" lowercase to "nobeep,partial" and enable both muting
	 * and partial results.
	 */
	public void startListening() {

		
		//mute beeps
		if (options.indexOf("nobeep")>=0)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				}
		}
		
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
		//set max # of results
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);           
		//return partial results
		if (options.contains("partial"))
			intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);           
		
		recognizer.startListening(intent);
		rmsLevel = 0;
		listening = true;
	}

	public void setReadyCallback (String callback)
	{
		onReadyCallback = callback;
	}
	// externally request recognizer to stop recording and return results
	public void stopListening()
	{
		// Only ends recording; onResults or onError can still follow.
		if (recognizer !=null)
			recognizer.stopListening();
		listening = false;
	}
	
	public void setResultCallback (String callback)
	{
		this.onResultCallback = callback;
	}
	
	/**
	 * Aborts the session, unlike stopListening, which ends recording.
	 */
	public void cancelListening()
	{
		if (recognizer !=null)
			recognizer.cancel();
		listening = false;
	}
	
	public void setErrorCallback(String callback)
	{
		onErrorCallback = callback;
	}
	
	
	@Override
	public void onResults(Bundle params) {
		Log.d(logTag, "onResults "+ params);
		sendResults(params,false);
		rmsLevel = 0;
	}

	//extract partial or full results from bundle
	private void sendResults(Bundle params,Boolean partial)
	{
		// Joins the matches into a bracketed list of escaped, quoted strings followed by the
		// partial flag. For example, matches hi and high give [\"hi\",\"high\"],false.
		String results = new String();
		final ArrayList<?> matches = params.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		for (int i=0; i<matches.size(); i++)
		{
			Log.d(logTag, "result " + matches.get(i));
			if (i>0) results += ",";
			results += "\\\"" + matches.get(i) + "\\\"";
		}
		if (onResultCallback!=null)
			eventListener.OnEvent(listenerId, onResultCallback, "[" + results + "]," + partial);
	 	
	}
	@Override
	public void onRmsChanged(float rmsdB) {
	Log.d(logTag, "onRmsChanged");
	// Called often during a session, so it only stores the value and logs.
	rmsLevel = rmsdB;
	}



	@Override
	public void SetId(String id) {
	// Every OnEvent call from this object passes this id as its first argument.
	listenerId = id;
		
	}



	public float getRmsLevel() {
		return rmsLevel;
	}

	
	public boolean isListening()
	{
		return listening;
	}
	
}
