/*
 * Gson model for a reply that extends BaseResponse with acceptable-use settings, posture entries,
 * cloud names and a company id. It only carries values and has no logic.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AupResponse extends BaseResponse {

    @SerializedName("aupEnabled")
    public boolean aupEnabled;

    @SerializedName("aupData")
    public String aupData;

    @SerializedName("aupType")
    public int aupType;

    /**
     * The only snake_case key in this class, so the JSON name must stay exactly "aup_days".
     */
    @SerializedName("aup_days")
    public int aup_days;

    @SerializedName("wbcUserAgentSuffix")
    public String wbcUserAgentSuffix;

    @SerializedName("enablePKCE")
    public boolean enablePKCE;

    @SerializedName("devicePosture")
    public List<String> devicePosture;

    /**
     * A long, like postureVersion in AppConfigResponse, so the two can be compared directly.
     */
    @SerializedName("postureVersion")
    public long postureVersion;

    @SerializedName("cloudName")
    public String cloudName;

    @SerializedName("ziaCloudName")
    public String ziaCloudName;

    @SerializedName("companyId")
    public int companyId;

}
