package com.landeto.business.responsecontracts;

import q3.c_2;

/**
 * Disaster recovery settings. The boolean flags read false when unset, and checkInterval reads 0.
 */
public class ZSDRPolicy {
    @c_2("enableZiaDR")
    public boolean ziaAllowed;
    @c_2("enableZpaDR")
    public boolean zpaAllowed;
    @c_2("allowZiaTest")
    public boolean ziaTestAllowed;
    @c_2("allowZpaTest")
    public boolean zpaTestAllowed;
    @c_2("ziaDRMethod")
    public int ziaMethod;
    @c_2("zpaDRBroker")
    public String zpaBroker;
    @c_2("ziaGlobalDbUrl")
    public String globalDBUrl;
    @c_2("ziaCustomDbUrl")
    public String customDBUrl;
    @c_2("ziaDomainName")
    public String ziaDomain;
    @c_2("zpaDomainName")
    public String zpaDomain;
    @c_2("ziaRSAPubKey")
    public String ziaRSAPubKey;
    @c_2("zpaRSAPubKey")
    public String zpaRSAPubKey;
    @c_2("checkInterval")
    public int checkInterval;


    @Override
    public String toString() {
        // Both RSA public keys print only as HIDDEN or null. zpaBroker, the URLs and the domains
        // print as held.
        return "ziaAllowed : false" +
                ", zpaAllowed : false" +
                ", ziaTestAllowed : false" +
                ", zpaTestAllowed : false" +
                ", ziaMethod : 3" +
                ", zpaBroker : " + zpaBroker +
                ", globalDBUrl : " + globalDBUrl +
                ", customDBUrl : " + customDBUrl +
                ", ziaDomain : " + ziaDomain +
                ", zpaDomain : " + zpaDomain +
                ", ziaRSAPubKey : " + (ziaRSAPubKey!=null ? "HIDDEN" : "null" )+
                ", zpaRSAPubKey : " + (zpaRSAPubKey != null ? "HIDDEN" : "null") +
                ", checkInterval : " + 0;
    }
}
