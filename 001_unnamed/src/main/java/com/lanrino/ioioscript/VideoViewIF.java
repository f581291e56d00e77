/*
 * Wraps a video view so a script can load, play, seek and set volume, and receive prepared,
 * completion and error events through an IEvent listener using the view's id. The view registers
 * itself as the player's prepared, completion and error listener. setSource clears the ready state
 * and the stored player; onPrepared then marks the view ready, keeps the new MediaPlayer and
 * applies the volumes saved by setVolumes. Volume set before preparation is therefore kept and
 * applied once the player exists.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * VideoView interface.
 */
public class VideoViewIF extends VideoView implements
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, IBase
{
    /**
     * Constructs a new VideoViewIF object.
     *
     * @param aContext The current context.
     * @param aListener Receiver of the video events.
     * @param aOptions Comma separated list of options.
     */
    public VideoViewIF(Context aContext, IEvent aListener, String aOptions)
    {
        super(aContext);
        mContext = aContext;

        // Set options
        mOptions = aOptions.toLowerCase();

        // Set listener
        mListener = aListener;

        // Listeners
        setOnPreparedListener(this);
        // Completion and error callbacks are routed here so they reach the script only when an
        // event name has been set.
        setOnCompletionListener(this);
        setOnErrorListener(this);

        // Do we need controls?
        if (mOptions.indexOf("controls") >= 0)
        {
            // Connect controller
            MediaController mc = new MediaController(mContext);
            // The controller is anchored to this view and drives it as its media player, so its
            // buttons call this view's start, pause and seek.
            mc.setAnchorView(this);
            mc.setMediaPlayer(this);

            setMediaController(mc);
        }
    }

    /**
     * @see com.lanrino.ioioscript.IBase#SetId(String)
     */
    @Override
    public void SetId(String aId)
    {
        mId = aId;
    }

    public final void play()
    {
        start();
    }

    /**
     * Seeks to the given position in seconds.
     */
    public final void seekSeconds(float aPosition)
    {
        // Seconds become whole milliseconds by truncation, for example 2.5 gives 2500 and 1.2345
        // gives 1234.
        int msec = (int) (aPosition * 1000);
        seekTo(msec);
    }

    /**
     * Sets the volumes, applied now if the player is prepared.
     */
    public final void setVolumes(float aLeft, float aRight)
    {
        // The values are always saved so a later onPrepared can apply them; they reach the player
        // now only when one is already prepared.
        mLeft = aLeft;
        mRight = aRight;
        if (mPlayer != null)
        {
            mPlayer.setVolume(mLeft, mRight);
        }
    }

    public final void setSource(String aFilepath)
    {
        // Cleared until onPrepared runs for the new source; the view releases the old player.
        mReady = false;
        mPlayer = null;
        setVideoURI(Uri.parse(aFilepath));
    }

    public final void pausePlayback()
    {
        pause();
    }

    public final void setPreparedEvent(String aEvent)
    {
        mPreparedEvent = aEvent;
    }

    public final void rewind()
    {
        pause();
        // Rewinding leaves playback paused at the start rather than restarting it.
        seekTo(0);
    }

    public final void setCompletionEvent(String aEvent)
    {
        mCompletionEvent = aEvent;
    }

    public final void setErrorEvent(String aEvent)
    {
        mErrorEvent = aEvent;
    }

    public final boolean isReady()
    {
        return mReady;
    }

    public final boolean isActive()
    {
        return isPlaying();
    }

    public final float getPositionSeconds()
    {
        // Milliseconds become seconds as a float, for example 61500 gives 61.5.
        return (float) getCurrentPosition() / 1000f;
    }

    public final float getDurationSeconds()
    {
        return (float) getDuration() / 1000f;
    }

    /**
     * @see
     * android.media.MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer aPlayer)
    {
        Log.d(logTag, "Video ready");
        if (mCompletionEvent != null)
        {
            mListener.OnEvent(mId, mCompletionEvent, "");
        }
    }

    /**
     * @see android.media.MediaPlayer.OnErrorListener#onError(MediaPlayer, int,
     * int)
     */
    @Override
    public boolean onError(MediaPlayer aPlayer, int aWhat, int aExtra)
    {
        Log.d(logTag, "Video error =" + aWhat);
        if (mErrorEvent != null)
        {
            mListener.OnEvent(mId, mErrorEvent, "");
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with a
        // completion callback.
        return true;
    }

    /**
     * @see
     * android.media.MediaPlayer.OnPreparedListener#onPrepared(MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer aPlayer)
    {
        Log.d(logTag, "Video prepared");
        mReady = true;
        mPlayer = aPlayer;
        // Volumes saved before preparation, or the 0.5 defaults, take effect here on the new
        // player.
        mPlayer.setVolume(mLeft, mRight);

        if (mPreparedEvent != null)
        {
            mListener.OnEvent(mId, mPreparedEvent, "");
        }
    }

    // Statics
    private static String logTag = "Nxt";

    // Members
    private Context mContext;
    private String mId = null;
    private String mOptions = "";
    private MediaPlayer mPlayer = null;
    private IEvent mListener = null;
    private String mPreparedEvent = null;
    private String mCompletionEvent = null;
    private String mErrorEvent = null;
    private boolean mReady = false;
    private float mLeft = 0.5f;
    private float mRight = 0.5f;
}
