/*
 * Gson target holding the device posture entries read from the devicePosture key; the list is null
 * when the key is absent.
 */
package com.landeto.business.responsecontracts;

import app.contracts.DevicePosture;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PostureInfoContract {

    @SerializedName("devicePosture")
    public List<DevicePosture> devicePosture;

}
