package com.landeto.business.requestcontracts;

/**
 * The arguments of a Mobile Admin IdP request (processMobileAdminSAMLIDPRequest) to the auth
 * library.
 */
public class MobileAdminIdpRequestContract {
    public String idpUrl;
    public String relayState;

    @Override
    public String toString() {
        return "idpUrl : " + idpUrl + ", relayState : " + relayState;
    }
}
