/*
 * Gson-mapped configuration reply that bundles device, company, posture and policy sections with
 * version counters for posture, company configuration, policy and entitlement. toString calls each
 * section's own toString and prints null for any section that is missing. It expands the posture
 * section's devicePosture list entry by entry.
 */
package app.contracts;

import com.landeto.business.responsecontracts.CompanyInfoContract;
import com.landeto.business.responsecontracts.DeviceInfoContract;
import com.landeto.business.responsecontracts.PolicyInfoContract;
import com.landeto.business.responsecontracts.PostureInfoContract;

import com.google.gson.annotations.SerializedName;

public class ConfigResponse {
    @SerializedName("success")
    public String success;
    @SerializedName("error")
    public String error;
    @SerializedName("deviceInfo")
    public DeviceInfoContract deviceInfo;
    @SerializedName("companyInfo")
    public CompanyInfoContract companyInfo;
    @SerializedName("postureInfo")
    public PostureInfoContract postureInfo;
    @SerializedName("policyInfo")
    public PolicyInfoContract policyInfo;
    /**
     * These primitive long versions read as 0 when the JSON omits them.
     */
    @SerializedName("postureVersion")
    public long postureVersion;
    @SerializedName("companyConfigVersion")
    public long companyConfigVersion;
    @SerializedName("policyVersion")
    public long policyVersion;
    @SerializedName("entitlementVersion")
    public long entitlementVersion;

    @Override
    public String toString() {
        StringBuilder sDevicePosture = new StringBuilder();
        // The list is walked only when postureInfo and its devicePosture are both present and
        // non-empty. An empty list still prints as {} in the return below, while a missing one
        // prints null.
        if (postureInfo != null && postureInfo.devicePosture != null
                && !postureInfo.devicePosture.isEmpty()) {
            for (DevicePosture devicePosture : postureInfo.devicePosture) {
                sDevicePosture.append("{");
                sDevicePosture.append(devicePosture.toString());
                sDevicePosture.append("}, ");
            }
        }
        // companyOrgId is printed as fixed HIDDEN text, and entitlementVersion is not printed.
        return "success : " + success + ", deviceInfo : " +
                (deviceInfo != null ? deviceInfo.toString() : "null") +
                ", companyInfo : " +
                (companyInfo != null ? companyInfo.toString() : "null") +
                ", policyInfo : " +
                (policyInfo != null ? policyInfo.toString() : "null") +
                ", companyOrgId : HIDDEN" +
                ", devicePosture : " +
                ((postureInfo == null || postureInfo.devicePosture == null) ? "null" :
                  "{" +sDevicePosture +"}") +
                ", postureVersion : " + postureVersion +
                ", companyConfigVersion : " + companyConfigVersion +
                ", policyVersion : " + policyVersion;
    }
}
