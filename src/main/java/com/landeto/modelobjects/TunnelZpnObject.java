/*
 * Carries the settings and credentials for a zpn connection as public Gson-mapped fields, filled
 * either through the full constructor or field by field after the empty one. Its toString masks
 * the certificate, key and assertion fields so the object can be printed without their contents,
 * while the cloud, port and device description fields print as stored.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelZpnObject {
    @SerializedName("zpnCloud") public String zpnCloud;
    @SerializedName("brokerPort") public int brokerPort;
    @SerializedName("samlAssertion") public String samlAssertion;
    @SerializedName("privateKey") public String privateKey;
    @SerializedName("caCert") public String caCert;
    @SerializedName("caCert2") public String caCert2;
    @SerializedName("signedCert") public String signedCert;
    @SerializedName("platform") public String platform;
    @SerializedName("machineHostname") public String machineHostname;
    @SerializedName("manufacturer") public String manufacturer;
    @SerializedName("model") public String model;
    @SerializedName("osVersion") public String osVersion;

    /**
     * Leaves every String null and brokerPort 0; callers or Gson then set the public fields
     * directly.
     */
    public TunnelZpnObject() {
    }

    public TunnelZpnObject(String zpnCloud, int brokerPort, String samlAssertion, String privateKey, String caCert, String caCert2, String signedCert, String platform, String machineHostname, String manufacturer, String model, String osVersion) {
        this.zpnCloud = zpnCloud;
        this.brokerPort = brokerPort;
        this.samlAssertion = samlAssertion;
        this.privateKey = privateKey;
        this.caCert = caCert;
        this.caCert2 = caCert2;
        this.signedCert = signedCert;
        this.platform = platform;
        this.machineHostname = machineHostname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        // The five masked fields show "HIDDEN" for any non-null value, even an empty string, and
        // "null" otherwise; all other fields print raw, so a null model appears as "model : null".
        return  "zpnCloud : " + zpnCloud +
                ", brokerPort : " + brokerPort +
                ", samlAssertion : " + (samlAssertion != null ? "HIDDEN" : "null") +
                ", machineHostname : " + machineHostname +
                ", platform : " + platform +
                ", privateKey : " + (privateKey != null ? "HIDDEN" : "null") +
                ", caCert : " + (caCert != null ? "HIDDEN" : "null") +
                ", caCert2 : " + (caCert2 != null ? "HIDDEN" : "null") +
                ", signedCert : " + (signedCert != null ? "HIDDEN" : "null") +
                ", manufacturer : " + manufacturer +
                ", model : " + model +
                ", osVersion : " + osVersion;
    }
}
