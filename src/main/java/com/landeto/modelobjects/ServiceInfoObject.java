/*
 * Carries a user's email and three service-control flags, and can be passed between Android
 * components as a Parcelable. Parcel reads are positional, so writeToParcel and the private Parcel
 * constructor must handle the fields in the same order: the string first, then the three flags as
 * bytes. CREATOR is the entry point Android uses to rebuild instances. The email is fixed at
 * construction, while the web-security and private-access flags can be changed later through
 * setters.
 */
package com.landeto.modelobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceInfoObject implements Parcelable {
    /**
     * Android requires this exact name. newArray only allocates an empty array of the requested
     * size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ServiceInfoObject>() {
        @Override
        public final ServiceInfoObject createFromParcel(Parcel parcel) {
            return new ServiceInfoObject(parcel);
        }

        @Override
        public final ServiceInfoObject[] newArray(int size) {
            return new ServiceInfoObject[size];
        }
    };
    private final String userEmail;
    private boolean privateAccessControl;
    private boolean webSecurityControl;
    private boolean zdxControl;

    public ServiceInfoObject(String userEmail, boolean webSecurityControl, boolean privateAccessControl, boolean zdxControl) {
        this.userEmail = userEmail;
        this.webSecurityControl = webSecurityControl;
        this.privateAccessControl = privateAccessControl;
        this.zdxControl = zdxControl;
    }

    private ServiceInfoObject(Parcel parcel) {
        this.userEmail = parcel.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        this.webSecurityControl = parcel.readByte() != 0;
        this.privateAccessControl = parcel.readByte() != 0;
        this.zdxControl = parcel.readByte() != 0;
    }

    public String getUserEmail() {
        return this.userEmail;
    }

    public boolean isPrivateAccessControl() {
        return this.privateAccessControl;
    }

    public boolean isWebSecurityControl() {
        return this.webSecurityControl;
    }

    public boolean isZdxControl() {
        return this.zdxControl;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public void setPrivateAccessControl(boolean privateAccessControl) {
        this.privateAccessControl = privateAccessControl;
    }

    public void setWebSecurityControl(boolean webSecurityControl) {
        this.webSecurityControl = webSecurityControl;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.userEmail);
        parcel.writeByte(this.webSecurityControl ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.privateAccessControl ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.zdxControl ? (byte) 1 : (byte) 0);
    }
}
