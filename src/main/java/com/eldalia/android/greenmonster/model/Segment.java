package com.eldalia.android.greenmonster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named part of an Episode, starting at its timecode. Parcel order: name, timecode, summary.
 */
public class Segment extends DefaultEntity<Segment> {

	private String _name;
	private int _timecode; // start of the segment, in seconds from the start of the episode
	private String _summary;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	/**
	 * @return the start of this segment in seconds from the start of the episode.
	 */
	public int getTimecode() {
		return _timecode;
	}

	public void setTimecode(int timecode) {
		this._timecode = timecode;
	}

	public String getSummary() {
		return _summary;
	}

	public void setSummary(String summary) {
		this._summary = summary;
	}

	public Segment() {

	}

	/**
	 * Same order as writeToParcel: name, timecode, summary. A mismatch would read a string where
	 * an int was written.
	 */
	public Segment(Parcel in) {
		_name = in.readString();
		_timecode = in.readInt();
		_summary = in.readString();
	}

	public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
		public Segment createFromParcel(Parcel in) {
			return new Segment(in);
		}

		public Segment[] newArray(int size) {
			return new Segment[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_name);
		// Keep in step with Segment(Parcel); the timecode goes through as an int of seconds.
		dest.writeInt(_timecode);
		dest.writeString(_summary);
	}
}
