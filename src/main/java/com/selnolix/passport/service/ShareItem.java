/*
 * Holds a share entry made of a title, a summary and a bitmap icon, and carries it across a
 * Parcel. writeToParcel writes the fields in the order title, summary, icon. Both readFromParcel
 * and the private constructor used by CREATOR read them back in that same order, so adding or
 * moving a field means changing all three together. readFromParcel refills an existing instance,
 * while CREATOR builds a new one.
 */
package com.selnolix.passport.service;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareItem implements Parcelable {
    private String title;
    private String summary;
    private Bitmap icon;

    public ShareItem(String title, String summary, Bitmap icon) {
        this.title = title;
        this.summary = summary;
        this.icon = icon;
    }

    public ShareItem() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Returns 0, declaring no special objects such as file descriptors among the written contents.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
        // Writes the icon together with its class name so readParcelable can find Bitmap's
        // creator. A null icon is written as null and read back as null.
        dest.writeParcelable(icon, flags);
    }

    public void readFromParcel(Parcel source) {
        title = source.readString();
        summary = source.readString();
        // Bitmap's class loader resolves the class name that was written with the icon.
        icon = source.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * The Parcelable contract requires a static field with this exact name. newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<ShareItem> CREATOR = new Creator<ShareItem>() {
        @Override
        public ShareItem createFromParcel(Parcel source) {
            return new ShareItem(source);  
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
        }  
    };

    /**
     * Reads in the same order that writeToParcel wrote. It is private, so instances built from a
     * Parcel come only through CREATOR.
     */
    private ShareItem(Parcel source) {
        title = source.readString();
        summary = source.readString();
        icon = source.readParcelable(Bitmap.class.getClassLoader());
    }
}
