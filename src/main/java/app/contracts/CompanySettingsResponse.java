/*
 * Gson-mapped company settings reply: version numbers for policy, posture and company
 * configuration, the aup type and day count, proxy and zpn switches held as strings, an error
 * code, a log fetch timestamp and the list of strings in deviceOtpSha256Array.
 */
package app.contracts;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CompanySettingsResponse {
    @SerializedName("success")
    public String success;
    @SerializedName("policyVersion")
    public long policyVersion = 0;
    @SerializedName("postureVersion")
    public long postureVersion = 0;
    @SerializedName("companyConfigVersion")
    public long companyConfigVersion = 0;
    @SerializedName("aup_type")
    public int aupType;
    @SerializedName("aup_days")
    public int aupDays;
    @SerializedName("proxy_enabled")
    public String proxyEnabled;
    @SerializedName("zpn_enabled")
    public String zpnEnabled;
    /**
     * JSON key error fills errorCode.
     */
    @SerializedName("error")
    public String errorCode;
    @SerializedName("logFetchTs")
    public long logFetchTs;
    @SerializedName("deviceOtpSha256Array")
    public List<String> deviceOtpSha256Array;

    @Override
    public String toString() {
        // The HIDDEN entries are fixed text, and deviceOtpSha256Array is not printed.
        return "success : " + success +
                ", policyVersion : " + policyVersion +
                ", postureVersion : " + postureVersion +
                ", companyConfigVersion : " + companyConfigVersion +
                ", servicePasswordSha2 : HIDDEN, servicePasswordSalt : HIDDEN" +
                ", aupType : " + aupType +
                ", aupDays : " + aupDays +
                ", proxyEnabled : " + proxyEnabled +
                ", zpnEnabled : " + zpnEnabled +
                ", errorCode : " + errorCode +
                ", logFetchTs : " + logFetchTs;
    }
}
