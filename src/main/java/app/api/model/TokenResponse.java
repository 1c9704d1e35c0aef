/*
 * Gson model for a token reply on top of BaseResponse, with access and id tokens, lifetime and
 * type.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse extends BaseResponse {
    @SerializedName("accessToken")
    public String accessToken;

    @SerializedName("idToken")
    public String idToken;

    /**
     * expiresIn is a plain int.
     */
    @SerializedName("expiresIn")
    public int expiresIn;

    @SerializedName("tokenType")
    public String tokenType;
}
