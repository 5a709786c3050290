/*
 * Holds one comment's author, avatar URL, posting date, text and id, and carries it across an
 * Android Parcel. writeToParcel writes the five values in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The date travels as
 * text made by DATE_FORMATTER and is parsed back on the receiving side.
 */
package com.eldalia.android.greenmonster.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;

public class Comment extends DefaultEntity<Comment> {
	
	
	private String _user;		
	private String _avatarUrl;
	private Date _posted;
	private String _content;
	private String _id;
	
	public String getUser() {
		return _user;
	}
	public void setUser(String _user) {
		this._user = _user;
	}
	public String getAvatarUrl() {
		return _avatarUrl;
	}
	public void setAvatarUrl(String _avatarUrl) {
		this._avatarUrl = _avatarUrl;
	}
	


	public Date getPosted() {
		return _posted;
	}
	public void setPosted(Date _posted) {
		this._posted = _posted;
	}
	public String getContent() {
		return _content;
	}
	public void setContent(String _content) {
		this._content = _content;
	}
	public String getId() {
		return _id;
	}
	public void setId(String _id) {
		this._id = _id;
	}
	
	public Comment() {
		
	}
	
	/**
	 * Reads must follow exactly the order writeToParcel used; swapping any two reads shifts every
	 * later value into the wrong field.
	 */
	public Comment(Parcel in) {
		_user = in.readString();
		_avatarUrl = in.readString();
		
		String dateString = in.readString();
		// If parsing fails, the error is logged and the date falls back to the time of
		// unparcelling rather than null.
		Date date = new Date();
		try {			
			date = DATE_FORMATTER.parse(dateString);
		} catch (ParseException pe) {
			Log.e(this.getClass().getSimpleName(),"unexpected parse exception trying to convert " + dateString + " to date", pe);
		}
		_posted = date;
		_content = in.readString();		
		_id = in.readString();		
	}
	
	
	/**
	 * Android looks up this static field to rebuild Comment objects from a Parcel; newArray only
	 * allocates an empty typed array.
	 */
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_user);
		dest.writeString(_avatarUrl);
		// Only what DATE_FORMATTER keeps survives the trip, so any precision the format drops is
		// lost on the reading side.
		dest.writeString(DATE_FORMATTER.format(_posted));
		dest.writeString(_content);
		dest.writeString(_id);
	}
	
	public String toString() {
		// The id is left out of this text.
		return _user + " " + _avatarUrl + " " + _posted + " " + _content;
	}




}
