package app.api.model;

import q3.c_2;

public class ZpaConfigResponse extends BaseResponse {

    @c_2("orgId")
    public String orgId;

    @c_2("zpaCloudName")
    public String zpaCloudName;

    @c_2("signedCert")
    public String signedCert;

    @c_2("zpaBrokerUrl")
    public String zpaBrokerUrl;

    /**
     * The only numeric field in this class.
     */
    @c_2("zpaPort")
    public int zpaPort;

    @c_2("zpaRootCa")
    public String zpaRootCa;

    /**
     * Held separately from zpaRootCa; both can be present.
     */
    @c_2("zpaRootCaV2")
    public String zpaRootCaV2;

    @c_2("status")
    public String status;

}
