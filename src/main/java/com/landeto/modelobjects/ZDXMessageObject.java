package com.landeto.modelobjects;

import serialization.SerializedKey;

/**
 * Message bound by key. Action is a raw int whose values are set by the producing side.
 */
public class ZDXMessageObject {
    @SerializedKey("action") public int action;
    @SerializedKey("name") public String name;
    @SerializedKey("message") public String message;
}
