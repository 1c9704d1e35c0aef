/*
 * Gson-mapped description of one certificate. toString replaces the cert and CACert bodies with
 * HIDDEN when they are present, and prints certName and the int nonExportable as they are.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class CertificateInfo {
    @SerializedName("cert")
    public String cert;
    @SerializedName("CACert")
    public String CACert;
    @SerializedName("certName")
    public String certName;
    @SerializedName("nonExportable")
    public int nonExportable;

    @Override
    public String toString() {
        return "cert : " + (cert != null ? "HIDDEN" : "null") +
                ", CACert : " + (CACert != null ? "HIDDEN" : "null") +
                ", certName : " + certName +
                ", nonExportable : " + nonExportable;
    }
}
