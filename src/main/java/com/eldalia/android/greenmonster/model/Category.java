/*
 * Holds a category's id, slug and name as a Parcelable model: CategoryParser fills it through the
 * setters, and it moves between components through writeToParcel and CREATOR.
 */
package com.eldalia.android.greenmonster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category a Show belongs to. Parcel order: id, slug, name.
 */
public class Category extends DefaultEntity<Category> {

	private int _id;
	private String _slug;
	private String _name;

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getSlug() {
		return _slug;
	}

	public void setSlug(String slug) {
		this._slug = slug;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public Category() {

	}

	/**
	 * Reads the fields in the order writeToParcel writes them; changing one side alone would shift
	 * every later field.
	 */
	public Category(Parcel in) {
		_id = in.readInt();
		_slug = in.readString();
		_name = in.readString();
	}

	/**
	 * Android looks this field up by name to rebuild Category objects and arrays from a Parcel, so
	 * it must stay public static final.
	 */
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(_slug);
		dest.writeString(_name);
	}
}
