/*
 * Gson model for OIDC endpoint configuration on top of BaseResponse.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class OidcConfigResponse extends BaseResponse {

    /**
     * These keys use snake_case, unlike most of the other models, so renaming the Java fields does
     * not change the JSON names.
     */
    @SerializedName("token_endpoint")
    public String tokenEndpoint;

    @SerializedName("authorization_endpoint")
    public String authorizationEndpoint;

    @SerializedName("issuer")
    public String issuer;

    @SerializedName("jwks_uri")
    public String jwks_uri;
}
