/*
 * Checks that UserSettingActivity stores the push-notification switch in the default shared
 * preferences and that a fresh settings screen reads it back. open builds a new screen each call
 * and returns its list; checkBox builds row 0 from the adapter and finds its checkbox.
 */
package com.eldalia.android.greenmonster.activity;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

	/** A tap on the push switch is stored, and a new settings screen shows it. */
	@Test
	public void pushSwitchIsKept() {
		ListView list = open();
		// The switch starts checked.
		assertTrue(checkBox(list).isChecked());
		// Clicking row 0 toggles the switch as a user tap would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Reads the stored value with a default of true, so only a stored false passes.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean(AbstractChromeCastListActivity.PARAM_ENABLE_PUSH_NOTIFICATION, true));
		assertFalse(checkBox(open()).isChecked());
	}

	private static ListView open() {
		return Robolectric.buildActivity(UserSettingActivity.class).setup().get().getListView();
	}

	private static CheckBox checkBox(ListView list) {
		// A null convertView makes the adapter build a fresh row, which reflects the current
		// stored value.
		View row = list.getAdapter().getView(0, null, list);
		return (CheckBox) row.findViewById(android.R.id.checkbox);
	}
}
