package app.contracts;

import q3.c_2;

/**
 * The JSON key "response" fills cookie; toString shows only whether it is present, never its
 * value.
 */
public class AuthCookieResponse {
    @c_2("response")
    public String cookie;
    @c_2("errorMessage")
    public String errorMessage;
    @c_2("errorCode")
    public String errorCode;
    @c_2("success")
    public String success;

    @Override
    public String toString() {
        return "success : " + success +
                ", cookie : " + (cookie != null ? "HIDDEN" : "null") +
                ", errorCode : " + errorCode +
                ", errorMessage : " + errorMessage;
    }
}
