/*
 * Request body of two strings: Gson sends deviceHash under the key "deviceInfo" and applications
 * under "apps_data".
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AppDataContract {

    @SerializedName("deviceInfo")
    public String deviceHash;

    @SerializedName("apps_data")
    public String applications;
}
