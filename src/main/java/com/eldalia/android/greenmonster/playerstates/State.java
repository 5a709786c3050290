/*
 * Lists the player lifecycle states. Each constant names the states it may move to next and the
 * IState class that implements its behaviour, so the state graph and the state classes sit in one
 * table. END has no successors. Every other state can reach END, and all of them except ERROR can
 * reach ERROR.
 */
package com.eldalia.android.greenmonster.playerstates;

import java.util.EnumSet;
import java.util.Set;

public enum State
{
	IDLE
	{
		@Override
		public Set<State> legalTransitions()
		{
			// From IDLE, only INITIALIZED leads onward; ERROR and END are the other exits.
			return EnumSet.of(INITIALIZED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return IdleState.class;
		}
	}
	, INITIALIZED
	{
		@Override
		public Set<State> legalTransitions()
		{
			return EnumSet.of(PREPARING, PREPARED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return InitializedState.class;
		}
	}
	, PREPARING
	{
		@Override
		public Set<State> legalTransitions()
		{
			return EnumSet.of(PREPARED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return PreparingState.class;
		}
	}
	, PREPARED
	{
		@Override
		public Set<State> legalTransitions()
		{
			// PREPARED lists itself, so a repeated move to PREPARED is legal. STARTED, STOPPED,
			// PAUSED and PLAYBACK_COMPLETED list themselves too.
			return EnumSet.of(PREPARED, STOPPED, STARTED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return PreparedState.class;
		}
	}
	, STARTED
	{
		@Override
		public Set<State> legalTransitions()
		{
			return EnumSet.of(STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return StartedState.class;
		}
	}
	, STOPPED
	{
		@Override
		public Set<State> legalTransitions()
		{
			// From STOPPED the player must reach PREPARING or PREPARED again before STARTED is
			// reachable.
			return EnumSet.of(PREPARED, PREPARING, STOPPED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return StoppedState.class;
		}
	}
	, PAUSED
	{
		@Override
		public Set<State> legalTransitions()
		{
			return EnumSet.of(PAUSED, STARTED, STOPPED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return PausedState.class;
		}
	}
	, PLAYBACK_COMPLETED
	{
		@Override
		public Set<State> legalTransitions()
		{
			// After playback completes, STARTED is listed, so playback can begin again without
			// going through PREPARED.
			return EnumSet.of(PLAYBACK_COMPLETED, STARTED, STOPPED, ERROR, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return PlaybackCompletedState.class;
		}
	}
	, END
	{
		@Override
		public Set<State> legalTransitions()
		{
			// noneOf returns an empty set, which makes END terminal.
			return EnumSet.noneOf(State.class);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return EndState.class;
		}
	}
	, ERROR
	{
		@Override
		public Set<State> legalTransitions()
		{
			// Only IDLE or END follow ERROR, matching the reset and release overrides in
			// ErrorState.
			return EnumSet.of(IDLE, END);
		}

		@Override
		public Class<? extends IState> implementingClass()
		{
			return ErrorState.class;
		}
	} 
	;
	
	/**
	 * Every constant must implement both methods, so a new state needs its own successor set and
	 * its own IState class.
	 */
	public abstract Set<State> legalTransitions();
	public abstract Class<? extends IState> implementingClass();

}
