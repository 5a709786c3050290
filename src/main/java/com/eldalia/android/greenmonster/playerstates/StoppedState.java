package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

/**
 * State after stop: allows prepare, prepareAsync, stop, release and queries; start needs prepare first.
 */
public class StoppedState extends InitializedState
{

	public StoppedState(MediaPlayer player, StateMachine machine)
	{
		super(player, machine);
	}

	@Override
	public void stop() throws IllegalStateException
	{
		// Stopping again stays STOPPED. To play, prepare first as from INITIALIZED.
		getMediaPlayer().stop();
	}
}
