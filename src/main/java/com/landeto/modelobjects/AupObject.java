/*
 * Holds AUP settings and the company id. There are two constructors: a full one, and a no-arg one
 * that gives disabled defaults. All fields are final and read through getters.
 */
package com.landeto.modelobjects;

public class AupObject {
    private final boolean aupEnabled;
    private final int aupType;
    private final int aupDays;
    private final String aupData;
    private final boolean enablePkce;
    private final int companyId;

    /**
     * enablePkce comes before aupData in the parameter list, unlike the field order.
     */
    public AupObject(boolean aupEnabled, int aupType, int aupDays, boolean enablePkce, String aupData, int companyId) {
        this.aupEnabled = aupEnabled;
        this.aupType = aupType;
        this.aupDays = aupDays;
        this.enablePkce = enablePkce;
        this.aupData = aupData;
        this.companyId = companyId;
    }

    /**
     * The default is disabled, with zero type, days and company id. aupData is an empty string
     * rather than null, so getAupData on this path returns "".
     */
    public AupObject() {
        this.aupEnabled = false;
        this.aupType = 0;
        this.aupDays = 0;
        this.enablePkce = false;
        this.aupData = "";
        this.companyId = 0;
    }

    public String getAupData() {
        return aupData;
    }

    public int getAupDays() {
        return aupDays;
    }

    public boolean isAupEnabled() {
        return aupEnabled;
    }

    public int getAupType() {
        return aupType;
    }

    public int getCompanyId() {
        return companyId;
    }

    public boolean isEnablePkce() {
        return enablePkce;
    }

    @Override
    public String toString() {
        // aupData is printed in full, with no masking.
        return "aupEnabled : " + isAupEnabled() +
                ", aupType : " + getAupType() +
                ", aupDays : " + getAupDays() +
                ", aupData : " + getAupData() +
                ", enablePkce : " + isEnablePkce() +
                ", companyId : " + getCompanyId();
    }
}
