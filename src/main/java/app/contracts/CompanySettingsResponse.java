package app.contracts;

import java.util.List;

import q3.c_2;

/**
 * JSON keys aup_type, aup_days, proxy_enabled and zpn_enabled fill the camel-case fields; the
 * three versions start at 0.
 */
public class CompanySettingsResponse {
    @c_2("success")
    public String success;
    @c_2("policyVersion")
    public long policyVersion = 0;
    @c_2("postureVersion")
    public long postureVersion = 0;
    @c_2("companyConfigVersion")
    public long companyConfigVersion = 0;
    @c_2("aup_type")
    public int aupType;
    @c_2("aup_days")
    public int aupDays;
    @c_2("proxy_enabled")
    public String proxyEnabled;
    @c_2("zpn_enabled")
    public String zpnEnabled;
    @c_2("error")
    public String errorCode;
    @c_2("logFetchTs")
    public long logFetchTs;
    @c_2("deviceOtpSha256Array")
    public List<String> deviceOtpSha256Array;

    /**
     * deviceOtpSha256Array is never printed; proxyEnabled and zpnEnabled print as strings.
     */
    @Override
    public String toString() {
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
