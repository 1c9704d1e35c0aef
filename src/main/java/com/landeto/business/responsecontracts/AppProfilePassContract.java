/*
 * Response with salts and hash strings for the password and OTP checks, one String field per JSON
 * key, each left null when its key is absent. The class does not override toString, so printing an
 * instance shows only the class name and identity hash, never these values.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class AppProfilePassContract {

    /**
     * The response carries two separate salts: this one under "salt" and servicePasswordSalt under
     * its own key. Nothing in this class ties either salt to particular hash fields.
     */
    @SerializedName("salt")
    public String salt;

    @SerializedName("disablePasswordHash")
    public String disablePasswordHash;

    @SerializedName("uninstallPasswordHash")
    public String uninstallPasswordHash;

    @SerializedName("zccRevertPasswordHash")
    public String zccRevertPasswordHash;

    @SerializedName("logoutPasswordHash")
    public String logoutPasswordHash;

    @SerializedName("servicePasswordSalt")
    public String servicePasswordSalt;

    @SerializedName("servicePasswordHash")
    public String servicePasswordHash;

    @SerializedName("uninstallOtpHash")
    public String uninstallOtpHash;

    @SerializedName("exitOtpHash")
    public String exitOtpHash;

    @SerializedName("antiTamperingOtpHash")
    public String antiTamperingOtpHash;

    @SerializedName("disableDeceptionOtpHash")
    public String disableDeceptionOtpHash;

    @SerializedName("exitPasswordHash")
    public String exitPasswordHash;

    @SerializedName("revertOtpHash")
    public String revertOtpHash;

    @SerializedName("logoutOtpHash")
    public String logoutOtpHash;

    @SerializedName("disableZdpOtpHash")
    public String disableZdpOtpHash;

    @SerializedName("disableZdxOtpHash")
    public String disableZdxOtpHash;

    @SerializedName("disableZiaOtpHash")
    public String disableZiaOtpHash;

    @SerializedName("disableZpaOtpHash")
    public String disableZpaOtpHash;

    @SerializedName("zpaDisablePasswordHash")
    public String zpaDisablePasswordHash;

    @SerializedName("zdxDisablePasswordHash")
    public String zdxDisablePasswordHash;

    @SerializedName("zdpDisablePasswordHash")
    public String zdpDisablePasswordHash;

    @SerializedName("zadDisablePasswordHash")
    public String zadDisablePasswordHash;

}
