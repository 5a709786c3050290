package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

/**
 * State at the end of playback: allows start, pause (which stays here), stop, seekTo, release and queries.
 */
public class PlaybackCompletedState extends AbstractState
{

	public PlaybackCompletedState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}

	@Override
	public void start() throws IllegalStateException
	{
		getMediaPlayer().start();
		transition(State.STARTED);
	}

	@Override
	public void pause() throws IllegalStateException
	{
		getMediaPlayer().pause();
	}

	@Override
	public void stop() throws IllegalStateException
	{
		getMediaPlayer().stop();
		transition(State.STOPPED);
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException
	{
		getMediaPlayer().seekTo(msec);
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
