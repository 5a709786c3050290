/*
 * Handles the player before a source is set, and setDataSource is the only way forward. Success
 * moves to INITIALIZED, while an IOException moves to ERROR. reset returns to IDLE and release
 * moves to END, each after the matching MediaPlayer call.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Starting state: allows reset, release, setDataSource and queries; prepare and playback throw.
 */
public class IdleState extends AbstractState {
	private static final String LOG_TAG = "IdleState";

	public IdleState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}
	
	public void reset() throws IllegalStateException
	{
		getMediaPlayer().reset();
		transition(State.IDLE);
	}
	
	public void release() throws IllegalStateException
	{
		getMediaPlayer().release();
		transition(State.END);
	}

	public void setDataSource(String path) throws IllegalStateException
	{
		try
		{
			// Only IOException is caught. Other exceptions from MediaPlayer.setDataSource, such as
			// IllegalArgumentException, pass to the caller with no state change.
			getMediaPlayer().setDataSource(path);
			transition(State.INITIALIZED);
		}
		catch (IOException e)
		{
			// The player could not open the source; ERROR then needs reset or release.
			Log.e(LOG_TAG, "setDataSource failed: " + e);
			transition(State.ERROR);
		}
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
