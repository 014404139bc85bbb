/*
 * A mutable key and value pair that can be carried in intents and bundles as a Parcelable.
 * writeToParcel writes key and then value, and the Parcel constructor reads them back in that same
 * order, so the two must change together. Either field may be null, and writeString and readString
 * carry null through.
 */
package com.galsanex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 列表的一行：键和值。
 */
public class KeyValueModel implements Parcelable {
    private String key;
    private String value;

    public KeyValueModel() {
    }

    protected KeyValueModel(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    /**
     * Android finds CREATOR by this exact static field name to rebuild instances, and newArray
     * supplies typed arrays for lists of them.
     */
    public static final Creator<KeyValueModel> CREATOR = new Creator<KeyValueModel>() {
        @Override
        public KeyValueModel createFromParcel(Parcel in) {
            return new KeyValueModel(in);
        }

        @Override
        public KeyValueModel[] newArray(int size) {
            return new KeyValueModel[size];
        }
    };
}
