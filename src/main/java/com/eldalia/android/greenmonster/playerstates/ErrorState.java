/*
 * State used after a player failure. Only reset, which goes back to IDLE, and release, which goes
 * to END, do real work on the player.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

public class ErrorState extends AbstractState
{

	public ErrorState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}
	
	@Override
	public void reset() throws IllegalStateException
	{
		getMediaPlayer().reset();
		transition(State.IDLE);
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


	@Override
	public void setLooping(boolean looping) throws IllegalStateException
	{
		// Looping is not applied to the player in this state.
		transition(State.ERROR);
	}

	@Override
	public int getCurrentPosition() throws IllegalStateException
	{
		transition(State.ERROR);
		// The player is not queried, so -1 is returned instead of a position.
		return -1;
	}

	@Override
	public int getDuration() throws IllegalStateException
	{
		transition(State.ERROR);
		return -1;
	}

	@Override
	public int getVideoHeight() throws IllegalStateException
	{
		transition(State.ERROR);
		return -1;
	}

	@Override
	public int getVideoWidth() throws IllegalStateException
	{
		transition(State.ERROR);
		return -1;
	}

	@Override
	public boolean isPlaying() throws IllegalStateException
	{
		transition(State.ERROR);
		// false is returned without asking the player.
		return false;
	}
}
