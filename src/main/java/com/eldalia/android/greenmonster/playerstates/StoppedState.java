package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * State after stop: allows prepare, prepareAsync, stop, release and queries; start needs prepare first.
 */
public class StoppedState extends AbstractState
{
	private static final String LOG_TAG = "StoppedState";

	public StoppedState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}

	@Override
	public void prepare() throws IllegalStateException
	{
		try
		{
			getMediaPlayer().prepare();
			transition(State.PREPARED);
		}
		catch (IOException e)
		{
			// The player could not prepare the source; ERROR then needs reset or release.
			Log.e(LOG_TAG, "prepare failed: " + e);
			transition(State.ERROR);
		}
	}

	@Override
	public void prepareAsync() throws IllegalStateException
	{
		getMediaPlayer().prepareAsync();
		transition(State.PREPARING);
	}

	@Override
	public void stop() throws IllegalStateException
	{
		getMediaPlayer().stop();
	}

	@Override
	public void release() throws IllegalStateException
	{
		getMediaPlayer().release();
		transition(State.END);
	}

	@Override
	public void onError() throws IllegalStateException
	{
		transition(State.ERROR);
	}
}
