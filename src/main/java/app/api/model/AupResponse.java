package app.api.model;

import java.util.List;

import q3.c_2;

/**
 * Inherits success and the error fields from BaseResponse.
 */
public class AupResponse extends BaseResponse {

    @c_2("aupEnabled")
    public boolean aupEnabled;

    @c_2("aupData")
    public String aupData;

    @c_2("aupType")
    public int aupType;

    /**
     * This key is snake_case, unlike the other keys here, and the field name matches it.
     */
    @c_2("aup_days")
    public int aup_days;

    @c_2("wbcUserAgentSuffix")
    public String wbcUserAgentSuffix;

    @c_2("enablePKCE")
    public boolean enablePKCE;

    @c_2("devicePosture")
    public List<String> devicePosture;

    @c_2("postureVersion")
    public long postureVersion;

    @c_2("cloudName")
    public String cloudName;

    @c_2("ziaCloudName")
    public String ziaCloudName;

    @c_2("companyId")
    public int companyId;

}
