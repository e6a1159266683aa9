/*
 * Small stand-in for the AMap search SDK's PoiItem (com.amap.api.services.core), not the library
 * itself: written for this app, with only what the app uses.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: its position and snippet (address).
 */
public class PoiItem implements Parcelable {

    private final LatLonPoint latLonPoint;
    private final String snippet;

    public PoiItem(LatLonPoint latLonPoint, String snippet) {
        this.latLonPoint = latLonPoint;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getSnippet() {
        return snippet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        latLonPoint.writeToParcel(dest, flags);
        dest.writeString(snippet);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(LatLonPoint.CREATOR.createFromParcel(in), in.readString());
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
