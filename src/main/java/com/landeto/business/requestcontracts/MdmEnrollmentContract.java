/*
 * Holds enrollment fields as public Strings, each mapped by @SerializedName to a JSON key. There
 * is no constructor, so every field stays null until a caller sets it.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

public class MdmEnrollmentContract {
    @SerializedName("deviceIdentifier")
    public String deviceIdentifier;
    @SerializedName("deviceToken")
    public String deviceToken;
    @SerializedName("ownership")
    public String ownership;
    @SerializedName("userDomain")
    public String userDomain;
    @SerializedName("userName")
    public String userName;
    @SerializedName("cloudName")
    public String cloudName;
    @SerializedName("autoEnrollWithMDM")
    public String autoEnrollWithMDM;
}
