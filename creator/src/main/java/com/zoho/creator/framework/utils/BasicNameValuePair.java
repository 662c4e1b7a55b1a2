package com.zoho.creator.framework.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** A request parameter or header: a name and its value. */
public class BasicNameValuePair implements Parcelable {

    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<BasicNameValuePair> CREATOR = new Creator<BasicNameValuePair>() {
        @Override
        public BasicNameValuePair createFromParcel(Parcel in) {
            return new BasicNameValuePair(in.readString(), in.readString());
        }

        @Override
        public BasicNameValuePair[] newArray(int size) {
            return new BasicNameValuePair[size];
        }
    };

}
