package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * The type Device login contract.
 */
public class DeviceLoginContract{

    /**
     * The Device type
     */
    @SerializedName("device_type")
    public String deviceType;
    /**
     * The Login name
     */
    @SerializedName("login_name")
    public final String loginName;

    /**
     * Instantiates a new Device login contract.
     *
     * @param loginName   the login name
     * @param deviceType the device Type
     */
    public DeviceLoginContract(String loginName, String deviceType){
        // loginName is final and must be fixed here. deviceType stays assignable after
        // construction.
        this.loginName = loginName;
        this.deviceType = deviceType;
    }

    /**
     * loginName prints only as HIDDEN or null. deviceType prints its actual value.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();

        builder.append("loginName : ");
        builder.append(loginName != null ? "HIDDEN" : "null");

        builder.append(", deviceType : ");
        builder.append(deviceType);

        return builder.toString();
    }

}
