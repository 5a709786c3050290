/*
 * Holds one episode's ids, text fields, duration, publish date, image URLs keyed by Image, video
 * targets keyed by Qualities, segments and thread identifier, and carries them across an Android
 * Parcel. writeToParcel and the Parcel constructor, reached through CREATOR, must handle the
 * fields in the same order. Image URLs travel as "NAME||url" strings, targets as a Bundle keyed by
 * quality name, and segments as a parcelable array. Whether the parent Show travels too depends on
 * the serialize_show boolean resource, which both constructors read from ShowApplication.
 */
package com.eldalia.android.greenmonster.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Representation of a Revision 3 Episode, An episode is a video.
 * This class is Parcelable so that it can be passed to another context (Activity, someother Process).
 */
public class Episode extends DefaultEntity<Episode>  {
	
	/**
	 * Carried through a Parcel only when _serializeShow is true; otherwise an unparcelled Episode
	 * has no show.
	 */
	private Show _show; 
	
	private int _id;	
	private int _video_id;
	
	private String _name;		
	private String _number; //the "number" is a string. e.g. "Episode 7"
	private String _summary;	
	private int _duration;
	private Date _published;	
	
	private Map<Image, String> _imageUrls; //as some images may not exist for some item, null is ok
	private Map<Qualities, VideoTarget> _targets; //as some items may only support a single quality, be aware of null for the MAP keys
	
	private List<Segment> _segments;	
	private String _threadIdent;
	
	/**
	 * R3 supports several image quality types
	 *
	 */
	public enum Image {
		MINI,
		SMALL,
		MEDIUM,
		LARGE;		
	}
	
	/**
	 * R3 supports multiple qualities in their video targets
	 * Each quality represents a video target quality also.
	 * 
	 */
	public enum Qualities {
		HD720P30,
		HD,
		LARGE,
		SMALL,
		HLS;
	}
	
	/**
	 * Needs ShowApplication.getInstance() to be ready, since the serialize_show flag is read from
	 * its resources.
	 */
	public Episode() {
		_serializeShow = ShowApplication.getInstance().getResources().getBoolean(R.bool.serialize_show);
	}

	public Show getShow() {
		return _show;
	}

	public void setShow(Show show) {
		this._show = show;
	}
	
	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getNumber() {
		return _number;
	}

	public void setNumber(String number) {
		this._number = number;
	}

	public String getSummary() {
		return _summary;
	}

	public void setSummary(String summary) {
		this._summary = summary;
	}

	public int getDuration() {
		return _duration;
	}

	public void setDuration(int duration) {
		this._duration = duration;
	}

	public Date getPublished() {
		return _published;
	}

	public void setPublished(Date published) {
		this._published = published;
	}

	public Map<Image, String> getImageUrls() {
		return _imageUrls;
	}

	public void setImageUrls(Map<Image, String> _imageUrls) {
		this._imageUrls = _imageUrls;
	}

	public Map<Qualities, VideoTarget> getTargets() {
		return _targets;
	}

	public void setTargets(Map<Qualities, VideoTarget> _targets) {
		this._targets = _targets;
	}

	public List<Segment> getSegments() {
		return _segments;
	}

	public void setSegments(List<Segment> segments) {
		this._segments = segments;
	}

	public String getThreadIdent() {
		return _threadIdent;
	}

	public void setThreadIdent(String _threadIdent) {
		this._threadIdent = _threadIdent;
	}

	public int get_video_id() {
		return _video_id;
	}

	public void set_video_id(int _video_id) {
		this._video_id = _video_id;
	}
	
	public Episode(Parcel in) {
		
		// The flag comes from resources, not from the parcel, so writer and reader must see the
		// same value; if they differ, the show's bytes would be read as the id and every later
		// field would shift.
		_serializeShow = ShowApplication.getInstance().getResources().getBoolean(R.bool.serialize_show);
		if (_serializeShow) {
			_show = in.readParcelable(Show.class.getClassLoader());
		}
		
		_id = in.readInt();
		_video_id = in.readInt();
		_name = in.readString();
		_number = in.readString();
		_summary = in.readString();
		_duration = in.readInt();
		
		String dateString = in.readString();
		// On a parse failure the error is logged and the date becomes the time of unparcelling
		// instead of null.
		Date date = new Date();
		try {			
			date = DATE_FORMATTER.parse(dateString);
		} catch (ParseException pe) {
			Log.e(this.getClass().getSimpleName(),"unexpected parse exception trying to convert " + dateString + " to date", pe);
		}
		_published = date;
		
		_imageUrls = new HashMap<Image, String>();	
		List<String> imageUrls = new ArrayList<String>();
		in.readStringList(imageUrls);
		for (String s : imageUrls) {
			String[] pieces = s.split("\\|\\|");
			if (pieces.length > 1 && (pieces[1].length() > 0)) {
				_imageUrls.put(Image.valueOf(pieces[0]),pieces[1]);
			}
		}
		
		_targets = new HashMap<Qualities, VideoTarget>();		
		Bundle b = in.readBundle();
		// The class loader must be set before getParcelable so the VideoTarget values can be
		// unmarshalled.
		b.setClassLoader(this.getClass().getClassLoader());
		Iterator<String> iterator = b.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			VideoTarget targ = b.getParcelable(key);						
			// Keys are the Qualities names written by writeToParcel, so valueOf maps each one back
			// to its constant.
			_targets.put(Qualities.valueOf(key), targ);
		}
		 
		_segments = new ArrayList<Segment>();		
		Parcelable[] segs = in.readParcelableArray(Segment.class.getClassLoader());
		// Entries that are not Segment instances are dropped, so the list may hold fewer items
		// than the array.
		for (Parcelable parc : segs) {
			if (parc instanceof Segment) {
				_segments.add((Segment) parc);
			}
		}
		
		_threadIdent = in.readString();
	}
	
	public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
		public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        public Episode[] newArray(int size) {
            return new Episode[size];
        }
	};
	
	/**
	 * Set by both constructors but never written to the parcel itself.
	 */
	private boolean _serializeShow = false;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (_serializeShow) 
			dest.writeParcelable(_show, flags);
		
		dest.writeInt(_id);
		dest.writeInt(_video_id);
		dest.writeString(_name);
		dest.writeString(_number);
		dest.writeString(_summary);
		dest.writeInt(_duration);
		dest.writeString(DATE_FORMATTER.format(_published));	
		
		List<String> imageUrls = new ArrayList<String>();
		// Walking Image.values() writes entries in enum order and writes only the images that are
		// present, so the list length varies.
		for (Image im : Image.values()) {
			if (_imageUrls.containsKey(im))
				imageUrls.add(im.toString() + "||" +_imageUrls.get(im));
		}
		dest.writeStringList(imageUrls);
		
		Bundle b = new Bundle();
		// Qualities does not override toString, so each key is the constant's name, which matches
		// Qualities.valueOf on the reading side.
		for (Qualities qual : Qualities.values()) {
			if (_targets.containsKey(qual))
				b.putParcelable(qual.toString(), _targets.get(qual));
		}
		dest.writeBundle(b);		
		// The list is copied into a Segment[] because writeParcelableArray takes an array; the
		// constructor reads it back with readParcelableArray.
		dest.writeParcelableArray(_segments.toArray(new Segment[_segments.size()]), flags);
		dest.writeString(_threadIdent);
	}



}
