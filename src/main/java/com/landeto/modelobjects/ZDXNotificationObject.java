package com.landeto.modelobjects;

import serialization.SerializedKey;

/**
 * Event notification. The Java field is messageObject but the wire key is "message", so look it up
 * by that key.
 */
public class ZDXNotificationObject {
    @SerializedKey("event") public int event;
    /**
     * The payload is kept as a String, so any nested structure has to be parsed separately.
     */
    @SerializedKey("message") public String messageObject;
}
