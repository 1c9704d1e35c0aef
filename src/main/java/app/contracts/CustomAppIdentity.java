package app.contracts;

import java.util.List;

import q3.c_2;

/**
 * The JSON key "appData" fills appDataV4 and "id" fills appId; both address lists print through
 * List.toString, so null shows "null".
 */
public class CustomAppIdentity {
    @c_2("appName")
    public String appName;
    @c_2("active")
    public boolean active;
    @c_2("id")
    public int appId;
    @c_2("createdBy")
    public String createdBy;
    @c_2("editedBy")
    public String editedBy;
    @c_2("editedTimestamp")
    public long editedTimestamp;
    @c_2("appData")
    public List<AppAddress> appDataV4;
    @c_2("appDataV6")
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
