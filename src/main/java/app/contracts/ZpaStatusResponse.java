/*
 * Gson-mapped status reply holding a general error code and message, separate smca and zpa error
 * codes, a zpa error message and the zpaEnabledForUser value, all as strings.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class ZpaStatusResponse {
    @SerializedName("success")
    public String success;
    /**
     * JSON key error fills errorCode, while smca_error and zpa_error fill their own fields, so one
     * reply can carry several codes at once.
     */
    @SerializedName("error")
    public String errorCode;
    @SerializedName("errorMessage")
    public String errorMessage;
    @SerializedName("smca_error")
    public String smcaErrorCode;
    @SerializedName("zpa_error")
    public String zpaErrorCode;
    @SerializedName("zpa_error_message")
    public String zpaErrorMessage;
    @SerializedName("zpaEnabledForUser")
    public String zpaEnabledForUser;

    @Override
    public String toString() {
        return "success : " + success +
                ", errorCode : " + errorCode +
                ", errorMessage : " + errorMessage +
                ", smcaErrorCode : " + smcaErrorCode +
                ", zpaErrorCode : " + zpaErrorCode +
                ", zpaErrorMessage : " + zpaErrorMessage +
                ", zpaEnabledForUser : " + zpaEnabledForUser;
    }
}
