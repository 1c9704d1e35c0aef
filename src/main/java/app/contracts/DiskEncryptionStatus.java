package app.contracts;

import q3.c_2;

/**
 * One integer status per entry, as listed under DevicePosture.diskEncryption.
 */
public class DiskEncryptionStatus {
    @c_2("status")
    public int status;

    @Override
    public String toString() {
        return "status : " + status;
    }
}
