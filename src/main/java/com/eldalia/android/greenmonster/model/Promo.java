/*
 * Holds one promotion's id, name, description, image URLs keyed by Image, and the linked Show and
 * Episode, and carries them across an Android Parcel. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them in the same order. Image
 * URLs travel as "NAME||url" strings, and the show and episode travel as nested parcelables
 * rebuilt through their own CREATORs.
 */
package com.eldalia.android.greenmonster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Promo extends DefaultEntity<Promo> {
	
	private int _id;		
	private String _name;		
	private String _description;
	
	private Map<Image, String> _imageUrls; //as some images may not exist for some item, null is ok
	
	private Show _show;
	private Episode _episode;

	public enum Image {
		REAL,
		LARGE;		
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

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public Map<Image, String> getImageUrls() {
		return _imageUrls;
	}

	public void setImageUrls(Map<Image, String> _imageUrls) {
		this._imageUrls = _imageUrls;
	}
	

	public Show getShow() {
		return _show;
	}

	public void setShow(Show show) {
		this._show = show;
	}

	public Episode getEpisode() {
		return _episode;
	}

	public void setEpisode(Episode episode) {
		this._episode = episode;
	}
	
	public Promo() {
		
	}
	
	/**
	 * Reads must follow the exact order of writeToParcel: id, name, description, image list, show,
	 * then episode.
	 */
	public Promo(Parcel in) {		
		_id = in.readInt();
		_name = in.readString();
		_description = in.readString();
		_imageUrls = new HashMap<Image, String>();
		List<String> imageUrls = new ArrayList<String>();
		in.readStringList(imageUrls);
		for (String s : imageUrls) {
			// "LARGE||u" becomes an entry under Image.LARGE with value "u". Strings with no
			// separator or an empty URL are skipped, and an unknown name makes valueOf throw
			// IllegalArgumentException.
			String[] pieces = s.split("\\|\\|");
			if (pieces.length > 1 && (pieces[1].length() > 0)) {
				_imageUrls.put(Image.valueOf(pieces[0]),pieces[1]);
			}
		}
		_show = in.readParcelable(Show.class.getClassLoader());
		// The nested Episode decides for itself from its serialize_show flag whether to read a
		// show of its own.
		_episode = in.readParcelable(Episode.class.getClassLoader());
	}
		
	public static final Parcelable.Creator<Promo> CREATOR = new Parcelable.Creator<Promo>() {
		public Promo createFromParcel(Parcel in) {
            return new Promo(in);
        }

        public Promo[] newArray(int size) {
            return new Promo[size];
        }
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(_name);
		dest.writeString(_description);
		List<String> imageUrls = new ArrayList<String>();
		// Entries are written in enum order, and only for images present in the map.
		for (Image im : Image.values()) {
			if (_imageUrls.containsKey(im))
				imageUrls.add(im.toString() + "||" +_imageUrls.get(im));
		}
		dest.writeStringList(imageUrls);		
		dest.writeParcelable(_show, flags);
		dest.writeParcelable(_episode, flags);
		
	}



}
