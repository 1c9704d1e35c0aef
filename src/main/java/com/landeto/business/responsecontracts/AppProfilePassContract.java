package com.landeto.business.responsecontracts;

import json.FieldName;

/**
 * Holds hashes and salts only as received strings. Nothing here hashes or compares them. There is
 * no toString override, so logging an instance prints Object's default text rather than any of
 * these values.
 */
public class AppProfilePassContract {

    @FieldName("salt")
    public String salt;

    @FieldName("disablePasswordHash")
    public String disablePasswordHash;

    @FieldName("uninstallPasswordHash")
    public String uninstallPasswordHash;

    @FieldName("zccRevertPasswordHash")
    public String zccRevertPasswordHash;

    @FieldName("logoutPasswordHash")
    public String logoutPasswordHash;

    @FieldName("servicePasswordSalt")
    public String servicePasswordSalt;

    @FieldName("servicePasswordHash")
    public String servicePasswordHash;

    @FieldName("uninstallOtpHash")
    public String uninstallOtpHash;

    @FieldName("exitOtpHash")
    public String exitOtpHash;

    @FieldName("antiTamperingOtpHash")
    public String antiTamperingOtpHash;

    @FieldName("disableDeceptionOtpHash")
    public String disableDeceptionOtpHash;

    @FieldName("exitPasswordHash")
    public String exitPasswordHash;

    @FieldName("revertOtpHash")
    public String revertOtpHash;

    @FieldName("logoutOtpHash")
    public String logoutOtpHash;

    @FieldName("disableZdpOtpHash")
    public String disableZdpOtpHash;

    @FieldName("disableZdxOtpHash")
    public String disableZdxOtpHash;

    @FieldName("disableZiaOtpHash")
    public String disableZiaOtpHash;

    @FieldName("disableZpaOtpHash")
    public String disableZpaOtpHash;

    @FieldName("zpaDisablePasswordHash")
    public String zpaDisablePasswordHash;

    @FieldName("zdxDisablePasswordHash")
    public String zdxDisablePasswordHash;

    @FieldName("zdpDisablePasswordHash")
    public String zdpDisablePasswordHash;

    @FieldName("zadDisablePasswordHash")
    public String zadDisablePasswordHash;

}
