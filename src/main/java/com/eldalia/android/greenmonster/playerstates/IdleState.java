package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

/**
 * Starting state: allows reset, release and queries; setDataSource, prepare and playback throw.
 */
public class IdleState extends AbstractState {

	public IdleState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}
	
	public void reset() throws IllegalStateException
	{
		getMediaPlayer().reset();
		// Reset from IDLE stays in IDLE.
		transition(State.IDLE);
	}
	
	public void release() throws IllegalStateException
	{
		getMediaPlayer().release();
		// After release the player is finished and moves to END, which allows no further moves.
		transition(State.END);
	}

	public void setLooping(boolean looping) throws IllegalStateException
	{
		getMediaPlayer().setLooping(looping);
	}

	public void setVolume(float leftVolume, float rightVolume) throws IllegalStateException
	{
		getMediaPlayer().setVolume(leftVolume, rightVolume);
	}
	
	public int getCurrentPosition() throws IllegalStateException
	{
		return getMediaPlayer().getCurrentPosition();
	}
	
	public int getDuration() throws IllegalStateException
	{
		return getMediaPlayer().getDuration();
	}
	
	public int getVideoHeight() throws IllegalStateException
	{
		return getMediaPlayer().getVideoHeight();
	}
	
	
	public int getVideoWidth() throws IllegalStateException
	{
		return getMediaPlayer().getVideoWidth();
	}
	
	public boolean isPlaying() throws IllegalStateException
	{
		return getMediaPlayer().isPlaying();
	}
}
