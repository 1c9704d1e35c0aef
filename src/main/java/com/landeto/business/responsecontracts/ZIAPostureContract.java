/*
 * Gson target for three posture strings. toString prints the word null for any value that is
 * absent.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ZIAPostureContract {

    @SerializedName("high")
    public String high;

    /**
     * The key is the short form med, while the field is named medium.
     */
    @SerializedName("med")
    public String medium;

    @SerializedName("low")
    public String low;

    @Override
    public String toString() {
        return "high : " + (high!=null?high:"null") +
                ", medium : " + (medium!=null?medium:"null") +
                ", low : " + (low!=null?low:"null");
    }
}
