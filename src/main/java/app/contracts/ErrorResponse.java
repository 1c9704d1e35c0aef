/*
 * Gson-mapped generic failure reply with success, error code and message strings. JSON key error
 * fills errorCode, and toString prints all three.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("success")
    public String success;
    @SerializedName("error")
    public String errorCode;
    @SerializedName("errorMessage")
    public String errorMessage;

    @Override
    public String toString() {
        return "success : " + success +
                ", errorCode : " + errorCode +
                ", errorMessage : " + errorMessage;
    }
}
