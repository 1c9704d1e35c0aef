/*
 * Gson target for disaster-recovery settings. Several Java names differ from their keys, for
 * example enableZiaDR binds to ziaAllowed. toString masks both RSA public keys and prints
 * everything else as read.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ZSDRPolicy {
    /**
     * These four flags are booleans, so the JSON must send true or false; a missing key leaves
     * false.
     */
    @SerializedName("enableZiaDR")
    public boolean ziaAllowed;
    @SerializedName("enableZpaDR")
    public boolean zpaAllowed;
    @SerializedName("allowZiaTest")
    public boolean ziaTestAllowed;
    @SerializedName("allowZpaTest")
    public boolean zpaTestAllowed;
    /**
     * An int read as a number, and 0 when the key is absent.
     */
    @SerializedName("ziaDRMethod")
    public int ziaMethod;
    @SerializedName("zpaDRBroker")
    public String zpaBroker;
    /**
     * The Java names globalDBUrl and customDBUrl come from the keys ziaGlobalDbUrl and
     * ziaCustomDbUrl.
     */
    @SerializedName("ziaGlobalDbUrl")
    public String globalDBUrl;
    @SerializedName("ziaCustomDbUrl")
    public String customDBUrl;
    @SerializedName("ziaDomainName")
    public String ziaDomain;
    @SerializedName("zpaDomainName")
    public String zpaDomain;
    /**
     * Both keys are logged only as HIDDEN or null.
     */
    @SerializedName("ziaRSAPubKey")
    public String ziaRSAPubKey;
    @SerializedName("zpaRSAPubKey")
    public String zpaRSAPubKey;
    @SerializedName("checkInterval")
    public int checkInterval;


    @Override
    public String toString() {
        // Output order follows field order, and the keys are masked the same way as the policy's
        // certificate array.
        return "ziaAllowed : " + ziaAllowed +
                ", zpaAllowed : " + zpaAllowed +
                ", ziaTestAllowed : " + ziaTestAllowed +
                ", zpaTestAllowed : " + zpaTestAllowed +
                ", ziaMethod : " + ziaMethod +
                ", zpaBroker : " + zpaBroker +
                ", globalDBUrl : " + globalDBUrl +
                ", customDBUrl : " + customDBUrl +
                ", ziaDomain : " + ziaDomain +
                ", zpaDomain : " + zpaDomain +
                ", ziaRSAPubKey : " + (ziaRSAPubKey!=null ? "HIDDEN" : "null" )+
                ", zpaRSAPubKey : " + (zpaRSAPubKey != null ? "HIDDEN" : "null") +
                ", checkInterval : " + checkInterval;
    }
}
