package app.contracts;

import q3.c_2;

/**
 * One integer status per entry in DevicePosture.unauthorizedModification.
 */
public class ModificationStatus {
    @c_2("status")
    public int status;

    @Override
    public String toString() {
        return "status : " + status;
    }
}
