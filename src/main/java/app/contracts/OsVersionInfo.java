/*
 * Gson-mapped OS version entry. JSON key osVersion fills sdkVersion and key buildNumber fills
 * securityPatchDate, and toString prints them under the field names.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class OsVersionInfo {
    @SerializedName("osVersion")
    public String sdkVersion;
    @SerializedName("buildNumber")
    public String securityPatchDate;

    @Override
    public String toString() {
        return "sdkVersion : " + sdkVersion +
                ", securityPatchDate : " + securityPatchDate;
    }
}
