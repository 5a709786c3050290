package com.eldalia.android.greenmonster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The duration strings of segment times, running times, the player's position and the long forms. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void shortDurationPadsAndShowsHoursByItsFlags() {
		// segments: hours always shown, zero-padded
		assertEquals("02:45:17", Util.secondsToShortDurationString(9917));
		assertEquals("00:01:05", Util.secondsToShortDurationString(65));
		assertEquals("10:00:00", Util.secondsToShortDurationString(36000));
		// running time and player position: hours only when there are some
		assertEquals("10:30", Util.secondsToShortDurationString(630, true, false));
		assertEquals("01:02:05", Util.secondsToShortDurationString(3725, true, false));
		assertEquals("00:00", Util.secondsToShortDurationString(0, true, false));
		// hours unpadded
		assertEquals("2:45:17", Util.secondsToShortDurationString(9917, false, true));
		assertEquals("00:01:05", Util.secondsToShortDurationString(65, false, true));
		assertEquals("1:05", Util.secondsToShortDurationString(65, false, false));
	}

	@Test
	public void mediumAndLongDurationsNameHoursOnlyWhenThereAreSome() {
		assertEquals("2h 45m", Util.secondsToMediumDurationString(9917));
		assertEquals("0m", Util.secondsToMediumDurationString(59));
		assertEquals("1 Hour, 2 Minutes, 5 Seconds", Util.secondsToLongDurationString(3725));
		assertEquals("2 Hours, 45 Minutes, 17 Seconds", Util.secondsToLongDurationString(9917));
		assertEquals("0 Minutes, 59 Seconds", Util.secondsToLongDurationString(59));
	}
}
