/*
 * Holds one show's id, name, slug, tagline, description, image URLs keyed by Image, and its
 * categories, and carries them across an Android Parcel. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that order.
 * Image URLs are packed as "NAME||url" strings in a String array, and categories travel as a
 * parcelable array.
 */
package com.eldalia.android.greenmonster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Show extends DefaultEntity<Show> {
	private int _id;		
	private String _name;		
	private String _slug;		
	private String _tagline;
	private String _description;
	
	private Map<Image, String> _imageUrls; //as some images may not exist for some item, null is ok
	
	private List<Category> _categories;

	public enum Image {
		LOGO,
		LOGO_200,
		MINI_LOGO,
		SMALL_LOGO;		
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

	public String getSlug() {
		return _slug;
	}
	
	public void setSlug(String slug) {
		this._slug = slug;
	}

	public String getTagline() {
		return _tagline;
	}

	public void setTagline(String tagline) {
		this._tagline = tagline;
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

	

	public List<Category> getCategories() {
		return _categories;
	}

	public void setCategories(List<Category> categories) {
		this._categories = categories;
	}

	public Show() {
		
	}
	
	/**
	 * The read order must match writeToParcel exactly: id, name, slug, tagline, description, image
	 * array, then categories.
	 */
	public Show(Parcel in) {
		_id = in.readInt();
		_name = in.readString();
		_slug = in.readString();
		_tagline = in.readString();
		_description = in.readString();
		_imageUrls = new HashMap<Image, String>();
		// only the images present were written, so the array length varies
		String[] imageUrls = in.createStringArray();
		// Each "NAME||url" string is split on the literal "||". For example, "LOGO_200||u" is
		// stored under Image.LOGO_200. Entries that lack a URL are skipped, and a name that is not
		// an Image constant makes valueOf throw IllegalArgumentException.
		for (String s : imageUrls) {
			String[] pieces = s.split("\\|\\|");
			if (pieces.length > 1 && (pieces[1].length() > 0)) {
				_imageUrls.put(Image.valueOf(pieces[0]),pieces[1]);
			}
		}
		_categories = new ArrayList<Category>();		
		// Elements that are not Category instances are dropped, so _categories may be shorter than
		// the array.
		Parcelable[] cats = in.readParcelableArray(Category.class.getClassLoader());
		for (Parcelable parc : cats) {
			if (parc instanceof Category) {
				_categories.add((Category) parc);
			}
		}
	}
		
	public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
		public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        public Show[] newArray(int size) {
            return new Show[size];
        }
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(_name);
		dest.writeString(_slug);
		dest.writeString(_tagline);
		dest.writeString(_description);
		List<String> imageUrls = new ArrayList<String>();
		// Walking Image.values() writes entries in enum order, and only for images present in the
		// map.
		for (Image im : Image.values()) {
			if (_imageUrls.containsKey(im))
				imageUrls.add(im.toString() + "||" +_imageUrls.get(im));
		}
		// The array form is paired with createStringArray in the constructor; switching one side
		// to a string list would require the same change on the other.
		dest.writeStringArray(imageUrls.toArray(new String[imageUrls.size()]));
		
		// The list is copied into a Category[] so that readParcelableArray can rebuild it with the
		// Category class loader.
		dest.writeParcelableArray(_categories.toArray(new Category[_categories.size()]), flags);
	}

}
