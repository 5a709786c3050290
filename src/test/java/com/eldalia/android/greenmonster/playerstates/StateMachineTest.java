/*
 * Puts a StateMachine in front of a MediaPlayer whose Robolectric shadow asserts on any call made
 * in the wrong state, so a call the machine passed through illegally would fail the test. The
 * steps follow the player's life from idle to end, checking the shadow's state after each one.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

	/** The machine takes a MediaPlayer through its life; start in IDLE goes to the listener, not to the player or the caller. */
	@Test
	public void drivesTheMediaPlayerAndReportsAnIllegalCall() {
		String url = "http://127.0.0.1/videos/125-hd720p30.mp4";
		// Without media info registered for this source, the shadow cannot set the data source or
		// prepare. The duration is 1350000 ms and the preparation delay is 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1350000, 0));
		MediaPlayer player = new MediaPlayer();
		ShadowMediaPlayer shadow = shadowOf(player);
		shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT); // the player fails on a call made in the wrong state
		StateMachine machine = new StateMachine(player);
		final List<String> illegal = new ArrayList<String>();
		machine.setOnIllegalStateExceptionListener((operation, e) -> illegal.add(operation));

		// Starting before a data source is set is illegal in IDLE. The machine reports "start" to
		// the listener and leaves the player untouched.
		machine.start();
		assertEquals(Arrays.asList("start"), illegal);
		assertEquals(State.IDLE, shadow.getState());
		machine.setDataSource(url);
		assertEquals(State.INITIALIZED, shadow.getState());
		machine.prepare();
		assertEquals(State.PREPARED, shadow.getState());
		machine.start();
		assertTrue(player.isPlaying());
		machine.pause();
		assertEquals(State.PAUSED, shadow.getState());
		machine.seekTo(95000);
		// A seek made while paused is held by the shadow as pending.
		assertEquals(95000, shadow.getPendingSeek());
		machine.stop();
		assertEquals(State.STOPPED, shadow.getState());
		machine.release();
		assertEquals(State.END, shadow.getState());
		// Only the early start was reported; every later call was legal.
		assertEquals(1, illegal.size());
	}
}
