/*
 * Gson-mapped modification status held as an int and printed as status : n.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class ModificationStatus {
    @SerializedName("status")
    public int status;

    @Override
    public String toString() {
        return "status : " + status;
    }
}
