package com.landeto.business.responsecontracts;

import app.contracts.DevicePosture;

import java.util.List;

import q3.c_2;

/**
 * Wraps the device posture list. The list is null until set.
 */
public class PostureInfoContract {

    @c_2("devicePosture")
    public List<DevicePosture> devicePosture;

}
