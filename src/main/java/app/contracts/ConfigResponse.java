package app.contracts;

import com.landeto.business.responsecontracts.CompanyInfoContract;
import com.landeto.business.responsecontracts.DeviceInfoContract;
import com.landeto.business.responsecontracts.PolicyInfoContract;
import com.landeto.business.responsecontracts.PostureInfoContract;

import q3.c_2;

/**
 * Not all fields are printed: error and entitlementVersion never appear in toString.
 */
public class ConfigResponse {
    @c_2("success")
    public String success;
    @c_2("error")
    public String error;
    @c_2("deviceInfo")
    public DeviceInfoContract deviceInfo;
    @c_2("companyInfo")
    public CompanyInfoContract companyInfo;
    @c_2("postureInfo")
    public PostureInfoContract postureInfo;
    @c_2("policyInfo")
    public PolicyInfoContract policyInfo;
    @c_2("postureVersion")
    public long postureVersion;
    @c_2("companyConfigVersion")
    public long companyConfigVersion;
    @c_2("policyVersion")
    public long policyVersion;
    @c_2("entitlementVersion")
    public long entitlementVersion;

    @Override
    public String toString() {
        StringBuilder sDevicePosture = new StringBuilder();
        // Each posture is wrapped as "{...}, " inside outer braces; two postures print "{{a}, {b},
        // }", an empty list "{}".
        if (postureInfo != null && postureInfo.devicePosture != null
                && !postureInfo.devicePosture.isEmpty()) {
            for (DevicePosture devicePosture : postureInfo.devicePosture) {
                sDevicePosture.append("{");
                sDevicePosture.append(devicePosture.toString());
                sDevicePosture.append("}, ");
            }
        }
        // A null postureInfo or devicePosture list prints "null"; the other nested contracts print
        // "null" only when they are null themselves.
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
