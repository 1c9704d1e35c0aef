/*
 * Gson model for one cloud service entry with name, hostname and service id, all kept as strings.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class CloudServiceInfo {

    @SerializedName(value="name")
    public String name;

    @SerializedName(value="hostname")
    public String hostname;

    @SerializedName(value="serviceId")
    public String serviceId;

}
