/*
 * Gson model for a proxy credentials reply, holding username, password, user and org ids and
 * status on top of BaseResponse.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class ProxyConfigResponse extends BaseResponse {

    @SerializedName("proxyUsername")
    public String proxyUsername;

    @SerializedName("proxyPassword")
    public String proxyPassword;

    /**
     * userId is an int, while orgId and smcaId are strings.
     */
    @SerializedName("userId")
    public int userId;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("smcaId")
    public String smcaId;

    @SerializedName("status")
    public String status;

}
