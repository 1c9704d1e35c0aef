/*
 * Common Gson base for the replies below, holding the success flag and the error code and
 * description.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("success")
    public boolean success;

    /**
     * The error code is a string here, while AppConfigResponse uses an int.
     */
    @SerializedName("error_code")
    public String errorCode;

    @SerializedName("error_desc")
    public String errorDesc;
}
