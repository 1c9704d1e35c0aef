/*
 * Gson model for a reply on top of BaseResponse with org id, cloud name, signed certificate,
 * broker URL and port, root CAs and status.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class ZpaConfigResponse extends BaseResponse {

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("zpaCloudName")
    public String zpaCloudName;

    @SerializedName("signedCert")
    public String signedCert;

    @SerializedName("zpaBrokerUrl")
    public String zpaBrokerUrl;

    /**
     * The port is an int, so a missing key reads 0.
     */
    @SerializedName("zpaPort")
    public int zpaPort;

    @SerializedName("zpaRootCa")
    public String zpaRootCa;

    /**
     * Both root CA fields are parsed independently; this class does not choose between them.
     */
    @SerializedName("zpaRootCaV2")
    public String zpaRootCaV2;

    @SerializedName("status")
    public String status;

}
