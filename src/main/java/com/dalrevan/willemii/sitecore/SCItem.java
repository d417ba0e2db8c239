/*
 * Holds one content item: metadata strings, a children flag, and a map of named fields whose
 * values may be strings, booleans, dates or raw parsed values. It can be written to and rebuilt
 * from a Parcel, and its equality and hash code depend on ID alone. The put helpers create a
 * LinkedHashMap on the first put, which keeps insertion order. The typed getters return "" or null
 * instead of failing on a missing or mistyped field.
 */
package com.dalrevan.willemii.sitecore;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SCItem implements Parcelable {
	
	private String Database, DisplayName, ID, Language, LongID, Path, Template, Version;
	private boolean HasChildren;
	/**
	 * Null until set or until the first put; every reader checks for null first.
	 */
	private HashMap<String, Object> Fields;
	
	public SCItem() {
	}
	
	public SCItem(String database, String displayName, boolean hasChildren, String iD, String language, String longID, String path, String template, String version, HashMap<String, Object> fields) {
		super();
		Database = database;
		DisplayName = displayName;
		HasChildren = hasChildren;
		ID = iD;
		Language = language;
		LongID = longID;
		Path = path;
		Template = template;
		Version = version;
		Fields = fields;
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them, so the two methods must change
	 * together.
	 */
	public SCItem(Parcel in) {
		Database = in.readString();
		DisplayName = in.readString();
		// The boolean travels as an int: 1 for true, 0 for false.
		HasChildren = (in.readInt() == 1);
		ID = in.readString();
		Language = in.readString();
		LongID = in.readString();
		Path = in.readString();
		Template = in.readString();
		Version = in.readString();
		
		// readHashMap builds a plain HashMap, so a map written from a LinkedHashMap loses its
		// insertion order after a round trip.
		Fields = in.readHashMap(HashMap.class.getClassLoader());
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(Database);
		parcel.writeString(DisplayName);
		parcel.writeInt(HasChildren ? 1 : 0);
		parcel.writeString(ID);
		parcel.writeString(Language);
		parcel.writeString(LongID);
		parcel.writeString(Path);
		parcel.writeString(Template);
		parcel.writeString(Version);
		
		// writeMap writes each value with writeValue, so field values must be types a Parcel can
		// hold, such as String, Boolean or Date.
		parcel.writeMap(Fields);
		
	}
	
    /**
     * Lets Android rebuild items from a Parcel through the Parcel constructor, and create typed
     * arrays of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SCItem createFromParcel(Parcel in) {
            return new SCItem(in);
        }

        public SCItem[] newArray(int size) {
            return new SCItem[size];
        }
    };
    
	public String getDatabase() {
		return Database;
	}
	public void setDatabase(String database) {
		Database = database;
	}
	public String getDisplayName() {
		return DisplayName;
	}
	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
	public boolean getHasChildren() {
		return HasChildren;
	}
	public void setHasChildren(boolean hasChildren) {
		HasChildren = hasChildren;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getLanguage() {
		return Language;
	}
	public void setLanguage(String language) {
		Language = language;
	}
	public String getLongID() {
		return LongID;
	}
	public void setLongID(String longID) {
		LongID = longID;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	public String getTemplate() {
		return Template;
	}
	public void setTemplate(String template) {
		Template = template;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public HashMap<String, Object> getFields() {
		return Fields;
	}
	public void setFields(HashMap<String, Object> fields) {
		Fields = fields;
	}
	
	// region Dictionary-style getters and setters for the fields
	public void putStringForKey(String key, String value) {
		// The map is created lazily, so an item without fields can still take values by key.
		if (Fields == null) 
			Fields = new LinkedHashMap<String, Object>();
		
		Fields.put(key, value);
	}
	
	public void putBooleanForKey(String key, Boolean value) {
		if (Fields == null) 
			Fields = new LinkedHashMap<String, Object>();
		
		Fields.put(key, value);
	}
	
	public Object objectForKey(String key) {
		// Returns null both for a missing key and for a key stored with a null value.
		return (Fields != null && Fields.containsKey(key)) ? Fields.get(key) : null;
	}
	
	public String stringForKey(String key) {
		// A present non-string value also gives "", e.g. a Boolean field returns "" rather than
		// "true".
		return Fields == null ? "" : (Fields.containsKey(key) ? (Fields.get(key) instanceof String ? (String)Fields.get(key) : "") : "");
	}
	
	public Date dateForKey(String key) {
		// Date fields that the parser could not read are stored as null, so they also come back
		// null here.
		return (Fields != null && Fields.containsKey(key) && Fields.get(key) instanceof Date) ? (Date)Fields.get(key) : null;
	}
	// endregion
	
	public String toString() {
		// With null Fields the result is the display name plus " No fields"; otherwise each entry
		// is appended as " key : value".
		String returnStr = getDisplayName();
		
		if( Fields != null ) {
			for(String key : Fields.keySet()) {
				returnStr += " " + key + " : " + Fields.get(key);	
			}
		}
		else {
			returnStr += " No fields";
		}
		
		return returnStr;
	}
	
	public boolean equals(Object o){
		// do reference equality first - this is an optimization
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SCItem that = (SCItem) o;

		// An item with a null ID equals nothing but itself; the reference check above is what
		// still matches that same object.
		if (that.ID == null || this.ID == null){
			return false;
		}


		if (!this.ID.equals(that.ID))
			return false;

		return true;
	}

	public int hashCode() {
		// ID must be set before the item is hashed, e.g. before it is put in a HashSet or used as
		// a HashMap key.
		return ID.hashCode();
	}
}
