package app.contracts;

import q3.c_2;

public class CertificateInfo {
    @c_2("cert")
    public String cert;
    @c_2("CACert")
    public String CACert;
    @c_2("certName")
    public String certName;
    @c_2("nonExportable")
    public int nonExportable;

    /**
     * cert and CACert print only as HIDDEN or null; certName and nonExportable print as they are.
     */
    @Override
    public String toString() {
        return "cert : " + (cert != null ? "HIDDEN" : "null") +
                ", CACert : " + (CACert != null ? "HIDDEN" : "null") +
                ", certName : " + certName +
                ", nonExportable : " + nonExportable;
    }
}
