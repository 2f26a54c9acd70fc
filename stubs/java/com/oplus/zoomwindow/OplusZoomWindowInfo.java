// Stand-in for the device vendor's com.oplus.zoomwindow.OplusZoomWindowInfo: the state of the
// floating ("zoom") window: which package it shows, whether it is shown, and extra windows.
package com.oplus.zoomwindow;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class OplusZoomWindowInfo implements Parcelable {

    public String zoomPkg;
    public boolean windowShown;
    public Bundle extension;

    public OplusZoomWindowInfo() {
    }

    private OplusZoomWindowInfo(Parcel in) {
        zoomPkg = in.readString();
        windowShown = in.readInt() != 0;
        extension = in.readBundle(OplusZoomWindowInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zoomPkg);
        dest.writeInt(windowShown ? 1 : 0);
        dest.writeBundle(extension);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OplusZoomWindowInfo> CREATOR = new Creator<OplusZoomWindowInfo>() {
        @Override
        public OplusZoomWindowInfo createFromParcel(Parcel in) {
            return new OplusZoomWindowInfo(in);
        }

        @Override
        public OplusZoomWindowInfo[] newArray(int size) {
            return new OplusZoomWindowInfo[size];
        }
    };
}
