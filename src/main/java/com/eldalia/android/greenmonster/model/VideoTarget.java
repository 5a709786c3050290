/*
 * Keeps one stream's URL and bitrate: VideoTargetParser fills it through the setters, and it moves
 * between components as a Parcelable through writeToParcel and CREATOR.
 */
package com.eldalia.android.greenmonster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable stream of an Episode: its URL and bitrate (0 for the adaptive HLS stream).
 * Parcel order: url, bitrate.
 */
public class VideoTarget extends DefaultEntity<VideoTarget> {

	private String _url;
	private int _bitrate;

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public int getBitrate() {
		return _bitrate;
	}

	public void setBitrate(int bitrate) {
		this._bitrate = bitrate;
	}

	public VideoTarget() {

	}

	/**
	 * Reads url and then bitrate, mirroring writeToParcel; changing the order on one side alone
	 * would misread the parcel.
	 */
	public VideoTarget(Parcel in) {
		_url = in.readString();
		_bitrate = in.readInt();
	}

	/**
	 * Android uses this field to rebuild VideoTarget objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<VideoTarget> CREATOR = new Parcelable.Creator<VideoTarget>() {
		public VideoTarget createFromParcel(Parcel in) {
			return new VideoTarget(in);
		}

		public VideoTarget[] newArray(int size) {
			return new VideoTarget[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_url);
		dest.writeInt(_bitrate);
	}
}
