/*
 * Gson-mapped reply listing custom application identities, with success, error and errorMessage
 * strings. toString prints the list through List.toString, which calls each
 * CustomAppIdentity.toString, and prints null when the list is absent.
 */
package app.contracts;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CustomAppsResponse {
    @SerializedName("customAppIdentities")
    public List<CustomAppIdentity> customAppIdentities;
    @SerializedName("error")
    public String error;
    @SerializedName("errorMessage")
    public String errorMessage;
    @SerializedName("success")
    public String success;

    @Override
    public String toString() {
        return "customAppIdentities : " + customAppIdentities + " error : " + error +
                " errorMessage : " + errorMessage + " success : " + success;
    }
}
