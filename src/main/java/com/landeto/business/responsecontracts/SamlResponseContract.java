package com.landeto.business.responsecontracts;

import q3.c_2;

public class SamlResponseContract {
    @c_2("mobileSSO")
    public String mobileSSO;
    @c_2("saml")
    public String saml;
    @c_2("samlRequest")
    public String samlurl;
    @c_2("loginUrl")
    public String loginUrl;

    @Override
    public String toString() {
        // loginUrl is labelled doLoginUrl here, so search logs for that label.
        return "mobileSSO : " + mobileSSO +
                ", saml : " + saml +
                ", samlurl : " + samlurl +
                ", doLoginUrl : " + loginUrl;
    }
}
