package com.landeto.business.requestcontracts;

/**
 * There is no constructor, so any field not assigned stays null. autoEnrollWithMDM is a String
 * rather than a boolean.
 */
public class MdmEnrollmentContract {
    @q3.c_2("deviceIdentifier")
    public String deviceIdentifier;
    @q3.c_2("deviceToken")
    public String deviceToken;
    @q3.c_2("ownership")
    public String ownership;
    @q3.c_2("userDomain")
    public String userDomain;
    @q3.c_2("userName")
    public String userName;
    @q3.c_2("cloudName")
    public String cloudName;
    @q3.c_2("autoEnrollWithMDM")
    public String autoEnrollWithMDM;
}
