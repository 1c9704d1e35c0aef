/*
 * Gson-mapped session reply in which JSON key response fills responseCookie and key error fills
 * errorCode. toString prints HIDDEN in place of the cookie when one is present and null otherwise.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class SessionResponse {
    @SerializedName("response")
    public String responseCookie;
    @SerializedName("success")
    public String success;
    @SerializedName("errorMessage")
    public String errorMessage;
    @SerializedName("error")
    public String errorCode;

    @Override
    public String toString() {
        return "success : " + success +
                ", errorCode : " + errorCode +
                ", errorMessage : " + errorMessage +
                ", responseCookie : " + (responseCookie != null ? "HIDDEN" : "null");
    }
}
