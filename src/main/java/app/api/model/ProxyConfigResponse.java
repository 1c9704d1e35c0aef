package app.api.model;

import q3.c_2;

public class ProxyConfigResponse extends BaseResponse {

    @c_2("proxyUsername")
    public String proxyUsername;

    @c_2("proxyPassword")
    public String proxyPassword;

    /**
     * userId is an int, while orgId and smcaId are Strings.
     */
    @c_2("userId")
    public int userId;

    @c_2("orgId")
    public String orgId;

    @c_2("smcaId")
    public String smcaId;

    @c_2("status")
    public String status;

}
