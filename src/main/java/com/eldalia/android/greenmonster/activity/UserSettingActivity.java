package com.eldalia.android.greenmonster.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.eldalia.android.greenmonster.R;

/**
 * The settings screen (menu item action_settings). Its one setting, enable_push_notification
 * (AbstractChromeCastListActivity.PARAM_ENABLE_PUSH_NOTIFICATION), is kept in the default shared
 * preferences, where GcmIntentService reads it before posting a notification.
 */
public class UserSettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The settings' values are stored in the default shared preferences. The suppressed
		// warning covers this pre-fragment API.
		addPreferencesFromResource(R.xml.settings);
	}
}
