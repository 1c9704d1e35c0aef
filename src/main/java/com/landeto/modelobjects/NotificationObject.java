/*
 * Holds one notification's id, date text, body text, read flag and type, and moves all five across
 * a Parcel. writeToParcel and CREATOR.createFromParcel must keep the same sequence: int id, date
 * string, text string, read flag as an int, int type. Adding a field means adding it at the same
 * position in both.
 */
package com.landeto.modelobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationObject implements Parcelable {

    private int notificationId;
    private String notificationDate;
    private String notificationText;
    private boolean notificationRead;
    private int notificationType;

    public NotificationObject(){

    }

    /**
     * Argument order matches the parcel order: id, date, text, read flag, type.
     */
    public NotificationObject(final int mNotificationId, final String mNotificationDate,
                              final String mNotificationText, final boolean mNotificationRead, final int mNotificationType){

        this.notificationId = mNotificationId;
        this.notificationDate = mNotificationDate;
        this.notificationRead = mNotificationRead;
        this.notificationText = mNotificationText;
        this.notificationType = mNotificationType;
    }


    public static final Parcelable.Creator<NotificationObject> CREATOR = new Parcelable.Creator<NotificationObject>() {

        @Override
        public NotificationObject createFromParcel(Parcel in) {
            // The empty constructor leaves defaults that the reads below overwrite, in write
            // order.
            NotificationObject notificationObject = new NotificationObject();

            notificationObject.notificationId = in.readInt();
            notificationObject.notificationDate = in.readString();
            notificationObject.notificationText = in.readString();
            // The read flag travels as an int; writeToParcel writes 1 for true and 0 for false,
            // and only 1 reads back as true.
            notificationObject.notificationRead = in.readInt() == 1;
            notificationObject.notificationType = in.readInt();

            return notificationObject;
        }

        @Override
        public NotificationObject[] newArray(int size) {
            return new NotificationObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public boolean isNotificationRead() {
        return notificationRead;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel exactly, because Parcel reads are positional and
        // a swap would put values in the wrong fields.
        dest.writeInt(this.notificationId);
        dest.writeString(this.notificationDate);
        dest.writeString(this.notificationText);
        dest.writeInt(this.notificationRead ? 1: 0);
        dest.writeInt(this.notificationType);
    }
}
