package app.api.model;

import q3.c_2;

public class OidcConfigResponse extends BaseResponse {

    @c_2("token_endpoint")
    public String tokenEndpoint;

    @c_2("authorization_endpoint")
    public String authorizationEndpoint;

    @c_2("issuer")
    public String issuer;

    /**
     * Keys here are snake_case; only this field keeps the key's spelling.
     */
    @c_2("jwks_uri")
    public String jwks_uri;
}
