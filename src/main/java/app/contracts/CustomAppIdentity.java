/*
 * Gson-mapped definition of one custom application: its name, active state, numeric id, who
 * created and last edited it and when, and its IPv4 and IPv6 endpoint lists. JSON key appData
 * fills appDataV4, and key id fills appId. toString relies on List.toString, so each endpoint
 * prints through AppAddress.toString.
 */
package app.contracts;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CustomAppIdentity {
    @SerializedName("appName")
    public String appName;
    @SerializedName("active")
    public boolean active;
    @SerializedName("id")
    public int appId;
    @SerializedName("createdBy")
    public String createdBy;
    @SerializedName("editedBy")
    public String editedBy;
    @SerializedName("editedTimestamp")
    public long editedTimestamp;
    @SerializedName("appData")
    public List<AppAddress> appDataV4;
    @SerializedName("appDataV6")
    public List<AppAddress> appDataV6;

    @Override
    public String toString() {
        return "active : " + active + "appDataV4 : " + appDataV4 +
                " appDataV6 : " + appDataV6 +
                " appName : " + appName +
                " createdBy : " + createdBy +
                " editedBy : " + editedBy +
                " editedTimestamp : " + editedTimestamp +
                " appId : " + appId;
    }
}
