package app.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * One device ownership value (as managed configuration gives it) in DevicePosture.ownership.
 */
public class OwnershipEntry {
    @SerializedName("ownership")
    public String ownership;

    @Override
    public String toString() {
        return "ownership : " + ownership;
    }
}
