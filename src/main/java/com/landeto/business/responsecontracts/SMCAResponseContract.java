/*
 * Gson target for an id, a user id and proxy credentials. It has no toString, so logging it shows
 * only the class name and identity hash.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class SMCAResponseContract {
    @SerializedName("smca_id")
    public String smcaId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("proxy_username")
    public String proxyUserName;
    @SerializedName("proxy_password")
    public String proxyPassword;
}
