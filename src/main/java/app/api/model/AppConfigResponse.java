package app.api.model;

import java.util.List;

import q3.c_2;

/**
 * Does not extend BaseResponse; it carries its own success flag, a numeric error and errorMessage.
 */
public class AppConfigResponse {

    @c_2("error")
    public int error = 0;

    @c_2("success")
    public boolean success = false;

    @c_2("entitlementVersion")
    public long entitlementVersion;

    @c_2("deviceOtpSha256Array")
    public List<String> deviceOtpSha256Array;

    @c_2("errorMessage")
    public String errorMessage;

    /**
     * Held as a String starting at "0", unlike the long version fields.
     */
    @c_2("themeVersion")
    public String themeVersion = "0";

    @c_2("keepAliveDisabled")
    public int keepAliveDisabled = 0;

    @c_2("logFetchTs")
    public long logFetchTs = 0;

    @c_2("companySize")
    public String companySize;

    @c_2("policyVersion")
    public long policyVersion = 0;

    @c_2("postureVersion")
    public long postureVersion = 0;

    @c_2("companyConfigVersion")
    public long companyConfigVersion = 0;

}
