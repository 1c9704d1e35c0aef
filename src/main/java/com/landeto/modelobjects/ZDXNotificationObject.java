/*
 * Gson-mapped notification; field messageObject maps to the JSON "message" key.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class ZDXNotificationObject {
    @SerializedName("event") public int event;
    @SerializedName("message") public String messageObject;
}
