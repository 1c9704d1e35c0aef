/*
 * Gson-mapped pair of a cloud name and a host name, where JSON key ma_hostname fills maHostName.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class CloudInfo {
    @SerializedName("cloud_name")
    public String cloud;
    @SerializedName("ma_hostname")
    public String maHostName;

    @Override
    public String toString() {
        return "cloud : " + cloud + ", maHostName : " + maHostName;
    }
}
