package app.contracts;

import q3.c_2;

/**
 * Every field is a String, even success and zpaEnabledForUser; toString prints all seven, none
 * masked. "error" fills errorCode, "smca_error" smcaErrorCode.
 */
public class ZpaStatusResponse {
    @c_2("success")
    public String success;
    @c_2("error")
    public String errorCode;
    @c_2("errorMessage")
    public String errorMessage;
    @c_2("smca_error")
    public String smcaErrorCode;
    @c_2("zpa_error")
    public String zpaErrorCode;
    @c_2("zpa_error_message")
    public String zpaErrorMessage;
    @c_2("zpaEnabledForUser")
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
