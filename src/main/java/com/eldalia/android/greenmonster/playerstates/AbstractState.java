/*
 * Base class for the player states. Each state holds the shared MediaPlayer and the StateMachine
 * that moves between states. By default, queries, looping and volume calls go straight to the
 * player, and every lifecycle command and callback throws IllegalStateException naming the method
 * and the concrete state class. Subclasses override only the calls their state allows and change
 * state by calling transition.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

public abstract class AbstractState implements IState
{
	private MediaPlayer _player;
	private StateMachine _stateMachine;
	
	protected MediaPlayer getMediaPlayer()
	{
		return _player;
	}

	protected StateMachine getStateMachine()
	{
		return _stateMachine;
	}
	
	public AbstractState(MediaPlayer player, StateMachine stateMachine)
	{
		_player = player;
		_stateMachine = stateMachine;
	}
	
	/**
	 * It is final, so every state change goes through the StateMachine.
	 */
	public final void transition(State state)
	{
		_stateMachine.transition(state);
	}
	
	/**
	 * Despite its name it always throws. From IdleState, start gives the message "start() called
	 * in IdleState state".
	 */
	protected void logISE(String method) throws IllegalStateException
	{
		throw new IllegalStateException(method + "() called in " + this.getClass().getSimpleName() + " state");
	}
	
	@Override
	public int getVideoHeight() throws IllegalStateException
	{
		return _player.getVideoHeight();
	}
	
	@Override
	public int getVideoWidth() throws IllegalStateException
	{
		return _player.getVideoWidth();
	}
	
	@Override
	public int getCurrentPosition() throws IllegalStateException
	{
		return _player.getCurrentPosition();
	}
	
	@Override
	public int getDuration() throws IllegalStateException
	{
		return _player.getDuration();
	}
	
	@Override
	public boolean isPlaying() throws IllegalStateException
	{
		return _player.isPlaying();
	}
	
	@Override
	public void setLooping(boolean looping) throws IllegalStateException
	{
		_player.setLooping(looping);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) throws IllegalStateException
	{
		_player.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Each command below is rejected by default, and a state accepts one only by overriding it.
	 */
	@Override
	public void reset() throws IllegalStateException
	{
		logISE("reset");
	}

	@Override
	public void release() throws IllegalStateException
	{
		logISE("release");
	}

	@Override
	public void prepareAsync() throws IllegalStateException
	{
		logISE("prepareAsync");
	}

	@Override
	public void prepare() throws IllegalStateException
	{
		logISE("prepare");
	}

	@Override
	public void stop() throws IllegalStateException
	{
		logISE("stop");		
	}

	@Override
	public void start() throws IllegalStateException
	{
		logISE("start");
	}

	@Override
	public void pause() throws IllegalStateException
	{
		logISE("pause");
	}

	@Override
	public void setDataSource(String path) throws IllegalStateException
	{
		logISE("setDataSource");
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException
	{
		logISE("seekTo");
	}

	@Override
	public void onPrepared() throws IllegalStateException
	{
		logISE("onPrepared");
	}

	@Override
	public void onError() throws IllegalStateException
	{
		logISE("onError");
	}
}
