/*
 * Gson-mapped pair of an action type and a network type, both held as bytes and printed together
 * by toString.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class NetworkAction {
    @SerializedName("actionType")
    public byte actionType;
    @SerializedName("networkType")
    public byte networkType;

    @Override
    public String toString() {
        return "actionType : " + actionType + ", networkType : " + networkType;
    }
}
