package app.api.model;

import q3.c_2;

public class TokenResponse extends BaseResponse {
    @c_2("accessToken")
    public String accessToken;

    @c_2("idToken")
    public String idToken;

    /**
     * This is the only non-String field in this class.
     */
    @c_2("expiresIn")
    public int expiresIn;

    @c_2("tokenType")
    public String tokenType;
}
