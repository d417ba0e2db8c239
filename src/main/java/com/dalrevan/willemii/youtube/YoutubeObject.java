package com.dalrevan.willemii.youtube;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable video item from the Youtube feed. The date is already formatted for display.
 */
public class YoutubeObject implements Parcelable {

	private String identifier, title, description, player_url, thumbnail_url, date;

	public YoutubeObject(String identifier, String title, String description, String player_url,
			String thumbnail_url, String date) {
		this.identifier = identifier;
		this.title = title;
		this.description = description;
		this.player_url = player_url;
		this.thumbnail_url = thumbnail_url;
		this.date = date;
	}

	/**
	 * The read order must match writeToParcel.
	 */
	public YoutubeObject(Parcel in) {
		identifier = in.readString();
		title = in.readString();
		description = in.readString();
		player_url = in.readString();
		thumbnail_url = in.readString();
		date = in.readString();
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public String getDate() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(identifier);
		parcel.writeString(title);
		parcel.writeString(description);
		parcel.writeString(player_url);
		parcel.writeString(thumbnail_url);
		parcel.writeString(date);
	}

	public static final Parcelable.Creator<YoutubeObject> CREATOR = new Parcelable.Creator<YoutubeObject>() {
		public YoutubeObject createFromParcel(Parcel in) {
			return new YoutubeObject(in);
		}

		public YoutubeObject[] newArray(int size) {
			return new YoutubeObject[size];
		}
	};
}
