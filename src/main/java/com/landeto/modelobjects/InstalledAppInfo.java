/*
 * Carries an installed app's name, package name and icon, and turns the icon into a Base64 string
 * of a low-quality JPEG during construction. Only the name and package name cross a Parcel:
 * writeToParcel and CREATOR move those two strings in the same order. An instance rebuilt from a
 * parcel therefore has both the icon drawable and the icon string null.
 */
package com.landeto.modelobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import app.util.ExceptionFormatter;

import java.io.ByteArrayOutputStream;

public class InstalledAppInfo implements Parcelable {

    private final String TAG = getClass().getName();
    private String appIcon;
    private Drawable appIconDrawable;
    private String appName;
    private String packageName;

    public InstalledAppInfo() {
    }

    /**
     * When Img is null, appIcon stays null; when any step of the conversion throws, the error is
     * logged and appIcon becomes the empty string.
     */
    public InstalledAppInfo(String strAppName, String strPackageName, Drawable Img) {
        super();
        this.appName = strAppName;
        this.packageName = strPackageName;
        this.appIconDrawable = Img;

        if(appIconDrawable != null) {
            try {

                Bitmap appIconBitmap;

                // A BitmapDrawable already holds a bitmap. Any other drawable is drawn onto a new
                // ARGB_8888 bitmap sized to its intrinsic width and height. A drawable without an
                // intrinsic size reports -1, which makes createBitmap throw and lands in the
                // catch.
                if(appIconDrawable instanceof BitmapDrawable) {
                    appIconBitmap = ((BitmapDrawable) appIconDrawable).getBitmap();
                } else {
                    appIconBitmap = Bitmap.createBitmap(appIconDrawable.getIntrinsicWidth(), appIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(appIconBitmap);
                    appIconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    appIconDrawable.draw(canvas);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Quality 10 out of 100 keeps the encoded string short at the cost of image
                // detail.
                appIconBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);

                byte[] b = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output, so whoever decodes this
                // string needs a decoder that tolerates them.
                appIcon = Base64.encodeToString(b, Base64.DEFAULT);

            } catch(Exception e) {
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
                appIcon = "";
            }
        }
    }

    public static final Parcelable.Creator<InstalledAppInfo> CREATOR = new Parcelable.Creator<InstalledAppInfo>() {

        @Override
        public InstalledAppInfo createFromParcel(Parcel in) {
            InstalledAppInfo instance = new InstalledAppInfo();

            // Reads in the order writeToParcel writes, name then package name, because Parcel
            // reads are positional.
            instance.appName = in.readString();
            instance.packageName = in.readString();

            return instance;
        }

        @Override
        public InstalledAppInfo[] newArray(int size) {
            return new InstalledAppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppIcon() {

        return appIcon;
    }

    public String getAppName() {

        return appName;
    }

    public String getPackageName() {

        return packageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
    }
}
