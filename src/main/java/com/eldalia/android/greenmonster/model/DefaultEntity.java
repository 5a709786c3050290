package com.eldalia.android.greenmonster.model;

import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the Parcelable model classes. Each subclass writes its own fields in writeToParcel and
 * reads them back in a constructor taking a Parcel, in the same order.
 */
public abstract class DefaultEntity<T> implements Parcelable {

	/**
	 * Format that dates travel in through a Parcel, e.g. "2010-07-07T22:00:00-0700": the zone
	 * offset is kept, so parse gives back the same instant to the second. Shared and not
	 * thread-safe, like any SimpleDateFormat.
	 */
	protected static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	/**
	 * No entity writes file descriptors into its parcel, so there are no special contents to
	 * report.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
