/*
 * Wraps a paused MediaPlayer: each allowed call goes to the player first, then the state machine
 * moves to the state that call leads to; calls not overridden fall to AbstractState.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

/**
 * State after pause: allows start, pause, stop, seekTo, release and queries.
 */
public class PausedState extends AbstractState
{

	public PausedState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}

	@Override
	public void start() throws IllegalStateException
	{
		getMediaPlayer().start();
		transition(State.STARTED);
	}

	/**
	 * Pausing again keeps the current state, so PlaybackCompletedState, which inherits this, stays
	 * completed.
	 */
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
		// Seeking leaves the state unchanged; msec is the target position in milliseconds.
		getMediaPlayer().seekTo(msec);
	}

	@Override
	public void release() throws IllegalStateException
	{
		getMediaPlayer().release();
		transition(State.END);
	}

	/**
	 * Only the state changes; the player itself is not touched.
	 */
	@Override
	public void onError() throws IllegalStateException
	{
		transition(State.ERROR);
	}
}
