package com.landeto.business.requestcontracts;

/**
 * The arguments of a password login (doLogin) to the auth library.
 */
public class LoginRequestContract {
    public String userName;
    public String password;
    public String domain;
    public String deviceId;
    public String deviceType;
    public String appType;
    public String cloudName;

    /**
     * The user name and password print only as HIDDEN or null.
     */
    @Override
    public String toString() {
        return "userName : " + (userName != null ? "HIDDEN" : "null")
                + ", password : " + (password != null ? "HIDDEN" : "null")
                + ", domain : " + domain
                + ", deviceId : " + deviceId
                + ", deviceType : " + deviceType
                + ", appType : " + appType
                + ", cloudName : " + cloudName;
    }
}
