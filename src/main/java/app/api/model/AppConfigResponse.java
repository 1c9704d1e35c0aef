/*
 * Gson model for an app configuration reply, with its own success flag and an integer error
 * instead of extending BaseResponse. Because the class has a no-argument constructor, Gson keeps
 * the field initializers below for any key the JSON omits. So error reads 0, success false, and
 * the version counters 0, while the fields without initializers stay null or 0.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AppConfigResponse {

    @SerializedName("error")
    public int error = 0;

    @SerializedName("success")
    public boolean success = false;

    @SerializedName("entitlementVersion")
    public long entitlementVersion;

    @SerializedName("deviceOtpSha256Array")
    public List<String> deviceOtpSha256Array;

    @SerializedName("errorMessage")
    public String errorMessage;

    /**
     * The version is held as a string, so a missing key yields the text "0" rather than null.
     */
    @SerializedName("themeVersion")
    public String themeVersion = "0";

    @SerializedName("keepAliveDisabled")
    public int keepAliveDisabled = 0;

    @SerializedName("logFetchTs")
    public long logFetchTs = 0;

    @SerializedName("companySize")
    public String companySize;

    @SerializedName("policyVersion")
    public long policyVersion = 0;

    @SerializedName("postureVersion")
    public long postureVersion = 0;

    @SerializedName("companyConfigVersion")
    public long companyConfigVersion = 0;

}
