/*
 * Builds a policy snapshot from a ZSDRPolicy response: it copies the broker, database URLs,
 * domains and public keys, and sets the remaining fields to fixed values.
 */
package com.landeto.modelobjects;

import com.landeto.business.responsecontracts.ZSDRPolicy;

public class DRPolicyObject {
    public boolean ziaAllowed = false;
    public boolean zpaAllowed = false;

    public boolean ziaTestAllowed = false;
    public boolean zpaTestAllowed = false;

    public int ziaMethod;
    public String zpaBroker;
    public String globalDBUrl;
    public String customDBUrl;
    public String ziaDomain;
    public String zpaDomain;
    public String ziaRSAPubKey;
    public String zpaRSAPubKey;
    public int checkInterval         = 0;


    /**
     * A null response leaves every field at its declared default: flags false, ziaMethod 0,
     * strings null, checkInterval 0. Any non-null response gives the four flags false, ziaMethod 3
     * and checkInterval 0 whatever it holds, so only the seven copied strings vary between
     * responses.
     */
    public DRPolicyObject(ZSDRPolicy response) {
        if (response != null) {
            ziaAllowed = false;
            zpaAllowed = false;

            ziaTestAllowed = false;
            zpaTestAllowed = false;

            ziaMethod = 3;
            zpaBroker = response.zpaBroker;
            globalDBUrl = response.globalDBUrl;
            customDBUrl = response.customDBUrl;
            ziaDomain = response.ziaDomain;
            zpaDomain = response.zpaDomain;
            ziaRSAPubKey = response.ziaRSAPubKey;
            zpaRSAPubKey = response.zpaRSAPubKey;
            checkInterval = 0;
        }
    }

    @Override
    public String toString() {
        // Both public keys appear only as HIDDEN or null. The other fields are printed as stored.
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
                ", ziaRSAPubKey : " +
                ((ziaRSAPubKey != null) ? "HIDDEN" : "null") +
                ", zpaRSAPubKey : " +
                ((zpaRSAPubKey != null) ? "HIDDEN" : "null") +
                ", checkInterval : " + checkInterval;
    }
}
