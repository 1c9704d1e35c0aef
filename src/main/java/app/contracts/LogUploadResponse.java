/*
 * Gson-mapped reply to a log upload, holding a success flag, an error text and a separate error
 * flag, and the link to the uploaded log; toString prints all four.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class LogUploadResponse {
    @SerializedName("error")
    public String error;

    @SerializedName("errorMessage")
    public boolean errorMessage;

    @SerializedName("logUrl")
    public String logUrl;

    @SerializedName("success")
    public boolean success;

    @Override
    public String toString() {
        return "success : " + this.success + ", errorMessage : " + this.errorMessage + ", error : " + this.error + ", logUrl : " + this.logUrl;
    }
}
