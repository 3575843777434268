package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the file picker's picked file, which travels in a result Intent: its path.
 */
public class NormalFile implements Parcelable {
    private final String mPath;

    protected NormalFile(Parcel in) {
        mPath = in.readString();
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is parcelled; the library's file also carries id, name and size.
        dest.writeString(mPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NormalFile> CREATOR = new Creator<NormalFile>() {
        @Override
        public NormalFile createFromParcel(Parcel in) {
            return new NormalFile(in);
        }

        @Override
        public NormalFile[] newArray(int size) {
            return new NormalFile[size];
        }
    };
}
