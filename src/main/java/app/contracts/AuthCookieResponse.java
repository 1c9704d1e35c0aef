/*
 * Gson-mapped reply to an authentication cookie request, with success, error code and message held
 * as strings. toString prints HIDDEN in place of the cookie when one is present and null when it
 * is absent, so the cookie value does not appear in the text.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class AuthCookieResponse {
    @SerializedName("response")
    public String cookie;
    @SerializedName("errorMessage")
    public String errorMessage;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("success")
    public String success;

    @Override
    public String toString() {
        return "success : " + success +
                ", cookie : " + (cookie != null ? "HIDDEN" : "null") +
                ", errorCode : " + errorCode +
                ", errorMessage : " + errorMessage;
    }
}
