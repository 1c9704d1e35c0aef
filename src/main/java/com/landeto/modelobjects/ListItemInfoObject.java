/*
 * Wraps one int code taken from a NavigationTarget so it can cross a Parcel. The getter returns
 * the raw code, not the enum.
 */
package com.landeto.modelobjects;

import app.constants.NavigationTarget;

import android.os.Parcel;
import android.os.Parcelable;

public class ListItemInfoObject implements Parcelable {

    private int listItemInfoType;

    public ListItemInfoObject() {
    }

    /**
     * Stores navigationTarget.getCode(); a null target throws NullPointerException here.
     */
    public ListItemInfoObject(NavigationTarget navigationTarget) {
        this.listItemInfoType = navigationTarget.getCode();
    }

    public static final Parcelable.Creator<ListItemInfoObject> CREATOR = new Parcelable.Creator<ListItemInfoObject>() {

        @Override
        public ListItemInfoObject createFromParcel(Parcel in) {
            ListItemInfoObject listItemInfoObject= new ListItemInfoObject();

            // The no-argument constructor leaves the code at 0 until this read restores the single
            // int that writeToParcel wrote.
            listItemInfoObject.listItemInfoType = in.readInt();
            return listItemInfoObject;
        }

        @Override
        public ListItemInfoObject[] newArray(int size) {
            return new ListItemInfoObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getListItemInfoType() {
        return listItemInfoType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.listItemInfoType);
    }
}
