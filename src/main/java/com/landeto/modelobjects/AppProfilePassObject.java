/*
 * Holds password and OTP hash strings plus salts, copied field by field from a profile-pass
 * contract. The final fields are fixed at construction. The non-final OTP and service fields can
 * be replaced later through setters. There is no toString, so printing the object shows only the
 * class name and identity hash, not any of the hashes.
 */
package com.landeto.modelobjects;

import com.landeto.business.responsecontracts.AppProfilePassContract;

public class AppProfilePassObject {
    /**
     * These password hashes and the salt are final, so once the constructor sets them they cannot
     * be changed.
     */
    private final String logoutPasswordHash;
    private final String uninstallPasswordHash;
    private final String disablePasswordHash;
    private final String exitPasswordHash;
    private final String zdxDisablePasswordHash;
    private final String zadDisablePasswordHash;
    private final String zpaDisablePasswordHash;
    private final String zdpDisablePasswordHash;
    private final String zccRevertPasswordHash;
    private final String salt;
    private final String revertOtpHash;
    private final String disableDeceptionOtpHash;
    private final String antiTamperingOtpHash;
    private final String exitOtpHash;
    /**
     * The non-final fields start from the contract's values and may be overwritten by the setters
     * below.
     */
    private String disableZiaOtpHash;
    private String disableZpaOtpHash;
    private String disableZdxOtpHash;
    /**
     * The constructor does not copy disableZadOtpHash, so it stays null until setDisableZadOtpHash
     * is called.
     */
    private String disableZadOtpHash;
    private String disableZdpOtpHash;
    private String logoutOtpHash;
    private String servicePasswordHash;
    private String servicePasswordSalt;
    private String uninstallOtpHash;

    /**
     * The constructor dereferences profilePassContract on its first line, so a null argument
     * throws NullPointerException. Each field takes the contract's String reference, which is
     * immutable, so later edits to the contract's fields do not reach this object.
     */
    public AppProfilePassObject(AppProfilePassContract profilePassContract) {
        this.logoutPasswordHash = profilePassContract.logoutPasswordHash;
        this.uninstallPasswordHash = profilePassContract.uninstallPasswordHash;
        this.disablePasswordHash = profilePassContract.disablePasswordHash;
        this.exitPasswordHash = profilePassContract.exitPasswordHash;
        this.zdxDisablePasswordHash = profilePassContract.zdxDisablePasswordHash;
        this.zadDisablePasswordHash = profilePassContract.zadDisablePasswordHash;
        this.zpaDisablePasswordHash = profilePassContract.zpaDisablePasswordHash;
        this.zdpDisablePasswordHash = profilePassContract.zdpDisablePasswordHash;
        this.zccRevertPasswordHash = profilePassContract.zccRevertPasswordHash;
        this.servicePasswordSalt = profilePassContract.servicePasswordSalt;
        this.servicePasswordHash = profilePassContract.servicePasswordHash;
        this.salt = profilePassContract.salt;
        this.logoutOtpHash = profilePassContract.logoutOtpHash;
        this.exitOtpHash = profilePassContract.exitOtpHash;
        this.revertOtpHash = profilePassContract.revertOtpHash;
        this.uninstallOtpHash = profilePassContract.uninstallOtpHash;
        this.disableZiaOtpHash = profilePassContract.disableZiaOtpHash;
        this.disableZpaOtpHash = profilePassContract.disableZpaOtpHash;
        this.disableZdxOtpHash = profilePassContract.disableZdxOtpHash;
        this.disableDeceptionOtpHash = profilePassContract.disableDeceptionOtpHash;
        this.antiTamperingOtpHash = profilePassContract.antiTamperingOtpHash;
        this.disableZdpOtpHash = profilePassContract.disableZdpOtpHash;
    }

    public String getDisablePasswordHash() {
        return disablePasswordHash;
    }

    public String getDisableZdpOtpHash() {
        return disableZdpOtpHash;
    }

    public String getDisableZdxOtpHash() {
        return disableZdxOtpHash;
    }

    public String getDisableZiaOtpHash() {
        return disableZiaOtpHash;
    }

    public String getDisableZpaOtpHash() {
        return disableZpaOtpHash;
    }

    public String getLogoutOtpHash() {
        return logoutOtpHash;
    }

    public String getLogoutPasswordHash() {
        return logoutPasswordHash;
    }

    public String getSalt() {
        return salt;
    }

    public String getZdxDisablePasswordHash() {
        return zdxDisablePasswordHash;
    }

    public String getZpaDisablePasswordHash() {
        return zpaDisablePasswordHash;
    }

    /**
     * The setters do no null check, so passing null clears the stored hash.
     */
    public void setDisableZadOtpHash(String disableZadOtpHash) {
        this.disableZadOtpHash = disableZadOtpHash;
    }

    public void setDisableZdpOtpHash(String disableZdpOtpHash) {
        this.disableZdpOtpHash = disableZdpOtpHash;
    }

    public void setDisableZdxOtpHash(String disableZdxOtpHash) {
        this.disableZdxOtpHash = disableZdxOtpHash;
    }

    public void setDisableZiaOtpHash(String disableZiaOtpHash) {
        this.disableZiaOtpHash = disableZiaOtpHash;
    }

    public void setDisableZpaOtpHash(String disableZpaOtpHash) {
        this.disableZpaOtpHash = disableZpaOtpHash;
    }

    /**
     * Overwrites the logout OTP hash that the constructor copied from the contract.
     */
    public void setLogoutOtpHash(String logoutOtpHash) {
        this.logoutOtpHash = logoutOtpHash;
    }

    public void setUninstallOtpHash(String uninstallOtpHash) {
        this.uninstallOtpHash = uninstallOtpHash;
    }
}
