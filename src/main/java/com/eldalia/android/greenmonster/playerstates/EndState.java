/*
 * Terminal state. Besides the commands AbstractState already rejects, it also rejects every query,
 * so nothing reaches the MediaPlayer once this state is current.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

public class EndState extends AbstractState
{
	public EndState(MediaPlayer mediaPlayer, StateMachine stateMachine)
	{
		super(mediaPlayer, stateMachine);
	}
	
	public int getCurrentPosition() throws IllegalStateException
	{
		logISE("getCurrentPosition");
		// logISE always throws, so this return only satisfies the compiler; the same holds for the
		// returns below.
		return -1;
	}
	
	public int getDuration() throws IllegalStateException
	{
		logISE("getDuration");
		return -1;
	}
	
	public int getVideoHeight() throws IllegalStateException
	{
		logISE("getVideoHeight");
		return -1;		
	}
	
	
	public int getVideoWidth() throws IllegalStateException
	{
		logISE("getVideoWidth");
		return -1;		
	}
	
	public boolean isPlaying() throws IllegalStateException
	{
		logISE("isPlaying");
		return false;
	}

}
