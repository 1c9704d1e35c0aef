/*
 * Gson-mapped message: an integer action code with a name and message text.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class ZDXMessageObject {
    @SerializedName("action") public int action;
    @SerializedName("name") public String name;
    @SerializedName("message") public String message;
}
