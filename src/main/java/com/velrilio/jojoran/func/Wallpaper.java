/*
 * Holds one catalogue wallpaper's name, image URL, category, tag and catalogue position. It can be
 * filled field by field through the setters or all at once through the constructor. Its Parcelable
 * part writes the five fields in a fixed order and reads them back in that order, so lists of
 * wallpapers can travel inside intents.
 */
package com.velrilio.jojoran.func;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the catalogue's "Wallpapers" array. It is Parcelable because the grid hands a list
 * of them to WallpaperPreview. index is the entry's position in the catalogue.
 */
public class Wallpaper implements Parcelable {
    public String name;
    public String url;
    public String category;
    public String tag;
    public int index;

    /**
     * Leaves the strings null and index 0 until the setters fill them.
     */
    public Wallpaper() { }

    public Wallpaper(String name, String url, String category, String tag, int index) {
        this.name = name;
        this.url = url;
        this.category = category;
        this.tag = tag;
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // The text the preview shows for the page
    public String getInfo() {
        // A null field appears as the text "null"; for example name "Sky", category "Nature" and
        // tag "blue" give three lines: Sky, Nature, blue.
        return name + "\n" + category + "\n" + tag;
    }

    // The adapters derive smaller thumbnails from url; the full-screen view loads it as it is
    public String getFullImageUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel stores values without field names, so this order of name, url, category, tag,
        // index must match the order createFromParcel reads them.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(category);
        dest.writeString(tag);
        dest.writeInt(index);
    }

    public static final Parcelable.Creator<Wallpaper> CREATOR = new Parcelable.Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the four readString calls and the
            // readInt consume the values in the order they were written, which is also the
            // constructor's parameter order.
            return new Wallpaper(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
}
