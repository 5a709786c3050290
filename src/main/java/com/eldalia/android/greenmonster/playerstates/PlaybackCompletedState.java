package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

/**
 * State at the end of playback: allows the calls of PausedState, start, pause (which stays here),
 * stop, seekTo, release and queries.
 */
public class PlaybackCompletedState extends PausedState
{

	public PlaybackCompletedState(MediaPlayer player, StateMachine machine)
	{
		// Only the state type differs. pause inherited from PausedState makes no transition, so it
		// stays here.
		super(player, machine);
	}
}
