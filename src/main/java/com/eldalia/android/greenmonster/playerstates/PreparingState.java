/*
 * Waits while the player prepares asynchronously; besides release, only the onPrepared and onError
 * callbacks move it on.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

/**
 * State during prepareAsync: waits for onPrepared; allows release and queries.
 */
public class PreparingState extends AbstractState
{

	public PreparingState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}

	/**
	 * Called when preparation finishes; no player call is needed, only the state change.
	 */
	@Override
	public void onPrepared() throws IllegalStateException
	{
		transition(State.PREPARED);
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
