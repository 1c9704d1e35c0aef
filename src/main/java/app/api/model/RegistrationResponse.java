/*
 * Gson model for a registration reply: three enable flags plus a registration token on top of
 * BaseResponse. Absent flags read false.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponse extends BaseResponse {
    @SerializedName("zdxEnabled")
    public boolean zdxEnabled;

    @SerializedName("zpaEnabled")
    public boolean zpaEnabled;

    @SerializedName("ziaEnabled")
    public boolean ziaEnabled;

    @SerializedName("registrationToken")
    public String registrationToken;

}
