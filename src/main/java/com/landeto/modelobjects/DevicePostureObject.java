/*
 * Carries one posture check result. Gson writes postureId under the JSON key id, and the
 * two-argument constructor leaves name and udid null.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class DevicePostureObject {
    @SerializedName("id")
    private final long postureId;
    private final int result;
    private String name;
    private String udid;

    public DevicePostureObject(long postureId, int result) {
        this.postureId = postureId;
        this.result = result;
    }

    public DevicePostureObject(long postureId, int result, String name, String udid) {
        this.postureId = postureId;
        this.result = result;
        this.name = name;
        this.udid = udid;
    }
}
