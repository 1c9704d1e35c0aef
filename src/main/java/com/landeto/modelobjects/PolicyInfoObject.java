/*
 * Immutable pair of a login name and a device id, both strings set once and returned by getters.
 */
package com.landeto.modelobjects;

public class PolicyInfoObject {

    private final String loginName;
    private final String deviceId;

    public PolicyInfoObject(String loginName, String deviceId) {

        this.loginName = loginName;
        this.deviceId = deviceId;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public String getLoginName() {

        return loginName;
    }
}
