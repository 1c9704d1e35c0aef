package app.contracts;

import q3.c_2;

/**
 * The JSON key "response" fills responseCookie, which toString prints only as HIDDEN or null.
 */
public class SessionResponse {
    @c_2("response")
    public String responseCookie;
    @c_2("success")
    public String success;
    @c_2("errorMessage")
    public String errorMessage;
    @c_2("error")
    public String errorCode;

    @Override
    public String toString() {
        return "success : " + success +
                ", errorCode : " + errorCode +
                ", errorMessage : " + errorMessage +
                ", responseCookie : " + (responseCookie != null ? "HIDDEN" : "null");
    }
}
